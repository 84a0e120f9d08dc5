/*
 * Runs the global address discovery task over the active connection through the shared runner
 * flow, with no pre-launch check and no notification of its own. Progress is routed back to this
 * runner, and on completion each registered delegate is told through
 * discoverGlobalAddressesComplete.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DiscoverGlobalAddressesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

class DiscoverGlobalAddressesTaskRunner extends NativeLeoTaskRunner {
	public DiscoverGlobalAddressesTaskRunner(ConnectionManager connectionManager, boolean useNotification) {
		super(connectionManager, useNotification);
	}
	
	@Override
	public int getActiveTaskCode() {
		return 11;
	}

	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_LIVE_DATA;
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
	protected void launchNotification() { }

	@Override
	protected void taskLaunch(Context context, UScanDevice device, VCIConnection vciConnection ) throws LeoException {
		// The connection is passed as the single execute parameter on the parallel executor, and
		// progress messages come back to this runner.
		this.activeNativeLeoTask = new DiscoverGlobalAddressesTask(context, device);
		this.activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(this.activeNativeLeoTask, new VCIConnection[] { vciConnection });		
	}

	@Override
	protected void notifyManagerDelegates(boolean completed, LeoException error) {
		// Delegates receive only the error; the completed flag is not passed on.
		for (ConnectionManagerDelegate delegate : this.connectionManager.getAllDelegates())
			delegate.discoverGlobalAddressesComplete(error);
	}
}
