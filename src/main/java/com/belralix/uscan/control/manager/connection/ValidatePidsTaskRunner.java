/*
 * Runs the native ValidatePIDsTask on the active connection through the NativeLeoTaskRunner hooks.
 * It shows no notification, does no pre-launch work, and allows cancellation. When the task ends,
 * each delegate is told through one of two callbacks chosen by the static
 * ConnectionManager.FLAG_CUSTOM. The flag is then cleared, so the custom route applies to one run
 * only.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.ValidatePIDsTask;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * The Class ValidatePidsTaskRunner.
 */
class ValidatePidsTaskRunner extends NativeLeoTaskRunner {

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#canTaskCancel()
	 */
	@Override
	public boolean canTaskCancel() {
		// Unlike SetPermanentVehicleIdTaskRunner, this task reports itself as cancelable.
		return true;
	}

	/**
	 * Instantiates a new validate pids task runner.
	 */
	public ValidatePidsTaskRunner(ConnectionManager connectionManager,
			boolean useNotifications) {
		super(connectionManager, useNotifications);
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#getActiveTaskResourceId()
	 */
	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_LIVE_DATA;
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#getActiveTaskCode()
	 */
	@Override
	public int getActiveTaskCode() {
		return 11;
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#launchNotification()
	 */
	@Override
	protected void launchNotification() { }

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#onPreTaskLaunch()
	 */
	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		// No pre-task launch actions required for Validate PIDs
		return true;
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#taskLaunch(android.content.Context, com.belralix.vcicomm.entities.UScanDevice, com.belralix.vcicomm.VCIConnection)
	 */
	@Override
	protected void taskLaunch(Context applicationContext,
			UScanDevice activeDevice,
			VCIConnection activeConnection) throws LeoException {
		// The new task is stored in activeNativeLeoTask, the same field the other native runners
		// fill, so the runner's state reflects the running validation.
		activeNativeLeoTask = new ValidatePIDsTask(applicationContext, activeDevice);
		// The progress handler is set before execution starts, so no progress or result message is
		// sent before this runner can receive it.
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, activeConnection);
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#notifyManagerDelegates(boolean, com.belralix.leolibrary.common.LeoException)
	 */
	@Override
	protected void notifyManagerDelegates(boolean wasTaskSuccessful, LeoException exception) {
		for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
			// FLAG_CUSTOM is static state shared through ConnectionManager. It is not changed
			// inside the loop, so every delegate in one pass gets the same callback.
			if (ConnectionManager.FLAG_CUSTOM == false) {
			delegate.validatePidsComplete(exception);
			}
			else {
				delegate.validatePidsCompleteCustom(exception);		
			}
			}
		// The flag is cleared only after all delegates are notified. A caller that wants the
		// custom callback must set it again before each validation run; otherwise the next
		// completion goes to validatePidsComplete.
		ConnectionManager.FLAG_CUSTOM = false;
	}
}
