/*
 * Builds the activity log list for the vehicle currently selected in the vehicle profile domain.
 * doInBackground checks the profile domain's result state, loads that vehicle's log entries from
 * the store, then decorates each entry with a display date, module code indices and, when a
 * license is missing, a masking description. Each failure path still stores a fresh empty Data
 * built from the profile domain, so mData is set whenever doInBackground completes.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.VehicleNavigationState;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogDataDomain extends KeyedDataDomain<ActivityLogDataDomain.Data> {

	/***************************************/
	/* Declarations */
	/***************************************/
	public static final String KEY = "ActivityLogDataDomain";

	/**
	 * Key getter.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * doInBackground Implementation. {@inheritDoc}
	 */
	@Override
	public void doInBackground(Context context) {
		DomainDataManager manager = DomainDataManager.getDomainDataManager(context);
		VehicleProfileDataDomain profileDataDomain = (VehicleProfileDataDomain) manager.getDataDomain("VehicleProfileDataDomain");
		
		// Without a successful profile result no entries are loaded; the else branch stores an
		// empty Data and reports false.
		if(profileDataDomain.getResultState())
		{
			Resources resources = context.getResources();
			Vehicle selectedVehicle = profileDataDomain.getData().getSelectedVehicle();
			
			try
			{
				if (selectedVehicle != null)
				{
					VehicleNavigationState vehicleNavigationState = selectedVehicle.getNavigationState();
					// Permission 0 unlocks ABS results, permission 1 unlocks SRS results
					boolean orport = vehicleNavigationState.doesVehicleHaveThisNavigationPermission(0);
					boolean airbag = vehicleNavigationState.doesVehicleHaveThisNavigationPermission(1);
	
					// Retrieving all ActivityLogEntries
					Data data = new Data(profileDataDomain);
					// Replaces the empty list from the Data constructor with the store's list,
					// which the loop below changes in place.
					data.setActivityLogEntries(ActivityLogStore.getActivityLogStore(context).getEntriesByVehicle(profileDataDomain.getData().getSelectedVehicle(), false));
					
					// Compute the lastScannedDisplay Date
					for (ActivityLogEntry entry : data.getActivityLogEntries()) 
					{
						entry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(resources,entry.getEndDate()));
						DiagnosticsModule module = entry.getDiagnosticsItem().getModule();
						// Only READCODES entries get read and erase indices. They are copied from
						// the first vehicle module cross-reference whose module id matches the
						// entry's module; if none match, the module is left as loaded.
						if (entry.getProcess().getId().equals("READCODES"))
						{
							for (VehicleModuleXRef xref : selectedVehicle.getModules()) 
							{
								String moduleID = xref.getModule().getId();
								if (moduleID.equals(entry.getDiagnosticsItem().getModule().getId()))
								{
									module.setVehicleCodeIndices(xref.getReadIndex(), xref.getEraseIndex());
									break;
								}
							}
						}
						
						
						// Masking replaces the description. When both permissions are missing and
						// the entry has both kinds of licensed codes, the SRS text wins because it
						// is set last.
						if (!orport && entry.getHasABSLicensedCodesInResults())
						{
							entry.setDescription(resources.getString(R.string.SID_MSG_ABS_ACTIVITY_LOG_MASK));
						}

						if (!airbag && entry.getHasSRSLicensedCodesInResults())
						{
							entry.setDescription(resources.getString(R.string.SID_MSG_SRS_ACTIVITY_LOG_MASK));
						}
						
					}
					
					// Setting results					
					mData = data;
					// mData is assigned only after every entry has been decorated.
					this.setResultState(true);
				}
				else
				{
					this.setResultState(false);
					mData = new Data(profileDataDomain);
				}
			}
			catch (Exception e)
			{
				// Any exception while loading or decorating discards the partly built Data and
				// reports false.
				this.setResultState(false);
				mData = new Data(profileDataDomain);
			}
		}
		else
		{
			this.setResultState(false);
			mData = new Data(profileDataDomain);
		}
	}


	/***************************************/
	/* Internal Data Class */
	/***************************************/

	/**
	 * Data implementation class for this DataDomain. Contains data that will be
	 * used to popluate the UI screen.
	 * 
	 */
	public static class Data extends SelectedVehicleData
	{

		/***************************************************/
		/* Declarations */
		/***************************************************/
		private List<ActivityLogEntry> mActivityLogEntries;

		/***************************************************/
		/* Getter, Setter and Management Methods */
		/***************************************************/
		public List<ActivityLogEntry> getActivityLogEntries() {
			return mActivityLogEntries;
		}

		public void setActivityLogEntries(List<ActivityLogEntry> activityLogEntries) {
			mActivityLogEntries = activityLogEntries;
		}
		/**
		 * Adds to whatever list was set last, which after a successful doInBackground is the
		 * store's list rather than the constructor's ArrayList.
		 */
		public void addActivityLogEntries(ActivityLogEntry entry) {
			mActivityLogEntries.add(entry);
		}

		/**
		 * Constructor for ActivityLogDataDomain Data.
		 * 
		 * @param profileState
		 *            the vehicle profile domain supplying the selected vehicle
		 */
		public Data(VehicleProfileDataDomain profileState) {
			// Populating members with data from VehicleProfile
			this.setSelectedVehicle(profileState.getData().getSelectedVehicle());
			this.setIsDVDBLocked(profileState.getData().getIsDVDBLocked());
			
			// Starts empty so a Data stored on a failure path still has a non-null list to
			// iterate.
			mActivityLogEntries = new ArrayList<ActivityLogEntry>();
		}
	}

}
