package com.belralix.uscan.control.manager.activitylog;

import android.content.Context;

import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess.DVDBIntegrator;
import com.belralix.uscan.control.manager.domaindata.BooleanAsyncResultState;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.model.Vehicle;

/**
 * The Boolean params reach doInBackground. Only EndProcessAsyncTask reads them, taking the first
 * as the success flag.
 */
public abstract class ActivityLogEntryTask extends GenericAsyncTask<Boolean,Void,BooleanAsyncResultState<?>> {
	
	// fields
	protected String mProcessKey;
	
	// constructor
	public ActivityLogEntryTask(String processKey) {
		super();
		
		mProcessKey = processKey;
	}
	
	// method to get the process key
	// returns: the process key
	// encapsulation: public
	public String getProcessKey() {
		return mProcessKey;
	}
	
	// method to clean up the process when it is cancelled
	// returns: none
	// encapsulation: public
	@Override
	public void onCancelled(BooleanAsyncResultState<?> result) {
		// Each subclass decides what a cancel must undo. Only the integrate task forwards to the
		// integrator.
		cleanUpFromCancel();
	}
	
	// method to clean up the process when it is cancelled
	// called from onCancelled
	// returns: none
	// encapsulation: protected
	protected abstract void cleanUpFromCancel();
	
	public static class InitializeProcessAsyncTask extends ActivityLogEntryTask {
		
		// fields
		private Vehicle mVehicle;
		private DiagnosticsItem mDiagnosticsItem;
		
		// constructor
		public InitializeProcessAsyncTask(String processKey, Vehicle vehicle, 
				DiagnosticsItem diagnosticsItem) {
			
			super(processKey);
			
			mVehicle = vehicle;
			mDiagnosticsItem = diagnosticsItem;
		}
		
		// method to do the task
		// called from start, executed on background thread
		// returns: logEntry
		// encapsulation: protected
		@Override
		protected InitializeLogEntryAsyncResult doInBackground(Boolean... booleans) {

			ActivityLogEntry logEntry = null;
			InitializeLogEntryAsyncResult result = new InitializeLogEntryAsyncResult();
			// get current app state
			Context appContext = ActivityLogManager.getManager(null).getContext();
			if (appContext != null) {
				SharedPreferencesStore prefsStore = SharedPreferencesStore.getStore(appContext);
				ActivityLogStore logStore = ActivityLogStore.getActivityLogStore(appContext);

				// check for running log entry 
				int runningLogEntry = prefsStore.getExecutingActivityLogEntryId();
				// A stored id other than -1 means another entry is still open. Only one entry may
				// run at a time, and the id is kept in shared preferences.
				if(runningLogEntry != -1) { // there is already an active operation
					result.setResultState(false);
				} else {
					logEntry = new ActivityLogEntry(mProcessKey);
					ActivityLogProcess process = logStore.getProcessById(mProcessKey);
					
					// add to LogEntry vehicle and DiagnosticsItem information
					logEntry.setVehicle(mVehicle);
					logEntry.setDiagnosticsItem(mDiagnosticsItem);
					logEntry.setIsNavigatable(process.getIsNavigatable());
					
					IntegrationAsyncResult startResult = new IntegrationAsyncResult();
					startResult.setResultToScanningState();
					// The new entry is stored in the scanning state until the end task overwrites
					// it.
					startResult.copyToActivityLogEntry(logEntry);
				
					// create the log entry
					// sets log entry's id field to id value
					boolean started = logStore.startProcess(logEntry);
					result.setResultState(started);
					if(result.getResultState()) {
						// The id is stored and the entry returned only if the store accepted it.
						// On failure the data stays unset.
						prefsStore.setExecutingActivityLogEntryId(logEntry.getId());
						result.setData(logEntry);	
					}
				}
	
			}
			return result;

		}
		
		@Override
		protected void cleanUpFromCancel() {
			// no cleanup needed. do nothing
		}

	}

	public static class IntegrateProcessAsyncTask extends ActivityLogEntryTask { // integrate data and dtcs
		// fields
		private DVDBIntegrator mIntegrator;
		private ActivityLogEntry mLogEntry;
		private Vehicle mVehicle;
		private DiagnosticsItem mItem;
		
		// constructor
		public IntegrateProcessAsyncTask(String processKey, DVDBIntegrator integrator, 
										Vehicle vehicle, ActivityLogEntry logEntry, DiagnosticsItem item) {

			super(processKey);
			
			mIntegrator = integrator;
			mLogEntry = logEntry;
			mVehicle = vehicle;
			mItem = item;
		}

