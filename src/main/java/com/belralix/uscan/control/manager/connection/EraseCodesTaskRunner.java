/*
 * Erases diagnostic codes for one chosen module through the shared runner flow. Launch needs a
 * module set on the runner beforehand; the result handler is overridden so it can record whether
 * the vehicle reported the VSA light status and pass that flag to the delegates together with the
 * error.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.EraseDTCsModuleList;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.EraseCodesTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

class EraseCodesTaskRunner extends LeoModuleTaskRunner {
	/**
	 * Set only when the result error status is CHECK_VSA_LIGHT, cleared at each launch.
	 */
	private boolean vsaLightIsOn;
	
	public EraseCodesTaskRunner(ConnectionManager connectionManager, boolean useNotification) {
		super(connectionManager, useNotification);
		this.vsaLightIsOn = false;
	}
	
	@Override
	public int getActiveTaskCode() {
		return ConnectionActivityState.CONNECTION_TASK_ERASE_CODES;
	}

	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_ERASE_CODES;
	}

	@Override
	public boolean canTaskCancel() {
		return true;
	}
	
	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		// Selects the pending module in the erase list and clears it, so each selection serves one
		// launch; with no module set it returns false.
		boolean validModule = false;
		
		if (this.leoModule != null) {
			this.vsaLightIsOn = false;
			(new EraseDTCsModuleList()).select(this.leoModule);
			this.leoModule = null;
			validModule = true;
		} 
			
		return validModule;
	}

	@Override
	protected void launchNotification() {
		this.connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,	R.string.SID_MSG_NOTIFICATION_ERASING_CODES, true);
	}

	@Override
	protected void taskLaunch(Context context, UScanDevice device, VCIConnection vciConnection ) throws LeoException {
		this.activeNativeLeoTask = new EraseCodesTask(context, device);
		this.activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(this.activeNativeLeoTask, new VCIConnection[] { vciConnection });
	}

	@Override
	protected void processVehicleTaskResult(VehicleCommTaskResult result) {
		if (this.useNotifications)
			this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
		
		this.setInternalTaskToNull();
		
		boolean wasCanceled = this.checkAndNotifyWasVehicleResultCanceled(result);

		if ((result != null) && (result.error != null) && (result.error.getStatus() == LeoStatus.CHECK_VSA_LIGHT))
			this.vsaLightIsOn = true;
		
		if (!wasCanceled)
			this.notifyManagerDelegates(this.didVehicleCommTaskComplete(result), result.error);
		
		// Runs whether or not the task was cancelled.
		this.connectionManager.checkForPostTaskCompleteDisconnect();
	}
	
	@Override
	protected void notifyManagerDelegates(boolean completed, LeoException error) {
		for (ConnectionManagerDelegate delegate : this.connectionManager.getAllDelegates())
			delegate.eraseCodesComplete(error, this.vsaLightIsOn);
	}
}
