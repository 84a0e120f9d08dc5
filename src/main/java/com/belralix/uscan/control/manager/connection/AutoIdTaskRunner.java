/*
 * Supplies the hooks a native task runner needs to run vehicle auto-identification on a connected
 * device. The launch hook builds the ID-block task, routes its progress to this runner and
 * executes it on the parallel executor. The task can be canceled. A notification tells the user a
 * vehicle is being detected. On completion, every connection manager delegate gets autoIdComplete
 * with any exception from the task.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.ConstructVehicleIDBlockTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

class AutoIdTaskRunner extends NativeLeoTaskRunner {
	
	public AutoIdTaskRunner(ConnectionManager connectionManager, boolean isConnectionActive) {
		super(connectionManager, isConnectionActive);
	}
	
	@Override
	public boolean canTaskCancel() {
		return true;
	}

	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_AUTO_ID;
	}

	@Override
	public int getActiveTaskCode() {
		return ConnectionActivityState.CONNECTION_TASK_AUTOID;
	}
	
	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		// No task cleanup needed before launching autoID task
		return true;
	}

	@Override
	protected void taskLaunch(Context context, UScanDevice uScan, VCIConnection connection) throws LeoException {
		activeNativeLeoTask = new ConstructVehicleIDBlockTask(context, uScan);
		// The progress handler is set before execution so no progress report from the task is
		// missed.
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, connection);
	}
	
	@Override
	protected void launchNotification() {
		connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
				R.string.SID_MSG_NOTIFICATION_DETECTING_VEHICLE, true);
	}
	
	@Override
	protected void notifyManagerDelegates(boolean wasCanceled, LeoException taskException) {
		// The cancel flag is not passed on, so delegates learn of problems only through
		// taskException.
		for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
			delegate.autoIdComplete(taskException);
		}
	}
	
}
