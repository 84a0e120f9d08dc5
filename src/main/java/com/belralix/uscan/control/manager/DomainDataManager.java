package com.belralix.uscan.control.manager;

import android.content.Context;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.domaindata.ActivityLogDataDomain;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.KeyedDataSubDomain;
import com.belralix.uscan.control.manager.domaindata.SelectedVehicleData;
import com.belralix.uscan.control.manager.domaindata.UScanUserDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.model.Vehicle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A mechanism used to retrieve data from various domains in uScan
 */
public class DomainDataManager implements AsyncTaskHandler<LinkedList<KeyedDataDomain<?>>>, ActivityLogManagerDelegate {
	private static DomainDataManager singleton;
	
	/**
	 * Initiates a refresh in a "safe" way: if a refresh of an earlier data domain is already running, this refresh is
	 * deferred until that one finishes.
	 * @param domainKey the domain key of the data domain to refresh. This will also refresh all the following datadomains.
	 */
	public static void initiateSafeRefresh(String domainKey) {
		// The static refresh helpers do nothing until getDomainDataManager has created the
		// manager.
		if(singleton != null) {
			singleton.refreshData(domainKey, true);
		}
	}
	
	/**
	 * Initiates a refresh on a particular data domain and the root domains that follow.
	 * @param domainKey the domain key of the data domain to refresh. This will also refresh all the following datadomains.
	 */
	public static void initiateRefresh(String domainKey) {
		if(singleton != null) {
			singleton.refreshData(domainKey, false);
		}
	}
	
	/**
	 * Initiates a sub domain refresh on a particular datadomain.
	 * @param domainKey the domain key of the data domain to refresh
	 * @param subDomainKey optional; if supplied, it will refresh a particular subdomain or a section of subdomains; otherwise,
	 * all subdomains are refreshed
	 * @param untilEnd if a subdomainkey is specified, a subset of the subdomains will be refreshed from the given subdomainkey until the
	 * last subdomain specified
	 */
	public static void initiateSubDomainRefresh(String domainKey, String subDomainKey, boolean untilEnd) {
		if(singleton != null) {
			singleton.refreshData(domainKey, subDomainKey, untilEnd, true);
		}
	}
	
	public static synchronized DomainDataManager getDomainDataManager(Context context) {
		if(singleton == null) {
			// The application context is stored so the singleton does not keep an Activity alive.
			singleton = new DomainDataManager(context.getApplicationContext());
		}
		
		return singleton;
	}
	
	public static synchronized Context getApplicationContext() {
		return (singleton != null)? singleton.getContext() : null;
	}
	
	private LinkedList<KeyedDataDomain<?>> mDataDomains;
	private OneBigBackgroundTask mDomainRefreshTask;
	private Context mContext;
	private DVDBState mDVDBState;
	private int mCurrentExecutionPriority;
	private String mSafeDomainKey;
	private int mDesiredExecutionPriority;
	private Map<String, KeyedDataDomain<?>> mDataDomainMap;
	
	/**
	 * Tracks which vehicle profile was last committed (-1 means none). It also holds the lock set
	 * between onPreLogEntryStart and the end or failed start of a log entry. Reads and writes
	 * happen while synchronized on this object.
	 */
	private static class DVDBState {
		public DVDBState() {
			mCurrentVehicleId = -1;
			mIsLocked = false;
		}
		
		public boolean getIsLocked() {
			return mIsLocked;
		}
		
		public void setIsLocked(boolean newValue) {
			mIsLocked = newValue;
		}
		
		public int getCurrentVehicleId() {
			return mCurrentVehicleId;
		}
		
		public void setCurrentVehicleId(int newValue) {
			mCurrentVehicleId = newValue;
		}
		
		private int mCurrentVehicleId;
		private boolean mIsLocked;
	}
	
