/*
 * Shared machinery for launchers that start device-dependent work from an activity. Each subclass
 * stores its request in fields, checks the connection state, and calls performLaunch once nothing
 * blocks it. When a task is already running, promptUserForRunningTask asks the user to cancel it.
 * If the user accepts, the matching manager delegate is registered, the cancel is issued and a
 * progress dialog is shown. The manager's completion callback is then posted through actionHandler
 * to a runnable that unregisters the delegate, closes the dialog and calls performLaunch.
 * Declining calls clearLaunchState, which drops the stored request, and onDestroy detaches
 * everything when the activity goes away.
 */
package com.belralix.uscan.control.activity.scan;

import android.content.Intent;
import android.os.Handler;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.DeviceListActivity;
import com.belralix.uscan.control.activity.DeviceSettingsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.SimpleActivityLogManagerDelegate;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * T is the callback interface the subclass notifies through mDelegates after a launch has been
 * started.
 */
public abstract class LauncherBase<T> extends UScanDelegateAggregateBase<T> {

    protected ConnectionManager connectionManager;
    /**
     * Its getProcess result decides which cancel path promptUserForRunningTask and
     * CancelScanDialogListener take.
     */
    protected ActivityLogManager activityLogManger;
    protected VehicleIdentificationManager vehicleIdentificationManager;
    
    protected UScanActivityBase parentActivity;
    
    /**
     * These are added to their managers only while a cancel is pending and removed when it
     * completes, so a later unrelated cancel or process end does not trigger a launch.
     */
    protected ScanLauncherConnectionManagerDelegate connectionManagerListener;
    protected ScanLauncherActivityManagerDelegate activityManagerListener;
    
    /**
     * Each listener is created once and reused for every dialog of its kind that this launcher
     * shows.
     */
    protected CancelScanDialogListener cancelScanDialogListener;
    protected CancelTaskDialogListener cancelTaskListener;
    protected NavigateDeviceSettingsDialogListener navigateDeviceListener;
    protected NavigateDeviceListDialogListener navigationListListener;
    
    /**
     * Because the handler is created without a looper argument, it is bound to the thread that
     * builds the launcher; manager callbacks are re-posted there before they touch dialogs or call
     * performLaunch.
     */
    protected Handler actionHandler;
    
    public LauncherBase(UScanActivityBase activity) {
        connectionManager = ConnectionManager.getManager(activity);
        activityLogManger = ActivityLogManager.getManager(activity);
        vehicleIdentificationManager = VehicleIdentificationManager.getManager(activity);
        parentActivity = activity;
        
        connectionManagerListener = new ScanLauncherConnectionManagerDelegate();
        activityManagerListener = new ScanLauncherActivityManagerDelegate();
        
        cancelScanDialogListener = new CancelScanDialogListener();
        cancelTaskListener = new CancelTaskDialogListener();
        navigateDeviceListener = new NavigateDeviceSettingsDialogListener();
        navigationListListener = new NavigateDeviceListDialogListener();
        
        actionHandler = new Handler();
        
        // This call runs the subclass override before the subclass constructor body, so a subclass
        // field with an initializer would overwrite the values set here.
        clearLaunchState();
    }
    
    /**
     * The delegates are removed before the manager references are nulled; after this, any method
     * that touches a manager or the activity can no longer be used.
     */
    public void onDestroy() {
    	connectionManager.removeDelegate(connectionManagerListener);
    	connectionManager = null;
    	activityLogManger.removeDelegate(activityManagerListener);
    	activityLogManger = null;
    	vehicleIdentificationManager = null;
    	parentActivity = null;
    	
    	clearLaunchState();
    	clearDelegates();
    }
    