		@Override
		protected IntegrationAsyncResult doInBackground(Boolean... bs) {
			
			return mIntegrator.onIntegrate(mVehicle, mLogEntry, mItem);
		}
		
		@Override
		protected void cleanUpFromCancel() {
			mIntegrator.cleanUpFromCancel();
		}
		
	}
	
	public static class EndProcessAsyncTask extends ActivityLogEntryTask { // end entry
		
		// fields
		private ActivityLogEntry mLogEntry;
		private IntegrationAsyncResult mResultState;
		private boolean useExternalResultState;
		
		// constructor
		public EndProcessAsyncTask(String processKey, ActivityLogEntry logEntry) {
			super(processKey);

			mLogEntry = logEntry;
			useExternalResultState = false;
		}
		
		// setter for an externally supplied result state, e.g. the integration result
		// called from ActivityLogEntryProcess
		// returns: none
		// encapsulation: public
		public void setResultState(IntegrationAsyncResult resultState) {
			mResultState = resultState;
			useExternalResultState = true;
		}

		@Override
		protected EndLogEntryAsyncResult doInBackground(Boolean... bs) {
			EndLogEntryAsyncResult result = new EndLogEntryAsyncResult();
			result.setData(mLogEntry);
						
			// Precedence: a state from setResultState wins. Otherwise the first parameter picks
			// complete (true) or error (false), for example false after a cancel or a failed
			// connection task.
			if(!useExternalResultState && bs != null && bs.length>0){ // no external state; derive outcome from the task parameter
				mResultState = new IntegrationAsyncResult();
				if(bs[0])
					mResultState.setResultToCompleteState("", "");
				else // task failed or was cancelled
					mResultState.setResultToErrorState();
			}
			
			// get current app state
			Context appContext = ActivityLogManager.getManager(null).getContext();
			if (appContext != null) {
				// The result carries the state even if the write below fails.
				result.setLogEntryResultState(mResultState.getData().getLogEntryResultState());
				// get database
				ActivityLogStore logStore = ActivityLogStore.getActivityLogStore(appContext);
				// add to data entry end time and total time and state
				mResultState.copyToActivityLogEntry(mLogEntry);

				// save new ActivityLogEntry data entry
				boolean ended = logStore.endProcess(mLogEntry);
				result.setResultState(ended);
				if(ended) {
					// clear the executing log entry id
					SharedPreferencesStore prefsStore = SharedPreferencesStore.getStore(appContext);
					// Releasing the slot only after a successful write keeps a new entry from
					// starting while this one is still open in the store.
					prefsStore.setExecutingActivityLogEntryId(-1);
				}
			}
			return result;
		}
		
		@Override
		protected void cleanUpFromCancel() {
			// no cleanup needed. do nothing
		}
	}
	
	/**
	 * Closes an entry by id with the error state, for when only the id is at hand. It does not
	 * touch the executing-id preference.
	 */
	public static class ErroredProcessAsyncTask extends ActivityLogEntryTask { // end active entry
		
		// fields
		private int mLogEntryId;
		// context (not activity),  to access log data base
		private Context mCtx;
		
		// constructor
		public ErroredProcessAsyncTask(Context ctx, String processKey, int logEntryId) {
			super(processKey);
			
			mCtx = ctx;
			mLogEntryId = logEntryId;
		}

		@Override
		protected ActivityLogEntryAsyncResult doInBackground(Boolean... args) {
			ActivityLogEntryAsyncResult result = new ActivityLogEntryAsyncResult();
			
			// get database
			ActivityLogStore logStore = ActivityLogStore.getActivityLogStore(mCtx);
			
			// set log entry state to ErrorState
			IntegrationAsyncResult resultState = new IntegrationAsyncResult();
			resultState.setResultToErrorState();
			IntegrationAsyncResult.Data stateData = resultState.getData();
			
			// end the logEntry
			boolean stateSet = logStore.endProcess(mLogEntryId, stateData.getLogEntryResultState(), 
												stateData.getDescription(), stateData.getDrawableResourceName(), stateData.getDrawableType());
			result.setResultState(stateSet);
						
			return result;
		}

		@Override
		protected void cleanUpFromCancel() {
			// no cleanup needed
		}
	}



	
}
