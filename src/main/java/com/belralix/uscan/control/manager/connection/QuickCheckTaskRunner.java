package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.QuickCheckTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

/** QuickCheckTaskRunner handles QuickCheck task launch requests and notifies the delegates when the
 * quick check vehicle task completes.
 */
class QuickCheckTaskRunner extends NativeLeoTaskRunner {

    public QuickCheckTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
        super(connectionManager, useNotifications);
    }

    @Override
    public boolean canTaskCancel() {
        return true;
    }

    @Override
    public int getActiveTaskCode() {
        return ConnectionActivityState.CONNECTION_TASK_QUICKCHECK;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_QUICKCHECK;
    }

    /**
     * The completion flag is not passed on. Delegates receive only the exception, which is null on
     * success, on a failed launch or when the result holds no error.
     */
    @Override
    protected void notifyManagerDelegates(boolean quickCheckComplete, LeoException exception) {

        //notify all delegates the Quick Check is complete
        for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()) {
            currentDelegate.quickCheckComplete(exception);
        }
    }

    @Override
    protected void launchNotification() {
       connectionManager.getPowerManager().launchConnectionActivityNotification(
                R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                R.string.SID_MSG_NOTIFICATION_QUICKCHECK_IN_PROGRESS,
                true);
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {
        //quick check tasks can always be launched
        return true;
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice activeDevice, VCIConnection connection) throws LeoException {

        //create the task and set the message delegate
        activeNativeLeoTask = new QuickCheckTask(context, activeDevice);
        activeNativeLeoTask.setProgressHandler(this);


        //execute the task with the vci connection which runs it
        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, new VCIConnection[]{connection});

    }
}
