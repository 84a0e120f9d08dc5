/*
 * Keeps a searchable copy of the vehicle profile's vehicle list as a sub domain. search stores a
 * filter in the current Data under a lock and asks the manager to refresh this sub domain.
 * doInBackground rebuilds Data from the profile domain, carries the filter over and fills the
 * filtered list by prefix match on nickname, make or model.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class GarageDataSubDomain extends KeyedDataSubDomain<GarageDataSubDomain.Data>
{
	/**************************************/
	/* Static Data */
	/**************************************/
	public static final String KEY = "GarageDataDomain";

	/**************************************/
	/* Data Members */
	/**************************************/
	private ReentrantLock mLock = new ReentrantLock();
	
	
	/**************************************/
	/* Access Methods */
	/**************************************/	
	public void search(String description)
	{
		// Needs a Data from an earlier doInBackground, because the filter is written into the
		// existing Data and the refresh reads it back from there.
		mLock.lock();
		Data d = mData;
		d.setSearchFilter(description);
		mLock.unlock();
		// Identifies this sub domain to the manager by its parent's key and its own key.
		DomainDataManager.initiateSubDomainRefresh(this.getParent().getKey(), this.getKey(), false);
	}
	
	/**
	 * Key getter.
	 * {@inheritDoc}
	 */
	@Override
	public String getKey()
	{
		return KEY;
	}

	/**
	 * doInBackground Implementation.
	 * {@inheritDoc}
	 */
	@Override
	public void doInBackground(Context context)
	{
		mLock.lock();
		// Defaults to empty, so the first run lists every available vehicle.
		String currentFilter = "";
		
		if (mData != null)
		{
			currentFilter = mData.getSearchFilter();
		}
		mLock.unlock();
		
		DomainDataManager ddm = DomainDataManager.getDomainDataManager(context);
		VehicleProfileDataDomain vehicleProfile = (VehicleProfileDataDomain)ddm.getDataDomain("VehicleProfileDataDomain");
		
		// On failure mData and its filter are left unchanged.
		if (vehicleProfile.getResultState())
		{
			Data data = new Data(vehicleProfile);
			data.setSearchFilter(currentFilter);
			
			data.setFilteredVehicles(searchVehicles(data.getAvailableVehicles(), data.getSearchFilter()));

								
			mData = data;
			this.setResultState(true);
		}
		else
		{
			this.setResultState(false);
		}
	}

	/**
	 * For a null or empty filter this returns allVehicles itself, not a copy. Matching lowercases
	 * only the vehicle fields, so for example filter "for" matches make "Ford" while "For" matches
	 * nothing. Each vehicle is added at most once, in list order.
	 */
	private List<Vehicle> searchVehicles(List<Vehicle> allVehicles, String filter)
	{
		List<Vehicle> result;
		
		if (filter == null || filter.length() == 0)
		{
			result = allVehicles;
		}
		else
		{
			result = new ArrayList<Vehicle>(8);
			for (Vehicle v : allVehicles)
			{
				boolean isFound = false;
				String nickName = v.getNickName();
				String make = v.getMake();
				String model = v.getModel();
				
				if (nickName != null && nickName.toLowerCase().startsWith(filter))
				{
					isFound = true;
				}
				else if (make != null && make.toLowerCase().startsWith(filter))
				{
					isFound = true;
				}
				else if (model != null && model.toLowerCase().startsWith(filter))
				{
					isFound = true;
				}

				if (isFound)
				{
					result.add(v);
				}
			}
		}
		return result;
	}


	
	/**************************************/
	/* Internal Data */
	/**************************************/

	public static class Data extends VehicleProfileDataDomain.Data
	{
		private List<Vehicle> mFilteredVehicles;
		private String mSearchFilter;
		
		public List<Vehicle> getFilteredVehicles() { return mFilteredVehicles; }
		public void setFilteredVehicles(List<Vehicle> filteredVehicles) { mFilteredVehicles = filteredVehicles; }

		public String getSearchFilter() { return mSearchFilter; }
		public void setSearchFilter(String searchFilter) { mSearchFilter = searchFilter; }

		/**
		 * Copies the profile's vehicle list, selection and two counts. The filter and the filtered
		 * list start empty until doInBackground sets them.
		 */
		public Data(VehicleProfileDataDomain profileState)
		{
			VehicleProfileDataDomain.Data sourceData = profileState.getData();
			this.setAvailableVehicles(sourceData.getAvailableVehicles());
			this.setSelectedVehicle(sourceData.getSelectedVehicle());
			this.setOEMCount(sourceData.getOEMCount());
			this.setCommonCount(sourceData.getCommonCount());
			
			mSearchFilter = "";
			mFilteredVehicles = new ArrayList<Vehicle>();
		}
	}
}
