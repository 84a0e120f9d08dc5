/*
 * Runs module discovery over the active connection through the shared runner flow and reports the
 * outcome to every delegate. There is no pre-launch check, a connection-activity notification can
 * be shown while discovery runs, and the task posts its progress back to this runner.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DiscoverModulesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

class DiscoverModulesTaskRunner extends NativeLeoTaskRunner {
	public DiscoverModulesTaskRunner(ConnectionManager connectionManager, boolean updateNotification) {
		super(connectionManager, updateNotification);
	}

	@Override
	public int getActiveTaskCode() {
		return ConnectionActivityState.CONNECTION_TASK_DISCOVER_MODULES;
	}

	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_MODULE_DISCOVERY;
	}

	@Override
	public boolean canTaskCancel() {
		return true;
	}

	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		return true;
	}

	@Override
	protected void launchNotification() {
		// The final argument is true, as in the other runners that start this notification.
		this.connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,	R.string.SID_MSG_NOTIFICATION_DISCOVERING_MODULES, true);
	}

	@Override
	protected void taskLaunch(Context context, UScanDevice device, VCIConnection vciConnection ) throws LeoException {
		// A new task is created on each launch; the connection becomes its single execute
		// parameter on the parallel executor.
		this.activeNativeLeoTask = new DiscoverModulesTask(context, device);
		this.activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(this.activeNativeLeoTask, new VCIConnection[] { vciConnection });		
	}

	@Override
	protected void notifyManagerDelegates(boolean completed, LeoException error) {
		// Only the error reaches the delegates through discoverModulesComplete; the completed flag
		// is ignored.
		for (ConnectionManagerDelegate delegate : this.connectionManager.getAllDelegates())
			delegate.discoverModulesComplete(error);
	}
}
