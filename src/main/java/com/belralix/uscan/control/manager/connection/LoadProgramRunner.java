package com.belralix.uscan.control.manager.connection;

import android.os.Message;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.LoadProgram;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * LoadProgramRunner handles vehicle update load program tasks and processing load program task results, notifying
 * the delegate when the load program task was cancelled or complete, as well as notifying when connection activity
 * actions should be performed.
 */
public class LoadProgramRunner extends ConnectionHandler {

    private LoadProgram activeLoadProgramTask;

    public LoadProgramRunner(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    public boolean canTaskCancel() {
        return false;
    }

    @Override
    public int getActiveTaskCode() {
        return ConnectionActivityState.CONNECTION_TASK_LOADPROGRAM;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_FIRMWARE;
    }

    @Override
    public boolean cancelTask() throws LeoException {

        boolean didCancel = false;

        // cancel(false) does not interrupt the running flash. Clearing the reference makes
        // isActive false at once.
        if (isActive()) {
            //cancel the running load program task
            activeLoadProgramTask.cancel(false);
            activeLoadProgramTask = null;

            didCancel = true;

            //force the connection notification to be cancelled
            connectionManager.getPowerManager().cancelConnectionActivityNotification();

        }

        return didCancel;
    }

    @Override
    public boolean isActive() {
        return null != activeLoadProgramTask;
    }

    @Override
    public void handleMessage(Message msg) {

        // Only what codes 0, 3 and 4 finish the task. Any other message is ignored and leaves the
        // task active.
        if (msg.what == 0) {
            // load program task returned success
            processLoadProgramTaskResult(true, false);
        } else if (msg.what == 3) {
            //load program task returned failure
            processLoadProgramTaskResult(false, false);
        } else if (msg.what == 4) {
            //load program task returned cancellation
            processLoadProgramTaskResult(false, true);
        }

    }

    /**
     * The task runs asynchronously. A positive result means only that it started. The outcome
     * arrives through handleMessage.
     */
    public ConnectionTaskLaunchResult loadProgramOntoActiveDevice(FirmwareUpdateInfo.FirmwareFileProvider fileProvider) {

        ConnectionTaskLaunchResult result;
        ConnectionActivityState activityState = connectionManager.getConnectionActivityState();

        int connectionState = activityState.getConnectionStateCode();
        // Firmware loading is allowed in connection state codes 5, 3 and 4. Any other state
        // returns a negative result with the current activity state.
        if (connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE
                || connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE
                || connectionState == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO) {
            //launch the firmware update notification
            connectionManager.getPowerManager().launchConnectionActivityNotification(
                    R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                    R.string.SID_MSG_NOTIFICATION_UPDATING_FIRMWARE,
                    true);

            result = new ConnectionTaskLaunchResult(true, null);


            FirmwareUpdateInfo fwInfo = connectionManager.getPreferencesStore().getAvailableFirmwareUpdateInfo();

            //before updating disable deferred update mode
            UScanDevice device = connectionManager.getActiveDevice();
            // The deferred-update fields are cleared and persisted before flashing begins.
            device.updateDeferred = false;
            device.deferredAppMajor = -1;
            device.deferredAppMinor = -1;

            connectionManager.getDeviceManager().getDeviceStore().updateDevice(device);

            //mark the connection state as changing internally while the update runs
            connectionManager.setConnectionStateChangingInternal(true);

            //get the active connection and kill the ping thread before the flash
            VCIConnection activeConnection = connectionManager.getActiveConnection();
            // The ping thread is stopped before the flash task takes over the connection.
            activeConnection.killPingThread();

            //setup and launch flash task
            LoadProgram.Parameters parameters = new LoadProgram.Parameters(activeConnection, device,
                        fileProvider, this, fwInfo, false);

            activeLoadProgramTask = new LoadProgram();
            UScanParallelAsyncTaskExecutor.executeTask(activeLoadProgramTask, new LoadProgram.Parameters[]{parameters});
        } else {
            //connection isn't in required state
            result = new ConnectionTaskLaunchResult(false, activityState);
        }

        return result;
    }

    /**
     * Processes the results of a load program task.  Load program tasks finalise with either a success, failure,
     * or cancelled response.  The same delegate message is dispatched for both failed and cancelled results,
     * distinguished by the cancelled flag.
     *
     * @param wasLoadProgramComplete true if the load program task was successfully completed
     * @param wasLoadProgramCancelled true if the load program task was cancelled
     */
    private void processLoadProgramTaskResult(boolean wasLoadProgramComplete, boolean wasLoadProgramCancelled) {

        //cancel notification and reset task state
        connectionManager.getPowerManager().cancelConnectionActivityNotification();
        activeLoadProgramTask = null;

        //update connection status flag.
        //task may have failed, been cancelled, or been successfully performed
        //in all cases, connection activity is now allowed.
        connectionManager.setConnectionStateChangingInternal(false);

        if (wasLoadProgramComplete) {
            //reset the stored firmware version and notify delegates of success
            UScanDevice device = connectionManager.getActiveDevice();
            // The stored firmware version is reset to -1 after a successful load.
            device.appMajor = -1;
            device.appMinor = -1;
            device.belowRequiredFirmwareThreshold = false;
            connectionManager.getDeviceManager().getDeviceStore().updateDevice(device);

            // Delegates are told of success before the connection is closed and reopened.
            for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
                delegate.loadProgramComplete(true, wasLoadProgramCancelled);
            }

            //close the connection for now and then reconnect after a brief delay
            connectionManager.closeDeviceConnection(false);

            //attempt reconnection after a brief delay
            int DELAY_MS = 3500;
            postDelayed(new OpenConnectionRunnable(), DELAY_MS);
        } else {
            //load program failed or was cancelled
            //notify delegates that the load program operation did not complete
            for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
                delegate.loadProgramComplete(false, wasLoadProgramCancelled);
            }
            connectionManager.closeDeviceConnection(false);
        }
    }

    private class OpenConnectionRunnable implements Runnable {

        @Override
        public void run() {
            //re-open the device
            connectionManager.attemptDeviceConnectionAndReportStatus();
        }
    }

}
