package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.RetrieveVehicleIDBlockTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTaskResult;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * The Class VehicleIdTaskRunner, is used to identify the vehicle.
 */
class VehicleIdTaskRunner extends NativeLeoTaskRunner {
	/** The vehicle identification timeout interval nanosecods. */
	protected final static long VEHICLE_IDENTIFICATION_TIMEOUT_INTERVAL_NANOSECONDS = 600000000000L;	
	
	/** The vehicle identification sleep time milliseconds. */
	protected final static long VEHICLE_IDENTIFICATION_SLEEP_TIME_MILLISECONDS = 30000L;
	
	/** The active vehicle idretryy task. */
	protected VehicleIdentificationRetryTask activeVehicleIDRetryyTask = null;
	
	/** The identifciation task start time. */
	protected long identifciationTaskStartTime = 0;
	
	/**
	 * Instantiates a new vehicle id task runner.
	 */
	public VehicleIdTaskRunner(ConnectionManager connectionManager,boolean useNotifications) {
		super(connectionManager, useNotifications);
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#canTaskCancel()
	 */
	@Override
	public boolean canTaskCancel() {
		return true;
	}
	/**
	 * Checks if is active.
	 *
	 * @return true, if is active
	 */
	public boolean isActive() {
		// Active while either the native task runs or a retry wait is pending, so retries look
		// like one continuous identification.
		return (activeNativeLeoTask != null || activeVehicleIDRetryyTask != null);
	}
	
	/**
	 * Cancel task.
	 *
	 * @return true, if successful
	 * @throws LeoException
	 *             the leo exception
	 */
	public boolean cancelTask() throws LeoException {
		boolean taskWasCanceled = false;
		
		if (isActive()) {
			if (activeNativeLeoTask != null) {
				// Only the native task is stopped here. Delegates are not notified from this
				// branch.
				activeNativeLeoTask.cancelTaskInNative();
				taskWasCanceled = true;
			} else {
				if (activeVehicleIDRetryyTask != null) {
					// cancel(false) does not interrupt the sleep, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so no relaunch follows. No task result
					// will arrive, so the notification and delegates are handled right here.
					activeVehicleIDRetryyTask.cancel(false);
					activeVehicleIDRetryyTask = null;
					if (useNotifications) {
						connectionManager.getPowerManager().cancelConnectionActivityNotification();
					}
					for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
						delegate.cancelOperationComplete();
				}
				
				taskWasCanceled = true;
			}
		}
		
		return taskWasCanceled;
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#getActiveTaskResourceId()
	 */
	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_VEHICLE_ID;
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#getActiveTaskCode()
	 */
	@Override
	public int getActiveTaskCode() {
		return ConnectionActivityState.CONNECTION_TASK_VEHICLEID;
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#launchNotification()
	 */
	@Override
	protected void launchNotification() {
		connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
				R.string.SID_MSG_NOTIFICATION_DETECTING_VEHICLE, true);
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#onPreTaskLaunch()
	 */
	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		// Stamped only on the first launch. Retries call taskLaunch directly, so the timeout
		// counts from the first attempt.
		identifciationTaskStartTime = System.nanoTime();
		connectionManager.getActiveConnection().setHasAttemptedVehicleId(true);
		return true;		
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#taskLaunch(android.content.Context, com.belralix.vcicomm.entities.UScanDevice, com.belralix.vcicomm.VCIConnection)
	 */
	@Override
	protected void taskLaunch(Context applicationContext,
			UScanDevice activeDevice, VCIConnection activeConnection)
			throws LeoException {
		activeNativeLeoTask = new RetrieveVehicleIDBlockTask(applicationContext, activeDevice);
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, activeConnection);

	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#notifyManagerDelegates(boolean, com.belralix.leolibrary.common.LeoException)
	 */
	@Override
	protected void notifyManagerDelegates(boolean wasTaskSuccessful,
			LeoException exception) {
		for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
			delegate.vehicleIdComplete(exception);		
	}
	
	/**
	 * Processes the vehicle ID task result, retrying later while the vehicle
	 * reports busy or no data until the timeout elapses.
	 *
	 * @param vehicleResult the vehicle result
	 */
	@Override
	protected void processVehicleTaskResult(final VehicleCommTaskResult vehicleResult) {
		setInternalTaskToNull();
				
		if (checkAndNotifyWasVehicleResultCanceled(vehicleResult) == false) 
		{
			if (didVehicleCommTaskComplete(vehicleResult)) {
				processVehicleIdTaskResultInternal(true, vehicleResult.error);								
			} else if ((vehicleResult != null) && (vehicleResult.error != null)
					&& ((vehicleResult.error.getStatus() == LeoStatus.BUSY) || (vehicleResult.error.getStatus() == LeoStatus.NO_DATA))) {				
				// Check for timeout
				if ((System.nanoTime() - identifciationTaskStartTime) < VEHICLE_IDENTIFICATION_TIMEOUT_INTERVAL_NANOSECONDS) {					
					// Set timer, then retry later
					activeVehicleIDRetryyTask = new VehicleIdentificationRetryTask();
					// The timeout is 600,000,000,000 ns (600 s) and each wait is 30 s, so BUSY or
					// NO_DATA is retried at most about 20 times.
					UScanParallelAsyncTaskExecutor.executeTask(activeVehicleIDRetryyTask, (Void[])null);
				} else {
					// Timed out, so the last BUSY or NO_DATA error goes to delegates as a failure.
					processVehicleIdTaskResultInternal(false, vehicleResult.error);
				}
			} else {		
				// Any other failure is reported at once with no retry. A null result is reported
				// with a null exception.
				processVehicleIdTaskResultInternal(false, vehicleResult != null ? vehicleResult.error : null);				
			}
		} else if (useNotifications){
			// A canceled result only clears the notification here. This method does not notify
			// delegates in that case.
			connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}
	}
		
	/**
	 * Process vehicle id task result internal.
	 *
	 * @param wasTaskSuccessful the was task successful
	 * @param exception the exception
	 */
	protected void processVehicleIdTaskResultInternal(boolean wasTaskSuccessful,LeoException exception) {
		if (useNotifications) {
			connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}
		notifyManagerDelegates(wasTaskSuccessful, exception);
		connectionManager.checkForPostTaskCompleteDisconnect();
	}
 
	/**
	 * The Class VehicleIdentificationRetryTask.
	 */
	private class VehicleIdentificationRetryTask extends AsyncTask<Void, Void, Void> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
            try {
                // The wait runs off the main thread. An interrupt only ends it early, and the
                // retry still goes ahead.
                Thread.sleep(VEHICLE_IDENTIFICATION_SLEEP_TIME_MILLISECONDS);
            } catch (InterruptedException e) {
                // Do nothing
            }
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared before relaunching, so isActive now depends only on the new native task.
			activeVehicleIDRetryyTask = null;
			
			try {
				// The device and connection are read again from the manager instead of being kept
				// from the first launch.
				taskLaunch(connectionManager.getApplicationContext(), 
						connectionManager.getActiveDevice(), 
						connectionManager.getActiveConnection());
			} catch (LeoException e) {	
				setInternalTaskToNull();
				processVehicleIdTaskResultInternal(false, e);
			}
		}
	}
}