	public DomainDataManager(Context context) {
		mContext = context;
		mDVDBState = new DVDBState();
		mDataDomains = new LinkedList<KeyedDataDomain<?>>();
		mDataDomainMap = new HashMap<String, KeyedDataDomain<?>>();
		mCurrentExecutionPriority = Integer.MAX_VALUE;
		mDesiredExecutionPriority =  Integer.MAX_VALUE;
		mSafeDomainKey = "";
		
		VehicleProfileDataDomain vehicleProfileDataDomain = new VehicleProfileDataDomain();
		ActivityLogDataDomain activityLogDataDomain = new ActivityLogDataDomain();
		DiagnosticsItemDataDomain diagnosticsItemDataDomain = new DiagnosticsItemDataDomain();
		UScanUserDataDomain userDataDomain = new UScanUserDataDomain();
		
		// The order of this list sets the execution priorities (vehicle profile 0 through user 3).
		// A refresh of one key also refreshes every domain after it, so moving a domain changes
		// what gets refreshed with it.
		mDataDomains.add(vehicleProfileDataDomain);
		mDataDomains.add(activityLogDataDomain);
		mDataDomains.add(diagnosticsItemDataDomain);
		mDataDomains.add(userDataDomain);
		
		int priority = 0;
		for(KeyedDataDomain<?> dataDomain : mDataDomains) {
			dataDomain.setExecutionPriority(priority);
			dataDomain.initialize(mContext);
			mDataDomainMap.put(dataDomain.getKey(), dataDomain);
			priority++;
		}
		
		ActivityLogManager.getManager(context).addDelegate(this);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void registerDelegate(DomainDataManagerDelegate theDomainDataManagerDelegate) {
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(theDomainDataManagerDelegate.getDataDomainKey());
		if(dataDomain != null) {
			dataDomain.addDelegate(theDomainDataManagerDelegate);
		}
	}
	
	public void unRegisterDelegate(DomainDataManagerDelegate theDomainDataManagerDelegate) {
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(theDomainDataManagerDelegate.getDataDomainKey());
		if(dataDomain != null) {
			dataDomain.removeDelegate(theDomainDataManagerDelegate);
		}
	}
	
	public void registerSubDomainDelegate(String dataDomainKey, DomainDataManagerDelegate theDelegate) {
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(dataDomainKey);
		if(dataDomain != null) {
			dataDomain.registerSubDomainDelegate(theDelegate);
		}
	}
	
	public void unRegisterSubDomainDelegate(String dataDomainKey, DomainDataManagerDelegate theDelegate) {
		KeyedDataDomain<?> dataDomain = mDataDomainMap.get(dataDomainKey);
		if(dataDomain != null) {
			dataDomain.unRegisterSubDomainDelegate(theDelegate);
		}
	}
	
	private void notifyDelegates(LinkedList<KeyedDataDomain<?>> theDataDomains, boolean includeSubDomains) {
		for(KeyedDataDomain<?> dataDomain : theDataDomains) {
			dataDomain.notifyDelegates();
			if(includeSubDomains) {
				dataDomain.notifySubDomainDelegates();
			}
		}
	}
	
	public void refreshSubDomainData(String dataDomainKey, String subDomainKey, boolean untilEnd) {
		refreshData(dataDomainKey, subDomainKey, untilEnd, true);
	}
	
	public void refreshData(String dataDomainKey, boolean safe) {
		refreshData(dataDomainKey, "", false, safe);
	}
	
	private void refreshData(String dataDomainKey, String subDomainKey, boolean untilEnd, boolean safe) {
		LinkedList<KeyedDataDomain<?>> dataDomainsRefreshList = new LinkedList<KeyedDataDomain<?>>();;
		boolean isSubDomainRefresh = false;
		
		if((dataDomainKey == null) || (dataDomainKey.length() == 0)) {
			// A null or empty key refreshes every domain. The task receives the live mDataDomains
			// list, not a copy.
			dataDomainsRefreshList = mDataDomains;
			if(dataDomainsRefreshList.size() > 0) {
				mDesiredExecutionPriority = ((KeyedDataDomain<?>)dataDomainsRefreshList.get(0)).getExecutionPriority();
			}
		} else {
			KeyedDataDomain<?> theDataDomain = null;
			
			if((subDomainKey != null) && (subDomainKey.length() > 0)) {
				isSubDomainRefresh = true;
			} else {
				isSubDomainRefresh = false;
			}
			
			if(isSubDomainRefresh) {
				for(KeyedDataDomain<?> dataDomain : mDataDomains) {
					if(dataDomain.getKey().equals(dataDomainKey)) {
						theDataDomain = dataDomain;
						// A sub-domain refresh takes the priority of its parent domain, which is
						// what safe deferral compares.
						mDesiredExecutionPriority = theDataDomain.getExecutionPriority();
						break;
					}
				}
				
				if(theDataDomain != null) {
					// With untilEnd false only the matching sub-domain is refreshed. An unknown
					// sub-domain key or domain key yields an empty list, and nothing runs.
					dataDomainsRefreshList = searchSubDomainListForRefreshList(subDomainKey, theDataDomain.getSubDomains(), untilEnd);
				}
			} else {
				// An unknown key yields an empty list, so no task starts and the priorities stay
				// as they are.
				dataDomainsRefreshList = searchDomainListForRefreshList(dataDomainKey, mDataDomains);
				if(dataDomainsRefreshList.size() > 0) {
					mDesiredExecutionPriority = ((KeyedDataDomain<?>)dataDomainsRefreshList.get(0)).getExecutionPriority();
				}
			}
		}
		
		if(dataDomainsRefreshList.size() > 0) {
			// a safe refresh of a later domain waits for the running refresh to finish
			if(safe && (mDesiredExecutionPriority > mCurrentExecutionPriority)) {
				// Only the most recent deferred key is kept; a second deferred safe refresh
				// replaces the first. Deferral happens only while a task runs, because
				// mCurrentExecutionPriority is Integer.MAX_VALUE when idle.
				mSafeDomainKey = dataDomainKey;
			} else {
				if(mDomainRefreshTask != null) {
					// The handler is removed before cancelling so the old task cannot deliver a
					// result. cancel(false) does not interrupt; the task stops only between
					// domains, so the domain already running still finishes in the background.
					mDomainRefreshTask.removeHandler(this);
					mDomainRefreshTask.cancel(false);
					mDomainRefreshTask = null;
				}
				
				mDomainRefreshTask = new OneBigBackgroundTask(mContext, isSubDomainRefresh);
				mDomainRefreshTask.addHandler(this);
				mCurrentExecutionPriority = mDesiredExecutionPriority;
				
				mSafeDomainKey = "";
				mDomainRefreshTask.execute(dataDomainsRefreshList);
			}
		}
	}
	
	/**
	 * Returns the sub-domain matching theKey, or that one and all after it when untilEnd is true.
	 * Before the match, nothing is recorded.
	 */
	private LinkedList<KeyedDataDomain<?>> searchSubDomainListForRefreshList(String theKey, LinkedList<KeyedDataSubDomain<?>> list, boolean untilEnd) {
		LinkedList<KeyedDataDomain<?>> aList = new LinkedList<KeyedDataDomain<?>>();
		boolean startRecording = false;
		for(KeyedDataDomain<?> aListItem : list) {
			if(aListItem.getKey().equals(theKey)) {
				startRecording = true;
			}
			
			if(startRecording) {
				aList.add(aListItem);
				if(!untilEnd) {
					break;
				}
			}
		}
		
		return aList;
	}
	
	/**
	 * Returns the domain matching theKey and every domain after it, in list order.
	 */
	private LinkedList<KeyedDataDomain<?>> searchDomainListForRefreshList(String theKey, LinkedList<KeyedDataDomain<?>> list) {
		LinkedList<KeyedDataDomain<?>> aList = new LinkedList<KeyedDataDomain<?>>();
		boolean startRecording = false;
		for(KeyedDataDomain<?> aListItem : list) {
			if(aListItem.getKey().equals(theKey)) {
				startRecording = true;
			}
			if(startRecording) {
				aList.add(aListItem);
			}
		}
		
		return aList;
	}
	
	public KeyedDataDomain<?> getDataDomain(String domainKey) {
		return mDataDomainMap.get(domainKey);
	}
	
	/**
	 * Runs the domains one after another on a single background task. Each one is marked executing
	 * only while its own work runs, and is added to the result only after that work completes.
	 */
	private static class OneBigBackgroundTask extends GenericAsyncTask<LinkedList<KeyedDataDomain<?>>, Void, LinkedList<KeyedDataDomain<?>>> {
		private LinkedList<KeyedDataDomain<?>> mCompleted;
		private Context mContext;
		private boolean mIsSubDomainRefresh;
		
		public OneBigBackgroundTask(Context context, boolean isSubDomainRefresh) {
			mIsSubDomainRefresh = isSubDomainRefresh;
			mContext = context;
			mCompleted = new LinkedList<KeyedDataDomain<?>>();
		}
		
		public boolean getIsSubDomainRefresh() {
			return mIsSubDomainRefresh;
		}
		
		protected LinkedList<KeyedDataDomain<?>> doInBackground(LinkedList<KeyedDataDomain<?>>... params) {
			LinkedList<KeyedDataDomain<?>> dataDomains = params[0];
			
			if(mIsSubDomainRefresh) {
				processAsSubDomains(dataDomains);
			} else {
				processAsTopDomains(dataDomains);
			}
			
			return mCompleted;
		}
		
		private void processAsSubDomains(LinkedList<KeyedDataDomain<?>> theDataDomains) {
			for(KeyedDataDomain<?> dataDomain : theDataDomains) {
				if(isCancelled()) {
					break;
				}
				
				dataDomain.setIsExecuting(true);
				dataDomain.doInBackground(mContext);
				dataDomain.setIsExecuting(false);
				mCompleted.add(dataDomain);
			}
		}
		
		private void processAsTopDomains(LinkedList<KeyedDataDomain<?>> theDataDomains) {
			for(KeyedDataDomain<?> dataDomain : theDataDomains) {
				if(isCancelled()) {
					break;
				}
				
				dataDomain.setIsExecuting(true);
				dataDomain.doInBackground(mContext);
				// Sub-domains are processed only in a top-level refresh. A sub-domain refresh runs
				// the sub-domain items themselves instead.
				dataDomain.processSubDomains(mContext);
				dataDomain.setIsExecuting(false);
				mCompleted.add(dataDomain);
			}
		}
	}

	@Override
	public void processResult(AsyncTaskProvider<LinkedList<KeyedDataDomain<?>>> sender, LinkedList<KeyedDataDomain<?>> result) {
		boolean isSubDomainRefresh  = true;
		// A result from a task that has since been replaced is ignored, so stale results never
		// reach delegates or clear the current task.
		if(sender == mDomainRefreshTask) {
			isSubDomainRefresh = mDomainRefreshTask.getIsSubDomainRefresh();
			if(mSafeDomainKey.length() > 0) {
				LinkedList<KeyedDataDomain<?>> safeDelegates = new LinkedList<KeyedDataDomain<?>>();
				for(int i = 0; i < result.size(); i++) {
					KeyedDataDomain<?> dataDomain = (KeyedDataDomain<?>)result.get(i);
					// mDesiredExecutionPriority now holds the deferred request's priority, so only
					// completed domains that come before it are notified here. The deferred domain
					// and the ones after it are notified when the follow-up refresh finishes.
					if(mDesiredExecutionPriority > dataDomain.getExecutionPriority()) {
						safeDelegates.add(dataDomain);
					} else {
						break;
					}
				}
				
				mDomainRefreshTask = null;
				mCurrentExecutionPriority = Integer.MAX_VALUE;
				// A top-level refresh also notifies sub-domain delegates. A sub-domain refresh
				// notifies only the delegates of the refreshed items.
				notifyDelegates(safeDelegates, !isSubDomainRefresh);
				// The deferred refresh runs unsafe, so it starts at once instead of being deferred
				// again.
				refreshData(mSafeDomainKey, false);
			} else {
				mDomainRefreshTask = null;
				mCurrentExecutionPriority = Integer.MAX_VALUE;
				notifyDelegates(result, isSubDomainRefresh? false : true);
			}
		}
	}

	@Override
	public void onProcessStarted(ActivityLogEntryProcess theActivityLogEntryProcess) {
		//refresh everything when a process starts
		refreshData(null, false);
	}

	@Override
	public void onProcessFinished(ActivityLogEntryProcess theActivityLogEntryProcess, boolean succeeded) {
		synchronized (mDVDBState) {
			mDVDBState.setIsLocked(false);
		}
		
		//refresh everything after the process finishes
		refreshData(null, false);
	}

	@Override
	public void onPreLogEntryStart() {
		synchronized (mDVDBState) {
			mDVDBState.setIsLocked(true);
		}
	}

	@Override
	public void onLogEntryStartFailed() {
		SharedPreferencesStore prefsStore = SharedPreferencesStore.getStore(mContext);
		boolean mustRefresh = false;
		
		synchronized (mDVDBState) {
			mDVDBState.setIsLocked(false);
			// A refresh is needed only if the committed vehicle differs from the last vehicle
			// stored in preferences.
			mustRefresh = (mDVDBState.getCurrentVehicleId() != prefsStore.getLastVehicleId());
		}
		
		if(mustRefresh) {
			refreshData(null, false);
		}
	}
	
	@Override
	public void onPreLogEntryEnd(ActivityLogEntry.LogEntryResultState theResult, Vehicle theVehicleUsed) {
		//not used
	}
	
	/**
	 * Commits the selected vehicle's profile to LEO unless it is already committed. If LEO is unavailable,
	 * the DVDB is locked, or the profile cannot be committed, the vehicle data is marked as DVDB-locked
	 * instead of throwing.
	 * @param context the context used to obtain the LEO interface
	 * @param vehicleData the selected vehicle data; marked as DVDB-locked on failure
	 */
	public void safeCommitDVDBProfile(Context context, SelectedVehicleData vehicleData) {
		try {
			// Called only to check that LEO is available; the returned interface is not used.
			LeoInterface.getLeoInterface(context);
		} catch(LeoException e) {
			vehicleData.setIsDVDBLocked(true);
			return;
		}
		
		synchronized (mDVDBState) {
			if(!mDVDBState.getIsLocked()) {
				Vehicle theVehicle = vehicleData.getSelectedVehicle();
				if((theVehicle != null)) {
					// The profile is committed only when a different vehicle is selected, so
					// repeated calls for the same vehicle cost nothing.
					if(theVehicle.getId() != mDVDBState.getCurrentVehicleId()) {
						VehicleProfile vehicleProfile = theVehicle.getProfile();
						if(vehicleProfile == null) {
							vehicleData.setIsDVDBLocked(true);
						} else if(vehicleProfile.get().size() != 0) {
							try {
								vehicleProfile.commit();
								// The vehicle id is recorded only after the commit succeeds, so a
								// failed commit is tried again on the next call.
								mDVDBState.setCurrentVehicleId(theVehicle.getId());
							} catch(LeoException e) {
								vehicleData.setIsDVDBLocked(true);
							}
						} else {
							vehicleData.setIsDVDBLocked(true);
						}
					} //else, the vehicle is already there
				} else {
					vehicleData.setIsDVDBLocked(true);
				}
			} else {
				vehicleData.setIsDVDBLocked(true);
			}
		}
	}
	
	/**
	 * Excutes DVDB-related code, does not check to ensure that the DVDB is ready.
	 * @param theCode the code to run
	 * @return true if the operation succeeded
	 */
	public boolean overrideExecuteDVDBRelatedCode(Runnable theCode) {
		boolean ret = true;
		
		synchronized (mDVDBState) {
			try {
				theCode.run();
				// Resetting the id to -1 forces the next safeCommitDVDBProfile to recommit, since
				// the code may have changed the DVDB. If the code throws an Exception, the id is
				// still reset and false is returned. Errors are not caught.
				mDVDBState.setCurrentVehicleId(-1);
			} catch(Exception e) {
				mDVDBState.setCurrentVehicleId(-1);
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Executes DVDB-related code only when the DVDB is not locked by a running process.
	 * @param theCode the code to run
	 * @return true if the operation succeeded.
	 */
	public boolean safeExecuteDVDBRelatedCode(Runnable theCode) {
		boolean ret = true;
		
		synchronized (mDVDBState) {
			// Returns false without running the code while a log entry holds the lock.
			if(!mDVDBState.getIsLocked()){
				try {
					theCode.run();
				} catch(Exception e) {
					ret = false;
				}
			} else {
				ret = false;
			}
		}
		return ret;
	}
}
