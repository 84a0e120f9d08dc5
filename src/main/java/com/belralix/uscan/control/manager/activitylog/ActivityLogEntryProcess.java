package com.belralix.uscan.control.manager.activitylog;

import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryTask.EndProcessAsyncTask;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryTask.InitializeProcessAsyncTask;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryTask.IntegrateProcessAsyncTask;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener.OnConnectionStoreTaskEndedListener;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.domaindata.BooleanAsyncResultState;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;

import java.util.Map;

/**
 * Drives one log entry through its stages: initialize, connection store task, optional
 * integration, end. mCurrentTask tracks the stage, and cancel() relies on it. It is null while the
 * connection store task runs.
 */
public class ActivityLogEntryProcess implements AsyncTaskHandler<BooleanAsyncResultState<?>>,
		OnConnectionStoreTaskEndedListener {

	// fields
	private String mProcessKey;
	private ActivityLogEntry mActivityLogEntry;
	private Vehicle mVehicle;
	private DiagnosticsItem mDiagnosticsItem;
	private DVDBIntegrator mIntegrator;
	private ConnectionManagerListener mConnectionStoreListener;
	private boolean mIsProcessCancelled = false;
	private boolean mIsProcessRunning = false;
	private InitializeProcessAsyncTask mInitTask;
	private ActivityLogEntryTask mCurrentTask;
	private IntegrateProcessAsyncTask mIntegrateTask;
	private EndProcessAsyncTask mEndTask;
	
	// constructor
	public ActivityLogEntryProcess(String processKey, ConnectionManagerListener conStoreListener, DVDBIntegrator integrator, Vehicle vehicle, 
										DiagnosticsItem diagnosticsItem) {
		super();

		mIntegrator = integrator;
		// The integrator gets a back reference before any task starts, so it can see this process
		// during onIntegrate.
		mIntegrator.setProcess(this);
		mProcessKey = processKey;
		mDiagnosticsItem = diagnosticsItem;
		mVehicle = vehicle;
		mConnectionStoreListener = conStoreListener;
	}
	
	// method to get the vehicle
	public Vehicle getVehicle() {
		return mVehicle;
	}
	
	// method to get the key
	public String getProcessKey() {
		return mProcessKey;
	}
	
	// method to determine if the process is cancelled
	public boolean getIsProcessCancelled() {
		return mIsProcessCancelled;
	}
	
	// method to determine if the process is running
	public boolean getIsProcessRunning() {
		return mIsProcessRunning;
	}
	
	// method to start the process
	// returns: none
	// encapsulation: public
	public void start() {

		// get the activity log manager
		ActivityLogManager manager = ActivityLogManager.getManager(null);
		// Listeners are told before the init task is queued, so they hear of the start before any
		// result arrives.
		manager.notifyOnPreLogEntryStart();

		mIsProcessRunning = true;
		mInitTask = new InitializeProcessAsyncTask(mProcessKey, mVehicle, mDiagnosticsItem);
		mInitTask.addHandler(this);
		mCurrentTask = mInitTask;
		mInitTask.execute();		
	}
	
	// method to cancel the process
	// returns: none
	// encapsulation: public
	public void cancel() {
		
		// A second cancel, or a cancel after the end, does nothing. While init runs, only the flag
		// is set. processInitializeResult checks it and ends the entry instead of starting the
		// connection task.
		if (mIsProcessRunning && !mIsProcessCancelled) {
			mIsProcessCancelled = true;
			// The connection manager cancels the operation. When the listener reports the end,
			// connectionStoreFinished sees the flag and ends the entry.
			if(mCurrentTask == null) { // the connection store task is running; cancel it through the connection manager
				
				// get the connection manager
				ConnectionManager connectionManager = ConnectionManager.getManager(ActivityLogManager.getManager(null).getContext());
				connectionManager.cancelRunningTasks();
				
			} else if(mCurrentTask == mIntegrateTask) {
				// cancel(false) does not interrupt onIntegrate. The task's onCancelled calls the
				// integrator's cleanUpFromCancel. processIntegrationResult ignores a late result
				// because of the flag, so only one end task is started.
				mCurrentTask.cancel(false);
				runCancelAndEndProcess();
			}
		}
	}
	
	// method to process the result of the task
	// called from task
	// returns: none
	// encapsulation: public
	@Override
	public void processResult(AsyncTaskProvider<BooleanAsyncResultState<?>> provider, BooleanAsyncResultState<?> result) {
		// Dispatch is by reference identity. Any provider other than the init or integrate task is
		// treated as the end task.
		if(provider == mInitTask)
			processInitializeResult((InitializeProcessAsyncTask)provider,(InitializeLogEntryAsyncResult) result);
		else if(provider == mIntegrateTask)
			processIntegrationResult((IntegrateProcessAsyncTask)provider, (IntegrationAsyncResult) result);
		else // mEndTask
			processEndResult((EndProcessAsyncTask)provider,(EndLogEntryAsyncResult) result);
	}
	
	// method to end the process after it was cancelled
	// called from cancel, processInitializeResult and connectionStoreFinished
	// returns: none
	// encapsulation: private
	private void runCancelAndEndProcess() {
		mEndTask = new EndProcessAsyncTask(mProcessKey,mActivityLogEntry);
		mEndTask.addHandler(ActivityLogEntryProcess.this);
		mCurrentTask = mEndTask;
		// The parameter false makes the end task record the error state, because no external
		// result is set here.
		UScanParallelAsyncTaskExecutor.executeTask(mEndTask ,false);
	}
	
	// method to process the result of the task
	// called from processResult
	// returns: none
	// encapsulation: protected
	protected void processInitializeResult(InitializeProcessAsyncTask provider, InitializeLogEntryAsyncResult result) {

		boolean initializePass = result.getResultState();
		if(initializePass){
			
			mActivityLogEntry = result.getData();
			// special case: point the selected diagnostics navigation state at the new log entry
			// if it refers to the same navigation destination
			GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String> > selectedVModState = mVehicle.getNavigationState().getSelectedDiagnosticsNativationState();
			DiagnosticsItem selectedVModItem = selectedVModState.getVal1();
			if(selectedVModItem != null && selectedVModItem.getNavigationDestination()==mDiagnosticsItem.getNavigationDestination()) {
				selectedVModState.setVal1(mActivityLogEntry.getDiagnosticsItem());
				selectedVModState.setVal2(mActivityLogEntry);
				selectedVModState.setVal3(null);
			}
			
			// tell manager that log entry is starting and to update UI
			ActivityLogManager manager = ActivityLogManager.getManager(null);
			manager.notifyProcessStarted();
			
			// The listener is registered before startTask so a completion callback is not missed.
			if(!mIsProcessCancelled) { // still need to register listener
				mConnectionStoreListener.setTaskEndedListener(this);
				
				// register our listener with this class
				mConnectionStoreListener.registerListener();
				// This must be cleared before startTask. A refused launch calls
				// connectionStoreFinished inside startTask, which sets mCurrentTask to the end
				// task, and clearing it afterwards would overwrite that.
				mCurrentTask = null;
				// start task in connection store 
				mConnectionStoreListener.startTask();
			} else { // process was cancelled while the log entry was initializing
				runCancelAndEndProcess();
			}
		} else {
			// tell the user we couldn't start a new operation
			ActivityLogManager manager = ActivityLogManager.getManager(null);
			// Nothing else runs after a failed init. There is no entry to end and no listener was
			// registered.
			mIsProcessRunning = false;
			manager.notifyOnLogEntryStartFailed();
		}
	}
	
	// method to process the result of the task
	// called from the connection store listener
	// returns: none
	// encapsulation: public
	@Override
	public void connectionStoreFinished(boolean wasSuccessful) {
		
		// A failed connection task goes straight to the end task, and false there records the
		// error state. Success runs integration first, and its result decides the end state.
		if(!mIsProcessCancelled) {
		// determine if integration must take place
			if(mIntegrator == null || (!wasSuccessful)) {
				mEndTask = new EndProcessAsyncTask(mProcessKey,mActivityLogEntry);
				mEndTask.addHandler(ActivityLogEntryProcess.this);
				mCurrentTask = mEndTask;
				UScanParallelAsyncTaskExecutor.executeTask(mEndTask ,wasSuccessful);
			} else{
				mIntegrateTask = new IntegrateProcessAsyncTask(mProcessKey, mIntegrator, mVehicle, mActivityLogEntry, mDiagnosticsItem);
				mIntegrateTask.addHandler(ActivityLogEntryProcess.this);
				mCurrentTask = mIntegrateTask;
				UScanParallelAsyncTaskExecutor.executeTask(mIntegrateTask ,wasSuccessful);
			}
		} else { // process was cancelled while connection store was running
			runCancelAndEndProcess();
		}
	}
	
	// method to process the result of the task
	// called from processResult
	// returns: none
	// encapsulation: protected
	protected void processIntegrationResult(IntegrateProcessAsyncTask provider, IntegrationAsyncResult result) {

		if(!mIsProcessCancelled) {
			mEndTask = new EndProcessAsyncTask(mProcessKey,mActivityLogEntry);
			mEndTask.addHandler(ActivityLogEntryProcess.this);
			mCurrentTask = mEndTask;
			// The integration result overrides the boolean parameter inside the end task.
			mEndTask.setResultState(result);
			UScanParallelAsyncTaskExecutor.executeTask(mEndTask ,result.getResultState());
		}
	}
	
	// method to process the result of the task
	// called from processResult
	// returns: none
	// encapsulation: protected
	protected void processEndResult(EndProcessAsyncTask provider, EndLogEntryAsyncResult result) {

		// stop listening to the connection store
		mConnectionStoreListener.unRegisterListener();
		// tell manager that log entry has ended
		ActivityLogManager manager = ActivityLogManager.getManager(null);
		// Listeners are told of the end while the process still reports running. The running flag
		// is cleared just before notifyProcessFinished.
		manager.notifyOnPreLogEntryEnd(result.getLogEntryResultState(),mVehicle);
		mIsProcessRunning = false;
		// tell manager to update UI with results from operation
		manager.notifyProcessFinished();
	}
	
	
	// inner interfaces
	public interface DVDBIntegrator {
		public IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry logEntry, DiagnosticsItem item);
		public void cleanUpFromCancel();
		public void setProcess(ActivityLogEntryProcess process);
	}
}
