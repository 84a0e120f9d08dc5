/*
 * Resolves the diagnostics item and activity log entry saved in the selected vehicle's navigation
 * state into a populated Data for the diagnostics screens. doInBackground checks the profile
 * domain and looks for a vehicle change. It then picks a DesiredDestinationAdapter from the item's
 * navigation destination, reloads the item and entry from their stores, copies two boolean
 * parameters into Data and lets the adapter fill lists and permission flags. A lock-guarded flag
 * marks a pending navigation to a newly selected vehicle; while it is set, runs return without
 * changes until unlockSelectedVehicleNavigationState clears it.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.diagnostics.CodeLookupAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.DefaultAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.DesiredDestinationAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.GeneralAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.IMMonitorsAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.ModuleListAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.QuickCheckAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.RootAdapter;
import com.belralix.uscan.control.manager.domaindata.diagnostics.SingleCodeAdapter;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DiagnosticsItemDataDomain extends KeyedDataDomain<DiagnosticsItemDataDomain.Data>
{
	// Data Declarations
	public static final String KEY = "DiagnosticsItemDataDomain";

	/**
	 * Held while the navigation flag, mData and the result state change together, and while the
	 * flag is read through its getter.
	 */
	public ReentrantLock mLock = new ReentrantLock();
	/**
	 * Set when the selected vehicle differs from the one the current Data was built for; while
	 * true, doInBackground returns at once.
	 */
	public boolean mPleaseNavigateToSelectedVehicle;
	
	public DiagnosticsItemDataDomain()
	{
		mPleaseNavigateToSelectedVehicle = false;
	}
	
	// Access Methods
	public boolean getPleaseNavigateToSelectedVehicle()
	{
		boolean ret;
		mLock.lock();
		ret = mPleaseNavigateToSelectedVehicle;
		mLock.unlock();
		return ret;
	}

	/**
	 * Clears the pending navigation flag so the next doInBackground run goes on to resolve the
	 * item for the newly selected vehicle.
	 */
	public void unlockSelectedVehicleNavigationState()
	{
		mLock.lock();
		mPleaseNavigateToSelectedVehicle = false;
		mLock.unlock();
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

	@Override
	public void doInBackground(Context context)
	{
		DomainDataManager manager = DomainDataManager.getDomainDataManager(context);
		VehicleProfileDataDomain profileDataDomain = (VehicleProfileDataDomain)manager.getDataDomain("VehicleProfileDataDomain");
		// The previous Data, used below to compare the vehicle it was built for with the one now
		// selected.
		Data currentData = (Data)this.getData();
		
		if(profileDataDomain.getResultState())
		{
			Vehicle selectedVehicle = profileDataDomain.getData().getSelectedVehicle();						
			if (selectedVehicle == null)
			{
				// Ensures mData is populated
				this.setResultState(false);
				mData = new Data(profileDataDomain, null, null);
				return;
			}
			// With no previous Data there is nothing to compare, so the item is resolved directly.
			if (currentData != null)
			{
				if (mPleaseNavigateToSelectedVehicle)
				{
					// This implies that we are currently holding for a Vehicle to be selected.
					// Therefore, we should not even attempt to perform any action.
					return;
				}
				
				Vehicle oldVehicle = currentData.getSelectedVehicle();
				// Example: previous Data built for vehicle id 3 while the profile now selects id
				// 7, so the run stores an empty Data, reports false and raises the flag instead of
				// resolving an item. A previous Data with a null vehicle skips this check.
				if (oldVehicle != null && oldVehicle.getId() != selectedVehicle.getId())
				{
					// This implies that we have changed vehicles and we need to navigate to the
					// selected vehicle and return.
					mLock.lock();
					this.setResultState(false);
					mData = new Data(profileDataDomain, null, null);
					mPleaseNavigateToSelectedVehicle = true;
					mLock.unlock();
					
					return;
				}
			}
			
			// Holds the item, the entry and string parameters in that order; the entry and the
			// parameters may be null, as the checks below allow.
			GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String, String>> navigationState = selectedVehicle.getNavigationState().getSelectedDiagnosticsNativationState();
			DiagnosticsItem selectedDiagnosticsItem = navigationState.getVal1();
			ActivityLogEntry selectedActivityLogEntry = navigationState.getVal2();
			Map<String, String> params = navigationState.getVal3();
			
			DesiredDestinationAdapter converter = null;

			// With no selected item the result is false, but mData keeps its previous Data.
			if (selectedDiagnosticsItem == null)
			{
				this.setResultState(false);
			}
			else
			{
				// ReadCodes and EraseCodes share the module list adapter with ModuleLookup, and
				// Custom and FutureFunctionality use DefaultAdapter. Any other value leaves
				// converter null, so the fill call below throws and the catch reports failure.
				switch(selectedDiagnosticsItem.getNavigationDestination())
				{
					case Root:
						converter = new RootAdapter();
						break;
					case QuickCheck:
						converter = new QuickCheckAdapter();
						break;
					case General:
						converter = new GeneralAdapter();
						break;
					case ModuleLookup:
						converter = new ModuleListAdapter();
						break;
					case CodeLookup:
						converter = new CodeLookupAdapter();
						break;
					case SingleCode:
						converter = new SingleCodeAdapter();
						break;	
					case IMMonitors:
						converter = new IMMonitorsAdapter();
						break;
					case ReadCodes:
					case EraseCodes:
						converter = new ModuleListAdapter();
						break;
					case Custom:
					case FutureFunctionality:
						// Future destinations that are not yet in the apk.
						converter = new DefaultAdapter();
						break;
					default:
						converter = null;
						break;
				}
				
				try 
				{				
					DiagnosticsItemStore diagnosticsItemStore = DiagnosticsItemStore.getDiagnosticsItemStore(context);
					ActivityLogStore activityLogStore = ActivityLogStore.getActivityLogStore(context);		
	
					// Reload the item and the entry from the database
					if (selectedDiagnosticsItem.getId() > 0)
					{
						selectedDiagnosticsItem = diagnosticsItemStore.getItemById(selectedDiagnosticsItem.getId());
					}
					if (selectedActivityLogEntry != null && selectedActivityLogEntry.getId() > 0)
					{
						selectedActivityLogEntry = activityLogStore.getEntryById(selectedActivityLogEntry.getId());
					}
					
					Data data = new Data(profileDataDomain, selectedDiagnosticsItem, selectedActivityLogEntry);
					
					// Only these two keys are read here. Boolean.valueOf gives true just for
					// "true" in any letter case, so a null or any other value gives false.
					if (params != null)
					{
						for(String key: params.keySet())
						{
							if (key.equals("KEY_MODULE_ALLOWS_ERASE"))
							{
								boolean eraseIsAllowed = Boolean.valueOf(params.get(key));
								data.setEraseIsAllowed(eraseIsAllowed);
							}
							else if (key.equals("KEY_CODE_LOOKUP_ACCESS"))
							{
								boolean isCodeLookupAccess = Boolean.valueOf(params.get(key));
								data.setIsCodeLookupAccess(isCodeLookupAccess);
							}
						}
					}
					
					Resources resources = context.getResources();
					// Complete filling of entries
					converter.fill(context, params, manager, diagnosticsItemStore, resources, data);
					converter.setDataPermissionLevels(resources, data, selectedDiagnosticsItem);
	
					// The flag, mData and the result state all change while the lock is held.
					mLock.lock();
					mPleaseNavigateToSelectedVehicle = false;
					mData = data;
					this.setResultState(true);
					mLock.unlock();	
				}
				catch(Exception e)
				{
					// Ensures mData is populated
					this.setResultState(false);
					// Keeps the reloaded item and entry, but none of the adapter's lists or flags.
					mData = new Data(profileDataDomain, selectedDiagnosticsItem, selectedActivityLogEntry);
				}
			}
		}
		else
		{
			// Ensures mData is populated
			this.setResultState(false);
			mData = new Data(profileDataDomain, null, null);
		}
	}
	
	
	// Data Class
	public static class Data extends SelectedVehicleData
	{
		// Data Members
		private DiagnosticsItem mSelectedItem; // Selected item to inspect in Diagnostics
		private ActivityLogEntry mSelectedEntry; // Activity log entry to inspect (may be null)
		private ArrayList<DiagnosticsItemPID> mPIDs;
		private ArrayList<DiagnosticsItem> mFlatDiagnosticsItems;
		/**
		 * Holds the same items in the same order as mFlatDiagnosticsItems as long as both are
		 * changed only through addItem and insertItem.
		 */
		private ArrayList<TwoLevelTree<DiagnosticsItem>> mExpandableDiagnosticsItems; 
		private String mModuleDisplay;
		private String mStatusDisplay;
		private String mSecondaryHeader;
		/**
		 * These flags start false in the constructor; the erase and code lookup flags are set from
		 * params in doInBackground.
		 */
		private boolean mIsRunningOnSelectedVehicle;
		private boolean mIsManufacturerPermissionRequired;
		private boolean mIsAbsPermissionRequired;
		private boolean mIsSrsPermissionRequired;
		private boolean mIsCodeLookupAccess;
		private boolean mEraseIsAllowed;
		private boolean mCheckedForFreezeFrame;
		
		// Getters and Setters
		public ArrayList<DiagnosticsItemPID> getPIDs() { return mPIDs; }
		public void addPID(DiagnosticsItemPID pid) { mPIDs.add(pid); }

		public String getStatusDisplay() { return mStatusDisplay; }
		public void setStatusDisplay(String statusDisplay) { mStatusDisplay = statusDisplay; }

		public String getModuleDisplay() { return mModuleDisplay; }
		public void setModuleDisplay(String moduleDisplay) { mModuleDisplay = moduleDisplay; }
		
		public boolean getIsRunningOnSelectedVehicle() { return mIsRunningOnSelectedVehicle; }
		public void setIsRunningOnSelectedVehicle(boolean isRunningOnSelectedVehicle) { mIsRunningOnSelectedVehicle = isRunningOnSelectedVehicle; }
		
		public ActivityLogEntry getSelectedActivityLogEntry() { return mSelectedEntry; }
		public void setSelectedActivityLogEntry(ActivityLogEntry activityLogEntry) { mSelectedEntry = activityLogEntry; }

		public void setSelectedDiagnosticsItem(DiagnosticsItem diagnosticsItem) { mSelectedItem = diagnosticsItem;}
		public DiagnosticsItem getSelectedDiagnosticsItem() { return mSelectedItem; }

		public ArrayList<TwoLevelTree<DiagnosticsItem>> getExpandableDiagnosticsItems() { return mExpandableDiagnosticsItems; }
		public ArrayList<DiagnosticsItem> getFlatDiagnosticsItems() { return mFlatDiagnosticsItems; }	
		/**
		 * Adds the item to both lists; the second add compiles because a DiagnosticsItem is itself
		 * a TwoLevelTree<DiagnosticsItem>.
		 */
		public void addItem(DiagnosticsItem item) 
		{ 
			mFlatDiagnosticsItems.add(item); 
			mExpandableDiagnosticsItems.add(item); 
		}
		/**
		 * The index must lie between 0 and the size of both lists, or add throws
		 * IndexOutOfBoundsException; keeping the lists parallel keeps one index valid for both.
		 */
		public void insertItem(int index, DiagnosticsItem item) 
		{ 
			mFlatDiagnosticsItems.add(index, item); 
			mExpandableDiagnosticsItems.add(index, item); 
		}
		/**
		 * Returns -1 when no entry is selected, so callers get an int without a null check.
		 */
		public int getSelectedActivityLogEntryId() { return mSelectedEntry != null ? mSelectedEntry.getId() : -1; }
		
		public boolean getIsManufacturerPermissionRequired() { return mIsManufacturerPermissionRequired; }
		public boolean getIsAbsPermissionRequired() { return mIsAbsPermissionRequired; }
		public boolean getIsCodeLookupAccess() { return mIsCodeLookupAccess; }
		public boolean getEraseIsAllowed() { return mEraseIsAllowed; }

		public void setIsCodeLookupAccess(boolean isCodeLookupAccess) { mIsCodeLookupAccess = isCodeLookupAccess; }
		public void setEraseIsAllowed(boolean isEraseAllowed) { mEraseIsAllowed = isEraseAllowed; }

		public void setIsManufacturerPermissionRequired(boolean isManufacturerPermissionRequired) { mIsManufacturerPermissionRequired = isManufacturerPermissionRequired; }
		public void setIsAbsPermissionRequired(boolean isAbsPermissionRequired) { mIsAbsPermissionRequired = isAbsPermissionRequired; }

		public boolean getIsSrsPermissionRequired() { return mIsSrsPermissionRequired; }
		public void setIsSrsPermissionRequired(boolean isSrsPermissionRequired) { mIsSrsPermissionRequired = isSrsPermissionRequired; }
		
		public String getSecondaryHeader() { return mSecondaryHeader; }
		public void setSecondaryHeader(String secondaryHeader) { mSecondaryHeader = secondaryHeader; }

		public boolean getCheckedForFreezeFrame() { return mCheckedForFreezeFrame; }
		public void setCheckedForFreezeFrame(boolean isCheckedForFreezeFrame) { mCheckedForFreezeFrame = isCheckedForFreezeFrame; }

		// Constructors
		public Data(VehicleProfileDataDomain profileState, DiagnosticsItem selectedItem, ActivityLogEntry selectedEntry)
		{
			// Populating members with data from VehicleProfile
			this.setSelectedVehicle(profileState.getData().getSelectedVehicle());
			// The vehicle and the DVDB lock state are copied from the profile Data at construction
			// time.
			this.setIsDVDBLocked(profileState.getData().getIsDVDBLocked());
			mIsRunningOnSelectedVehicle = false;
			mIsManufacturerPermissionRequired = false;
			mIsAbsPermissionRequired = false;
			mIsSrsPermissionRequired = false;
			mIsCodeLookupAccess = false;
			mEraseIsAllowed = false;
			mCheckedForFreezeFrame = false;

			mSelectedEntry = selectedEntry;
			mSelectedItem = selectedItem;
			
			// The display strings start empty rather than null; the secondary header is left null.
			mModuleDisplay = "";
			mStatusDisplay = "";
			mExpandableDiagnosticsItems = new ArrayList<TwoLevelTree<DiagnosticsItem>>(15);
			mFlatDiagnosticsItems = new ArrayList<DiagnosticsItem>(15);
			mPIDs = new ArrayList<DiagnosticsItemPID>(9);

		}

	}
}
