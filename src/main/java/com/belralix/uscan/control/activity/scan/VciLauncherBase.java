/*
 * Adds the connection and vehicle checks that must pass before work starts on the connected device
 * for a specific vehicle. Subclasses set vciVehicle and call performLaunchForVciVehicle.
 * itIsSafeToLaunch maps the connection state either to a dialog or to true, and only true launches
 * directly. A busy connection instead goes through promptUserForRunningTask, whose cancel
 * completion calls performLaunch without re-running these checks.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;

public abstract class VciLauncherBase<T> extends LauncherBase<T> {

    /**
     * This must be non-null whenever itIsSafeToLaunch reaches the available-state id comparison.
     */
    protected Vehicle vciVehicle;
    
    public VciLauncherBase(UScanActivityBase activity) {
        super(activity);
    }

    /**
     * Subclasses that override this call super so the vehicle is cleared as well.
     */
    @Override
    protected void clearLaunchState() {
        vciVehicle = null;
    }
    
    protected void performLaunchForVciVehicle() {
        
        if(itIsSafeToLaunch()) {
            performLaunch();
        }
    }
    
    /**
     * The result is true only when the connection is active and available and the identified
     * vehicle's id equals vciVehicle's. Every other matched state shows a dialog and returns
     * false, and an unmatched state code returns false with no dialog. For example, an identified
     * vehicle with id 7 against a vciVehicle with id 3 shows the different-vehicle dialog.
     */
    protected boolean itIsSafeToLaunch() {
        boolean result = false;
      
        ConnectionActivityState connectionActivityState = connectionManager.getConnectionActivityState();
        int stateCode = connectionActivityState.getConnectionStateCode();
        
        if(stateCode == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE){
            parentActivity.showAcceptDeclineDialog(
                    R.string.SID_MSG_VCI_UNAVAILABLE,
                    null,
                    navigationListListener);
        }
        
        else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND) {
            parentActivity.showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED,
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
            // While vehicle identification is running, the user is only told to wait and no cancel
            // is offered.
            if(connectionActivityState.getActiveTaskCode() == ConnectionActivityState.CONNECTION_TASK_VEHICLEID) {
                parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_RUNNING_VEHICLE_ID_MUST_WAIT,
                        null,
                        null);
            }
            
            else {
                promptUserForRunningTask(connectionActivityState);
            }
            
        }
        
        else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
            Vehicle activeIdentifiedVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle(); 
            
            // If the connection is available but no vehicle is identified yet, the user is asked
            // to connect first.
            if(activeIdentifiedVehicle == null) {
                parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_CONNECT_USCAN,
                        null,
                        null);
            }
            
            else if(activeIdentifiedVehicle.getId() != vciVehicle.getId()) {
                parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_DIFFERENT_CONNECTED_VEHICLE,
                        null,
                        null);
            }
            
            else {
                result = true;
            }
        }
        
        return result;
    }

}
