/*
 * Supplies the hooks a module task runner needs to calibrate the VSA on a connected device. The
 * launch hook builds the calibration task, makes this runner its progress handler and executes it
 * on the parallel executor. Unlike auto-ID, this task cannot be canceled. A running notification
 * is shown while it works. On completion, every connection manager delegate gets
 * calibrateVSAComplete with any exception from the task.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.CalibrateVSATask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

public class CalibrateVSARunner extends LeoModuleTaskRunner {
	
	public CalibrateVSARunner(ConnectionManager connectionManager, boolean isConnectionActive) {
		super(connectionManager, isConnectionActive);
	}
	
	/**
	 * Returning false marks calibration as a task that cannot be canceled once started.
	 */
	@Override
	public boolean canTaskCancel() {
		return false;
	}
	
	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_VSA_CALIBRATION;
	}
	
	@Override
	public int getActiveTaskCode() {
		return ConnectionActivityState.CONNECTION_TASK_CALIBRATE_VSA;
	}
	
	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		// No task cleanup needed before launching calibrateVSA task
		return true;
	}
	
	@Override
	protected void taskLaunch(Context context, UScanDevice uScan, VCIConnection connection) throws LeoException {
		activeNativeLeoTask = new CalibrateVSATask(context, uScan);
		// Set before execution so progress reaches this runner from the first report.
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, connection);
	}
	
	@Override
	protected void launchNotification() {
		connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
				R.string.SID_MSG_NOTIFICATION_CALIBRATING_VSA, true);
	}
	
	@Override
	protected void notifyManagerDelegates(boolean wasCanceled, LeoException taskException) {
		// wasCanceled is ignored here, because this task cannot be canceled.
		for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
			delegate.calibrateVSAComplete(taskException);
		}
	}
	
}
