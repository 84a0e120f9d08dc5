/*
 * Starts vehicle identification over the connection when no vehicle is identified yet.
 * launchVehicleIdentification first refuses if a vehicle is already identified. Otherwise it maps
 * the connection state to a dialog, the cancel-task prompt or an immediate launch. performLaunch
 * runs the identification task and notifies delegates; it is also what runs after a blocking task
 * has been cancelled. The launcher stores no request data, so clearLaunchState has nothing to
 * reset.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.ConnectionActivityState;

public class VehicleIdentificationLauncher extends LauncherBase<VehicleIdentificationLauncherDelegate> {

    public VehicleIdentificationLauncher(UScanActivityBase activity) {
        super(activity);
    }
    
    @Override
    protected void performLaunch() {
        // This is called directly after a cancel completes, so identification starts without the
        // connection state being checked again.
        vehicleIdentificationManager.runVehicleIdentificationTask();
        for(VehicleIdentificationLauncherDelegate delegate : mDelegates) {
            delegate.vehicleIdentificationLaunched();
        }
    }

    public void launchVehicleIdentification() {
        // If a vehicle is already identified, no identification is started and the
        // already-connected message is shown instead.
        if(vehicleIdentificationManager.getActiveIdentifiedVehicle() == null) {
            ConnectionActivityState connectionActivityState = connectionManager.getConnectionActivityState();
            int stateCode = connectionActivityState.getConnectionStateCode();
            
            if(stateCode == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE){
                parentActivity.showAcceptDeclineDialog(
                        R.string.SID_MSG_VCI_UNAVAILABLE,
                        null,
                        navigationListListener);
            }
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND) {
                parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_WRONG_BRAND_DETECTED,
                        "WRONG DONGLE",
                        null);
            }
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER){
                parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_INVALID_BOOTLOADER,
                        null,
                        null);
            }
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE){
                parentActivity.showAcceptDeclineDialog(
                        R.string.SID_MSG_VCI_REQUIRES_UPDATE,
                        null,
                        navigateDeviceListener);
            }
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO) {
                parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_LEO_NOT_LOADED,
                        null,
                        null);
            }
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
                // Unlike VciLauncherBase, this path offers a running vehicle identification for
                // cancellation just like any other task.
                promptUserForRunningTask(connectionActivityState);
            }
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
                // An available connection starts identification at once; a state code matching
                // none of these branches does nothing.
                performLaunch();
            }
        }

        else {
            parentActivity.showSingleButtonDialog(
                    R.string.SID_MSG_ALREADY_CONNECTED_FORGET,
                    null,
                    null);
        }
    }
    
    /**
     * The launcher keeps no stored request, so there is nothing to clear.
     */
    @Override
    protected void clearLaunchState() {
    }
}
