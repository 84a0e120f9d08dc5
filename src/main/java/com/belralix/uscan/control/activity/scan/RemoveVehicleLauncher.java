/*
 * Shows the remove-vehicle confirmation dialog, first offering to cancel any task the connection
 * is busy with. launchRemoveVehicleDialog stores the nickname, listener and tag. If the connection
 * is in the active-unavailable state, the user is asked to cancel the running task, and
 * performLaunch runs once that cancel completes. In every other state the dialog is shown at once.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.RemoveVehicleDialogFragment;
import com.belralix.uscan.model.ConnectionActivityState;

public class RemoveVehicleLauncher extends LauncherBase<RemoveVehicleLauncherDelegate> {

    private String launchVehicleNickName;
    private RemoveVehicleDialogFragment.RemoveVehicleDialogListener launchDialogListener;
    private String launchDialogTag;
    
    public RemoveVehicleLauncher(UScanActivityBase activity) {
        super(activity);
    }

    public void launchRemoveVehicleDialog(
            String vehicleNickName,
            RemoveVehicleDialogFragment.RemoveVehicleDialogListener dialogListener,
            String dialogTag) {
        
        launchVehicleNickName = vehicleNickName;
        launchDialogListener = dialogListener;
        launchDialogTag = dialogTag;
        
        ConnectionActivityState connectionActivityState = connectionManager.getConnectionActivityState();
        
        // Only a busy connection blocks the dialog; every other state, including no connection at
        // all, shows it immediately.
        if(connectionActivityState.getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
            promptUserForRunningTask(connectionActivityState);
        }
        
        else {
            performLaunch();
        }
    }
    
    @Override
    protected void performLaunch() {
        RemoveVehicleDialogFragment dialog = new RemoveVehicleDialogFragment();
        dialog.setVehicleNickName(launchVehicleNickName);
        dialog.setDialogListener(launchDialogListener);
        
        dialog.show(parentActivity.getSupportFragmentManager(), launchDialogTag);
        
        // The state is cleared after show because the fragment already holds the nickname and
        // listener. Delegates are notified only once show has been called.
        clearLaunchState();
        for(RemoveVehicleLauncherDelegate delegate : mDelegates) {
            delegate.removeVehicleLaunched();
        }
    }

    @Override
    protected void clearLaunchState() {
        launchVehicleNickName = null;
        launchDialogListener = null;
        launchDialogTag = null;
    }
}
