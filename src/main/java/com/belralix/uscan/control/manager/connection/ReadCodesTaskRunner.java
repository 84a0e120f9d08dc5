package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.ReadCodesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

/** ReadCodesTaskRunner handles read codes task launch requests, delegate notifications for task completion/cancellation,
 * and processing vehicle task results, including notifying the delegate in the case of complete read or errors.
 */
class ReadCodesTaskRunner extends LeoModuleTaskRunner {

    public ReadCodesTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
        super(connectionManager, useNotifications);
    }

    @Override
    public boolean canTaskCancel() {
        return true;
    }

    @Override
    public int getActiveTaskCode() {
        return ConnectionActivityState.CONNECTION_TASK_READ_CODES;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_READ_CODES;
    }

    @Override
    protected void notifyManagerDelegates(boolean readCodesComplete, LeoException exception) {

        //notify all delegates that the Read Codes task is complete
        for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()) {
            currentDelegate.readCodesComplete(exception);
        }
    }

    @Override
    protected void launchNotification() {
        connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_READING_CODES,
                true);
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {
        //indicate whether the task is authorised to launch
        //readCodes must have a target module if it attempts to launch
        boolean canLaunch = false;

        //make sure the leo module has been set
        if (leoModule != null){
            //create a new read DTCs module list and select the module to read
            new ReadDTCsModuleList().select(leoModule);
            // Cleared once selected, so each read-codes launch needs a fresh setLeoModule call.
            leoModule = null;
            //read codes is now ready to launch
            canLaunch = true;
        }

        return canLaunch;
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice activeDevice, VCIConnection connection) throws LeoException {

        // The handler is set before execution so progress and result messages reach this runner.
        activeNativeLeoTask = new ReadCodesTask(context, activeDevice);
        activeNativeLeoTask.setProgressHandler(this);

        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, new VCIConnection[]{connection});

    }
}
