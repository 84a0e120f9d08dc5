package com.belralix.uscan.control.manager.activitylog;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Bridges connection manager callbacks to the log process. It reports at most one end per
 * instance, filtered by mTaskKey.
 */
public abstract class ConnectionManagerListener extends SimpleConnectionManagerDelegate {
	
	// fields
	protected DiagnosticsItem mItem;
	protected OnConnectionStoreTaskEndedListener mEndedListener;
	protected ConnectionManager mConnectionStore;
	protected Vehicle mVehicle;
	protected boolean mTaskIsRunning;
	protected boolean mTaskHasCompleted;
	protected String mTaskKey;
	
	// constructor
	public ConnectionManagerListener(String taskKey, Vehicle vehicle, DiagnosticsItem item) {
		super();
		mVehicle = vehicle;
		mItem = item;
		mTaskKey = taskKey;
		// The connection manager is looked up once, at construction, from the activity log
		// manager's context.
		mConnectionStore = ConnectionManager.getManager(ActivityLogManager.getManager(null).getContext());
		mTaskIsRunning = false;
		mTaskHasCompleted = false;
		
	}
	
	// listener class
	public interface OnConnectionStoreTaskEndedListener {
		public void connectionStoreFinished(boolean wasSuccessful);
	}
	
	// method to set the listener
	// returns none
	// encapsulation: public
	public void setTaskEndedListener(OnConnectionStoreTaskEndedListener endedListener) {
		mEndedListener = endedListener;
	}
	
	// method to register the listener
	// called from ActivityLogEntryProcess
	// returns none
	// encapsulation: public
	public void registerListener() {
		mConnectionStore.addDelegate(this);
	}
	
	// method to unregister the listener
	// returns none
	// encapsulation: public
	public void unRegisterListener() {
		mConnectionStore.removeDelegate(this);
	}
	
	// abstract method to launch the new task
	// returns: the launch result
	// encapsulation: public
	public abstract ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem item);
	
	// method to launch the new task
	// returns: mTaskIsRunning
	// encapsulation: public 
	public boolean startTask() {
		// operation will be started by the abstract method declared by subclasses
		mTaskIsRunning = launchTask(mVehicle, mItem).isTaskLaunched();
		// A refused launch reports failure synchronously, so connectionStoreFinished runs before
		// startTask returns.
		if(!mTaskIsRunning) { //operation was not allowed to start; end the task
			endTask(false);
		}
		return mTaskIsRunning;
	}
	
	// method to end the task
	// called from the overrides
	// returns: none
	// encapsulation: protected
	protected void endTask(boolean wasSuccessful) {
		
		mTaskIsRunning = false;
		// The flag makes the end callback fire at most once, even if a completion and a cancel
		// both arrive or startTask is retried.
		if(!mTaskHasCompleted) {
			if(mEndedListener != null)
				mEndedListener.connectionStoreFinished(wasSuccessful);
			mTaskHasCompleted = true;
		}
		
	}
	
	// override methods
	
	@Override
	public void quickCheckComplete(LeoException error) {
		// Each completion callback ends the task only when its key matches. Events from other
		// operations pass through.
		if ("QUICKCHECK".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}

	@Override
	public void discoverModulesComplete(LeoException error) {
		if ("DISCOVERMODULES".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}

	@Override
	public void readCodesComplete(LeoException error) {
		if ("READCODES".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}

	@Override
	public void eraseCodesComplete(LeoException error, boolean successful) {
		// Only the error decides the outcome here; the successful flag is not read.
		if ("ERASECODES".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}

	@Override
	public boolean requiresActivePing() {	
		return true;	
	}

	@Override
	public void cancelOperationComplete() {
		// Not filtered by key: any cancel ends this task as failed.
		endTask(false);
	}
	
	@Override
	public void loadProgramComplete(boolean successful, boolean isOptional) {
		// This callback has no error, so its own flag is used.
		if ("LOADPROGRAM".equals(mTaskKey))
			endTask(successful);
	}
	
	@Override
	public void vehicleIdComplete(LeoException error) {
		if ("VEHICLEID".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}
	
	@Override
	public void autoIdComplete(LeoException error) {
		if ("AUTOID".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}
	
	@Override
	public void setPermanentVehicleIdComplete(LeoException error) {
		// Shares the VEHICLEID key with vehicleIdComplete, so whichever arrives first ends the
		// task.
		if ("VEHICLEID".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}
	
	@Override
	public void discoverGlobalAddressesComplete(LeoException error) {
		if ("GLOBALADDRESSES".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}
	
	@Override
	public void validatePidsComplete(LeoException error) {
		if ("VALIDATEPIDS".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}
	
	@Override
	public void calibrateVSAComplete(LeoException error) {
		if ("CALIBRATEVSA".equals(mTaskKey))
			endTask(taskWasSuccessful(error));
	}
	
}