    /**
     * There are three outcomes. A cancelable task with an activity-log process gets
     * cancelScanDialogListener, a cancelable task without one gets cancelTaskListener, and a task
     * that cannot be cancelled only gets a busy dialog.
     */
    protected void promptUserForRunningTask(ConnectionActivityState connectionActivityState) {
        if(connectionActivityState.isActiveTaskCancelable()) {
            if(activityLogManger.getProcess() != null) {
                parentActivity.showCancelActiveTaskDialog(
                        R.string.SID_FORMAT_CANCEL_TASK,
                        connectionActivityState.getActiveTaskTitle(),
                        null,
                        cancelScanDialogListener);
            }
            
            else {
                parentActivity.showCancelActiveTaskDialog(
                        R.string.SID_FORMAT_CANCEL_TASK,
                        connectionActivityState.getActiveTaskTitle(),
                        null,
                        cancelTaskListener);
            }
        }
        
        else {
            // This dialog has no listener, so nothing is launched or cleared from here.
            parentActivity.showTaskUnavailableDialog(
                    R.string.SID_FORMAT_USCAN_BUSY,
                    connectionActivityState.getActiveTaskTitle(),
                    null);
        }
    }
    
    /**
     * performLaunch is also the continuation run after a cancellation completes, and each subclass
     * decides whether it re-checks the connection state there.
     */
    protected abstract void clearLaunchState();
    protected abstract void performLaunch();
    
    private class ScanLauncherConnectionManagerDelegate extends SimpleConnectionManagerDelegate {
        
        @Override
        public void cancelOperationComplete() {
            // The callback is posted rather than handled inline, so the unregister, dialog close
            // and launch all happen on actionHandler's thread.
            actionHandler.post(new ConnectionCancelCompleteRunnable());
        }
    }
    
    private class ConnectionCancelCompleteRunnable implements Runnable {
        
        @Override
        public void run() {
            // Unregistering first keeps this listener from firing again on later cancellations
            // that this launcher did not request.
            connectionManager.removeDelegate(connectionManagerListener);
            
            parentActivity.closeProgressDialog();
            performLaunch();
        }
    }
    
    private class ScanLauncherActivityManagerDelegate extends SimpleActivityLogManagerDelegate {
        
        @Override
        public void onProcessFinished(ActivityLogEntryProcess entry, boolean complete) {
            // Every process end counts as the cancellation finishing, whatever the entry or
            // complete flag say.
            actionHandler.post(new ActivityCancelCompleteRunnable());
        }
    }
    
    private class ActivityCancelCompleteRunnable implements Runnable {
        
        @Override
        public void run() {
            activityLogManger.removeDelegate(activityManagerListener);
            
            parentActivity.closeProgressDialog();
            performLaunch();
        }
    }

    private class CancelScanDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accept) {
            if(accept) {
                // The process is re-checked at dismissal because it may have ended while the
                // dialog was open; if it has, there is nothing to wait for and the launch runs at
                // once.
                if(activityLogManger.getProcess() != null) {
                    // Registering before cancelling ensures the finish callback cannot be missed.
                    activityLogManger.addDelegate(activityManagerListener);
                    activityLogManger.cancelProcess();
                    parentActivity.openProgressDialog();
                }
                
                else {
                    performLaunch();
                }
            }
            
            else {
                // Declining drops the stored request, so no later completion can launch it.
                clearLaunchState();
            }
        }

        @Override
        public void cancel() {
            
        }
    }

    private class CancelTaskDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accept) {
            if(accept) {
                // The delegate is added before cancelRunningTasks so cancelOperationComplete
                // reaches it.
                connectionManager.addDelegate(connectionManagerListener);
                connectionManager.cancelRunningTasks();
                parentActivity.openProgressDialog();
            }
            
            else {
                clearLaunchState();
            }
        }

        /**
         * Nothing happens on cancel, and the stored request is kept.
         */
        @Override
        public void cancel() {
            
        }
    }
    
    private class NavigateDeviceSettingsDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accept) {
            if(accept) {
                // This opens the settings screen for the currently active device, passing its
                // address as an intent extra.
                UScanDevice device = connectionManager.getActiveDevice();
                
                Intent intent = new Intent(parentActivity, DeviceSettingsActivity.class);
                intent.putExtra("DEVICE_SETTINGS_ADDRESS_INTENT_KEY", device.address);
                
                parentActivity.startActivity(intent);
            }
        }

        @Override
        public void cancel() {
            
        }
    }
    
    private class NavigateDeviceListDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean accept) {
            if(accept) {
                // Accepting opens the device list and leaves any stored request untouched.
                Intent intent = new Intent(parentActivity, DeviceListActivity.class);
                parentActivity.startActivity(intent);
            }
        }

        @Override
        public void cancel() {
            
        }
    }
}
