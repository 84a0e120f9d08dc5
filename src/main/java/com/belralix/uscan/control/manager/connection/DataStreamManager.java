/*
 * Runs a live data stream session on top of the connection manager and reports it to its own
 * delegates. Starting discovers global addresses, and then delegates pick one. The PIDs are
 * validated and copied into dataStreamPids. Delegates then pick a polling range, and live values
 * arrive per PID until the stream closes. An inner connection delegate turns each connection
 * callback into the next request to the delegates, or into a closure. A failed launch, a task
 * exception or too many polling errors in a row ends the session through dispatchDataStreamClosed,
 * which clears the session state.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.PlayBackRecordedSensorData;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DataStreamManager extends UScanDelegateAggregateBase<DataStreamManagerDelegate> 
	implements PlayBackRecordedSensorData<DataStreamManagerDelegate> {
	
	public static boolean FLAG_CUSTOM=false;
	
	/**
	 * Counts liveDataError callbacks since the last liveDataUpdate. It is reset on closure.
	 */
	private int consecutivePollingErrors;
    /**
     * The number of errors in a row that closes the stream. With 3, the third consecutive
     * liveDataError closes it.
     */
    private static int POLLING_ERROR_LIMIT = 3;
    /**
     * The last kill task started on delegate removal. It is kept so that another removal does not
     * start a second task while this one still runs.
     */
    private KillDataStreamTask pendingKillStreamTask;
    /**
     * The PIDs of the current stream. The list is cleared and refilled after each validation and
     * is matched to incoming live data by module id and SVDB key.
     */
    private List<DiagnosticsItemPID> dataStreamPids = new ArrayList<DiagnosticsItemPID>();
	
	private ConnectionManager connectionManager;
	private DataStreamManagerConnectionDelegate connectionDelegate = new DataStreamManagerConnectionDelegate();
	
	private boolean dataStreamActive;
	private boolean wasLastClosureError;
	/**
	 * Set when tasks are canceled so a new global address can be chosen. cancelOperationComplete
	 * clears it and asks the delegates for a selection.
	 */
	private boolean isCancelingForAddressSelection;
	
	/**
	 * The addresses from the last discovery. This is null before discovery and after closure.
	 */
	private GlobalAddressList globalAddressList;
	private PIDMap pidMap;
	
	// Thread-safe singleton accessor using the intrinsic class lock
	private static DataStreamManager singletonManager = null;
	/**
	 * Synchronized so only one instance is created. The context is read only on the first call,
	 * and only its application context is kept.
	 */
	public synchronized static DataStreamManager getManager(Context context) {
		if(singletonManager == null) {
			singletonManager = new DataStreamManager(context.getApplicationContext());
		}
		return singletonManager;
	}
	
	private DataStreamManager(Context context){
		// Registers the inner delegate for the singleton's lifetime, so connection callbacks drive
		// the stream state.
		connectionManager = ConnectionManager.getManager(context);
		connectionManager.addDelegate(connectionDelegate);
	}
	
	@Override
	public boolean isDataStreamActive() {
		return dataStreamActive;
	}
	
	public boolean wasLastClosureError() {
		return wasLastClosureError;
	}
	
	@Override
	public GlobalAddressList getGlobalAddressList() {
		return globalAddressList;
	}
	
	public PIDMap getPidMap() {
		return pidMap;
	}
	
	/**
	 * Returns the list itself, not a copy, so callers see it cleared and refilled on each
	 * validation.
	 */
	@Override
	public List<DiagnosticsItemPID> getDataStreamPids() {
		return dataStreamPids;
	}
	
	/**
	 * Replaces the list reference. Later validations clear and refill whatever list was set here.
	 */
	@Override
	public void setDataStreamPids(List<DiagnosticsItemPID> dataStreamPids){
		this.dataStreamPids = dataStreamPids;
	}
	
	Set<DataStreamManagerDelegate> getAllDelegates() {
		return mDelegates;
	}
	
	// Removing a delegate starts a kill task unless one is still running
	@Override
	public boolean removeDelegate(DataStreamManagerDelegate delegate) {
		boolean wasRemoved = super.removeDelegate(delegate);
		if (wasRemoved) {
			if (pendingKillStreamTask == null
					|| pendingKillStreamTask.getStatus() == AsyncTask.Status.FINISHED) {
				pendingKillStreamTask = new KillDataStreamTask();
				// The task runs on the parallel executor with this manager as its argument.
				UScanParallelAsyncTaskExecutor.executeTask(pendingKillStreamTask, this);
			}
		}
		return wasRemoved;
	}
	
	@Override
	public ConnectionTaskLaunchResult runDataStreamOnActiveConnection() {
		// Starting a stream means launching global address discovery. The session flags and the
		// notification are set only if that launch succeeds. The ping thread stays stopped while
		// streaming until closure calls startPingThreadIfNeeded.
		ConnectionTaskLaunchResult result = connectionManager.runDiscoverGlobalAddressesOnActiveConnection();
		if (result.isTaskLaunched()) {
			dataStreamActive = true;
			wasLastClosureError = false;
			connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
					R.string.SID_MSG_NOTIFICATION_DATA_STREAM, true);
			connectionManager.getActiveConnection().killPingThread();
		}
		return result;
	}
	
	/**
	 * Must follow a discovery that set globalAddressList. A validation that fails to launch, or a
	 * selection error, closes the stream as an error. A successful launch continues in
	 * validatePidsComplete.
	 */
	@Override
	public void selectGlobalAddress(int addressIndex) {
		try {
			globalAddressList.select(addressIndex);
			boolean isGlobalAddressSelected = connectionManager.runValidatePidsOnActiveConnection().isTaskLaunched();
			if (!isGlobalAddressSelected)
				dispatchDataStreamClosed(false, true);
		} catch (LeoException leoException) {
			dispatchDataStreamClosed(false, true);
		}
	}
	
		/**
		 * Follows the same flow as selectGlobalAddress, but starts validation through
		 * runValidatePidsOnActiveConnectionget.
		 */
		@Override
	public void getGlobalAddress(int addressIndex) {
		try {
			globalAddressList.select(addressIndex);
			boolean isGlobalAddressSelected = connectionManager.runValidatePidsOnActiveConnectionget().isTaskLaunched();
			if (!isGlobalAddressSelected)
				dispatchDataStreamClosed(false, true);
		} catch (LeoException leoException) {
			dispatchDataStreamClosed(false, true);
		}
	}
	
	@Override
	public void selectInitialPollingRange(int firstIndex, int lastIndex) {
		// Uses the pidMap loaded by validation. Live values then arrive through liveDataUpdate.
		boolean isPollingRangeSet= connectionManager.runGetLiveDataOnActiveConnection(pidMap, firstIndex, lastIndex).isTaskLaunched();
		if (!isPollingRangeSet)
			dispatchDataStreamClosed(false, true);
	}
	
	@Override
	public void updatePollingRange(int firstIndex, int lastIndex) {
		// Changes the range of a stream that is already polling, without launching a new task.
		connectionManager.setActiveLiveDataRangeForPidMap(firstIndex, lastIndex);
	}
	
	public void closeActiveStream() {
		// A user closure cancels the running tasks and is not marked as an error.
		dispatchDataStreamClosed(true, false);
	}
	
	@Override
	public boolean invalidateSelectedGlobalAddress() {
		// A new address can be chosen only if a non-empty list exists. Otherwise this does nothing
		// and returns false.
		boolean dataStreamExists = (globalAddressList != null && globalAddressList.getList().size() > 0);
		if (dataStreamExists) {
			// If a cancel was started, the selection request waits for cancelOperationComplete. If
			// nothing was canceled, delegates are asked at once.
			boolean canceled = connectionManager.cancelRunningTasks();
			if (canceled) {
				isCancelingForAddressSelection = true;
			} else {
				dispatchRequiresSelection();
			}
		}
		return dataStreamExists;
	}
	
	void dispatchDataStreamClosed(boolean wasClosedByUser, boolean wasError) {
		// The flags are cleared first, so liveDataError, which checks dataStreamActive, ignores
		// errors that arrive during shutdown.
		dataStreamActive = false;
		wasLastClosureError = wasError;
		
		if (wasClosedByUser)
			connectionManager.cancelRunningTasks();
		connectionManager.getPowerManager().cancelConnectionActivityNotification();
		connectionManager.startPingThreadIfNeeded(false);
		
		globalAddressList = null;
		pidMap = null;
		consecutivePollingErrors = 0;
		
		// Delegates are told last, after all session state is cleared.
		for (DataStreamManagerDelegate delegate : mDelegates)
			delegate.streamClosed(wasError);
	}
	
	private void dispatchRequiresSelection() {
		for (DataStreamManagerDelegate delegate : mDelegates)
			delegate.requiresGlobalAddressSelection();
	}
	
	private void dispatchRequiresRange() {
		for (DataStreamManagerDelegate delegate : mDelegates)
			delegate.requiresPidRange();
	}
	
	private void dispatchRequiresCustomRange() {
		for (DataStreamManagerDelegate delegate : mDelegates)
			delegate.requiresPidRangeList();
	}
	
	private void dispatchPidUpdated(DiagnosticsItemPID pid) {
		for (DataStreamManagerDelegate delegate : mDelegates) {
			delegate.dataUpdated(pid);
		}
	}
	
	private void dispatchPidUpdateError(DiagnosticsItemPID pid) {
		for (DataStreamManagerDelegate delegate : mDelegates)
			delegate.dataError(pid);
	}
	
	private DiagnosticsItemPID getStreamPidForLeoPid(PIDMapEntry pidEntry) {
		// A linear search by module id and SVDB key. It returns null when the PID is not in the
		// current stream list.
		DiagnosticsItemPID retVal = null;
		for (DiagnosticsItemPID streamPid : dataStreamPids) {
			if (streamPid.getModuleID() == pidEntry.getModuleID()
					&& streamPid.getSvdbKey() == pidEntry.getSVDBKey()) {
				retVal = streamPid;
				break;
			}
		}
		return retVal;
	}
	
	private class DataStreamManagerConnectionDelegate extends SimpleConnectionManagerDelegate {

		@Override
		public void cancelOperationComplete() {
			if (isCancelingForAddressSelection) {
				isCancelingForAddressSelection = false;
				dispatchRequiresSelection();
			}
		}
		
		@Override
		public void discoverGlobalAddressesComplete(LeoException taskException) {
			if (taskException == null) {
				try {
					// Constructing the list reads the discovered addresses and may throw. An empty
					// list closes the stream as an error.
					globalAddressList = new GlobalAddressList();
					if (globalAddressList.getList().size() > 0) {
						dispatchRequiresSelection();
					} else {
						// No global addresses were discovered
						dispatchDataStreamClosed(false, true);
					}
				} catch (LeoException leoException) {
					dispatchDataStreamClosed(false, true);
				}
			} else {
				dispatchDataStreamClosed(false, true);
			}
		}
		
		@Override
		public void validatePidsComplete(LeoException taskException) {
			if (taskException == null) {
				try {
					// Loads the validated PID map and rebuilds dataStreamPids from it, copying the
					// name and unit texts into new Strings.
					pidMap = new PIDMap();
					pidMap.load();
					
					dataStreamPids.clear();
					for (PIDMapEntry leoEntry : pidMap.getPIDMap()) {
						DiagnosticsItemPID streamPid = new DiagnosticsItemPID();
						streamPid.setModuleID(leoEntry.getModuleID());
						streamPid.setSvdbKey(leoEntry.getSVDBKey());
						streamPid.setIsGraphable(leoEntry.getIsGraphable());
						streamPid.setValueType(leoEntry.getValueType());
						streamPid.setLongName(new String(leoEntry.getLongName().get()));
						streamPid.setShortName(new String(leoEntry.getShortName().get()));
						streamPid.setEnglishUnits(new String(leoEntry.getEnglishUnits().get()));
						streamPid.setMetricUnits(new String(leoEntry.getMetricUnits().get()));
						
						dataStreamPids.add(streamPid);
					}
					// Delegates then choose a polling range and call selectInitialPollingRange.
					dispatchRequiresRange();
				} catch (LeoException leoException) {
					dispatchDataStreamClosed(false, true);
				}
			} else {
				dispatchDataStreamClosed(false, true);
			}
		}
		@Override
		public void validatePidsCompleteCustom(LeoException taskException) {
			if (taskException == null) {
				try {
					pidMap = new PIDMap();
					pidMap.load();
					
					dataStreamPids.clear();
					for (PIDMapEntry leoEntry : pidMap.getPIDMap()) {
						DiagnosticsItemPID streamPid = new DiagnosticsItemPID();
						streamPid.setModuleID(leoEntry.getModuleID());
						streamPid.setSvdbKey(leoEntry.getSVDBKey());
						streamPid.setIsGraphable(leoEntry.getIsGraphable());
						streamPid.setValueType(leoEntry.getValueType());
						streamPid.setLongName(new String(leoEntry.getLongName().get()));
						streamPid.setShortName(new String(leoEntry.getShortName().get()));
						streamPid.setEnglishUnits(new String(leoEntry.getEnglishUnits().get()));
						streamPid.setMetricUnits(new String(leoEntry.getMetricUnits().get()));
						
						dataStreamPids.add(streamPid);
					}
					dispatchRequiresCustomRange();
				} catch (LeoException leoException) {
					dispatchDataStreamClosed(false, true);
				}
			} else {
				dispatchDataStreamClosed(false, true);
			}
		}
		@Override
		public void liveDataUpdate(PIDMapEntry pidEntry, PIDValues pidValues) {
			// Any update, even for a PID that is not in the stream, ends the current error run.
			consecutivePollingErrors = 0;
			if (pidEntry != null && pidValues != null) {
				DiagnosticsItemPID streamPid = getStreamPidForLeoPid(pidEntry);
				if (streamPid != null) {
					try {
						PIDValue englishValue = pidValues.getValue(LeoConversionUnits.ENGLISH);
						streamPid.setEnglishValueString(englishValue.getString().get().trim());
						PIDValue metricValue = pidValues.getValue(LeoConversionUnits.METRIC);
						streamPid.setMetricValueString(metricValue.getString().get().trim());
						
						// For ANALOG PIDs, the numeric values are rounded to the entry's display
						// precision. Other types keep only the value strings and get zero as their
						// numbers.
						switch (pidEntry.getValueType()) {
							case ANALOG:
								int precision = pidEntry.getDisplayFormat().getPrecision();
								streamPid.setEnglishValue(UScanConvert.formatFloatToPresicion(englishValue.getValue(), precision));
								streamPid.setMetricValue(UScanConvert.formatFloatToPresicion(metricValue.getValue(), precision));
								break;
							default:
								// Only ANALOG PIDs have *Value fields
								streamPid.setEnglishValue(0F);
								streamPid.setMetricValue(0F);
								break;
						}
					} catch (LeoException leoException) {
						// The update is still dispatched with whatever values were set
					}
					dispatchPidUpdated(streamPid);
				}
			}
		}
		
		@Override
		public void liveDataError(PIDMapEntry pidEntry) {
			// Errors that arrive once the stream is closed are ignored.
			if (dataStreamActive) {
				DiagnosticsItemPID streamPid = getStreamPidForLeoPid(pidEntry);
				if (streamPid != null) {
					dispatchPidUpdateError(streamPid);
				}
				consecutivePollingErrors++;
				if (consecutivePollingErrors >= POLLING_ERROR_LIMIT) {
					// Closing as if by the user also cancels the running tasks.
					dispatchDataStreamClosed(true, true);
				}
			}
		}
	}
}
