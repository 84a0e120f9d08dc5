package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.vcicomm.NativeLeoTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * NativeLeoTaskRunner handles simple task launch requests, task cancellation and cancellation status,
 * pre-task launch verification, and task launch completion including task initialisation, listener or handler
 * attachment, and task launch execution.
 */
abstract class NativeLeoTaskRunner extends NativeLeoTaskResponseHandler {

    /**
     * Set by taskLaunch and cleared only when a result is processed, so the runner stays active
     * after a cancel request until the task reports back.
     */
    protected NativeLeoTask activeNativeLeoTask = null;

    public NativeLeoTaskRunner(ConnectionManager connectionManager, boolean useNotifications){
        super(connectionManager, useNotifications);
    }

    @Override
    public boolean isActive() {
        return null != activeNativeLeoTask;
    }

    @Override
    public boolean cancelTask() throws LeoException {

        boolean didCancel = false;

        //check whether this task runner is currently active
        if (isActive()){
            didCancel = true;

            // Cancellation is only requested here. Completion arrives later as a result with
            // status 1.
            activeNativeLeoTask.cancelTaskInNative();

        }

        return didCancel;
    }

    /**
     * Set the internal ldt task reference to null.
     */
    @Override
    protected void setInternalTaskToNull() {
        activeNativeLeoTask = null;
    }

    /**
     * This method handles task launch requests coming from the connection manager.  This runner launches the new task
     * only if the current connection state code is 5.  If a LeoException occurs while launching the task, a null
     * task result is processed locally so that delegates are notified and null is returned.
     *
     * @param context the context used to create the task
     * @param activeDevice the active uscan device on which the task will be run
     * @param connection the active open connection to the uscan device
     * @return a ConnectionTaskLaunchResult immediately indicating whether the task could be launched (and if not, why)
     */
    public ConnectionTaskLaunchResult runTaskOnActiveConnection(Context context, UScanDevice activeDevice, VCIConnection connection) {

        ConnectionTaskLaunchResult result = null;
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        int connectionState = activityState.getConnectionStateCode();
        // Tasks launch only in connection state code 5. Any other state returns a negative result
        // carrying the current state.
        if (connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
            try {
                //verify that setup conditions are acceptable for this task launch
                if (onPreTaskLaunch()) {
                    //launch a notification if required
                    if (useNotifications){
                        launchNotification();
                    }

                    //if everything succeeds, return a positive activity state
                    result = new ConnectionTaskLaunchResult(true, null);

                    //task launch can continue as required by this task runner
                    //launch the actual task
                    taskLaunch(context, activeDevice, connection);

                } else {
                    //task launch is disallowed, return a negative state
                    result = new ConnectionTaskLaunchResult(false, activityState);
                }



            } catch (LeoException e) {
                //process an empty result to deliver a task complete to the delegates
                processVehicleTaskResult(null);
            }

        } else {
            result = new ConnectionTaskLaunchResult(false, activityState);
        }

        return result;
    }

    /**
     * Follows the same steps and return rules as runTaskOnActiveConnection.
     */
    public ConnectionTaskLaunchResult runTaskOnActiveConnectionGet(Context context, UScanDevice activeDevice, VCIConnection connection) {

        ConnectionTaskLaunchResult result = null;
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();
        int connectionState = activityState.getConnectionStateCode();
        if (connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
            try {
                //verify that setup conditions are acceptable for this task launch
                if (onPreTaskLaunch()) {
                    //launch a notification if required
                    if (useNotifications){
                        launchNotification();
                    }

                    //if everything succeeds, return a positive activity state
                    result = new ConnectionTaskLaunchResult(true, null);

                    //task launch can continue as required by this task runner
                    //launch the actual task
                    taskLaunch(context, activeDevice, connection);

                } else {
                    //task launch is disallowed, return a negative state
                    result = new ConnectionTaskLaunchResult(false, activityState);
                }



            } catch (LeoException e) {
                //process an empty result to deliver a task complete to the delegates
                processVehicleTaskResult(null);
            }

        } else {
            result = new ConnectionTaskLaunchResult(false, activityState);
        }

        return result;
    }

    /**
     * onPreTaskLaunch is called to allow individual tasks to throw an exception during launch and to determine whether
     * the task requesting launch can launch under the circumstances.
     *
     * @return true if the task can be launched for this task runner
     * @throws LeoException can be thrown
     */
    protected abstract boolean onPreTaskLaunch() throws LeoException;

    /**
     * taskLaunch is implemented by all task runners in order to invoke the launch of LDT tasks with any specialised
     * actions necessary for that particular task.
     *
     * @param context the context used to create the task
     * @param activeDevice the active uscan device on which this task will be run
     * @param connection the active open connection to the uscan device
     * @throws LeoException can be thrown
     */
    protected abstract void taskLaunch(Context context, UScanDevice activeDevice, VCIConnection connection) throws LeoException;

    /**
     * launchNotification is implemented by each task runner to launch a notification for the pending task
     * if one is needed.
     */
    protected abstract void launchNotification();

}
