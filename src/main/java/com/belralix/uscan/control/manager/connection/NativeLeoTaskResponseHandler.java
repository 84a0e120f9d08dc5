package com.belralix.uscan.control.manager.connection;

import android.os.Message;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.VehicleCommTaskStatus;

/**
 * NativeLeoTaskResponseHandler processes native task status updates, results, and delegate actions for a given task.
 */
abstract class NativeLeoTaskResponseHandler extends ConnectionHandler {

    /**
     * Gates only the cancelling of the power notification here. NativeLeoTaskRunner also uses it
     * to decide whether launchNotification runs.
     */
    protected boolean useNotifications;

    public NativeLeoTaskResponseHandler(ConnectionManager connectionManager, boolean useNotifications) {
        super(connectionManager);
        this.useNotifications = useNotifications;
    }

    @Override
    public void handleMessage(Message msg) {

        //process progress and result messages
        if (msg.obj instanceof VehicleCommTaskStatus) {
            //task progress update
            processVehicleTaskProgress((VehicleCommTaskStatus) msg.obj);
        } else if (msg.obj instanceof VehicleCommTaskResult) {
            //task result
            processVehicleTaskResult((VehicleCommTaskResult) msg.obj);
        }

    }

    /**
     * Processes task status messages coming from the VehicleCommTask.
     *
     * @param status the vehicle comm task status and message from the task after calling its publishProgress method
     */
    protected void processVehicleTaskProgress(VehicleCommTaskStatus status) {
        // Every progress update is reported under activity code 6, with this runner's task code,
        // resource id and cancel ability.
        notifyProgressDelegates(new ConnectionActivityState(ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE, getActiveTaskCode(),
                getActiveTaskResourceId(), canTaskCancel(), status.status));
    }

    /**
     * Calls the activeTaskProgress method on every delegate to notify them about the progress of the current active task.
     *
     * @param activityState gives information about the task, including its resource id for display and task status
     */
    protected void notifyProgressDelegates(ConnectionActivityState activityState) {
        //notify interested delegates about the task progress
        for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()) {
            currentDelegate.activeTaskProgress(activityState);
        }
    }

    /**
     * Processes native task result messages coming from the VehicleCommTask.
     *
     * @param result an object which includes an error or null, and a status; may be null if the launch failed
     */
    protected void processVehicleTaskResult(VehicleCommTaskResult result) {

        //cancel power notification (if necessary) before final processing
        if (useNotifications) {
            connectionManager.getPowerManager().cancelConnectionActivityNotification();
        }

        //statuses which require immediate handling
        setInternalTaskToNull();
        // A cancelled result sends only cancelOperationComplete. notifyManagerDelegates is skipped
        // in that case.
        if (!checkAndNotifyWasVehicleResultCanceled(result)) {
            //represent any errors stored in the result and whether the task completed or failed
            notifyManagerDelegates(didVehicleCommTaskComplete(result), result != null ? result.error : null);
        }

        //run disconnect safety check and disconnect if necessary
        connectionManager.checkForPostTaskCompleteDisconnect();


    }

    protected boolean checkAndNotifyWasVehicleResultCanceled(VehicleCommTaskResult result) {

        boolean didCancel = false;

        if (null != result && result.status == 1) {
            //task was cancelled.  notify delegates that the cancel operation has completed.
            for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()) {
                currentDelegate.cancelOperationComplete();
            }
            

            //task was cancelled so return true
            didCancel = true;

        }
        
        return didCancel;
        
    }

    protected abstract void setInternalTaskToNull();

    protected abstract void notifyManagerDelegates(boolean didComplete, LeoException error);

    /**
     * Only status 2 counts as complete. Null or any other status is reported as not complete.
     */
    protected boolean didVehicleCommTaskComplete(VehicleCommTaskResult result) {
        return null != result && result.status == 2;
    }
}
