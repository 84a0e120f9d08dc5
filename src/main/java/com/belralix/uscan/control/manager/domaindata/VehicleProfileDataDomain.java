package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleNavigationState;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The root domain: the stored vehicles and the selected one (the last vehicle id in the
 * preferences). Changes asked for by callers are kept until the next doInBackground, which writes
 * them to the VehicleStore, reloads the garage, sets each vehicle's navigation permissions and
 * upgrade flag, and commits the selected vehicle's profile to LEO.
 */
public class VehicleProfileDataDomain extends KeyedDataDomain<VehicleProfileDataDomain.Data>
{
	public static final String KEY = "VehicleProfileDataDomain";

	public static class Data extends SelectedVehicleData
	{
		private List<Vehicle> mAvailableVehicles;
		private int mOEMCount;
		private int mCommonCount;
		private boolean mPromptUserForDelete;
		private List<BasicNameValuePair> mQuickSpecs;

		public List<Vehicle> getAvailableVehicles() { return mAvailableVehicles; }
		public void setAvailableVehicles(List<Vehicle> availableVehicles) { mAvailableVehicles = availableVehicles; }

		public int getOEMCount() { return mOEMCount; }
		public void setOEMCount(int oemCount) { mOEMCount = oemCount; }

		public int getCommonCount() { return mCommonCount; }
		public void setCommonCount(int commonCount) { mCommonCount = commonCount; }

		public boolean getPromptUserForDelete() { return mPromptUserForDelete; }
		public void setPromptUserForDelete(boolean promptUserForDelete) { mPromptUserForDelete = promptUserForDelete; }

		public List<BasicNameValuePair> getQuickSpecs() { return mQuickSpecs; }
		public void setQuickSpecs(List<BasicNameValuePair> quickSpecs) { mQuickSpecs = quickSpecs; }

		/**
		 * An empty VIN is never a duplicate. excludedVehicleId is the vehicle being edited; -1
		 * excludes nothing.
		 */
		public boolean doesThisVinExistOnAnotherVehicle(String vin, int excludedVehicleId)
		{
			if (vin == null || vin.length() == 0)
			{
				return false;
			}
			for (Vehicle v : mAvailableVehicles)
			{
				if (v.getId() != excludedVehicleId && vin.equalsIgnoreCase(v.getDataBlock().getVIN()))
				{
					return true;
				}
			}
			return false;
		}

		public Data()
		{
			mAvailableVehicles = new ArrayList<Vehicle>();
			mQuickSpecs = new ArrayList<BasicNameValuePair>();
		}
	}

	/**
	 * Guards the requests handed from callers to the background refresh.
	 */
	private ReentrantLock mLock = new ReentrantLock();
	private List<Vehicle> mVehiclesToAdd = new ArrayList<Vehicle>();
	private List<Vehicle> mVehiclesToUpdate = new ArrayList<Vehicle>();
	private List<Vehicle> mVehiclesToRemove = new ArrayList<Vehicle>();
	private Vehicle mVehicleToSelect;
	private boolean mPromptUserForDelete;
	/**
	 * The navigation state is not stored with the vehicle, so it is kept here by vehicle id and
	 * handed to each reloaded copy. Used only by doInBackground.
	 */
	private Map<Integer, VehicleNavigationState> mNavigationStates = new HashMap<Integer, VehicleNavigationState>();

	public VehicleProfileDataDomain()
	{
		addSubDomain(new ServicePlanSubDomain());
		addSubDomain(new GarageDataSubDomain());
	}

	/**
	 * Stores the vehicle and selects it.
	 */
	public void addVehicle(Vehicle vehicle)
	{
		mLock.lock();
		mVehiclesToAdd.add(vehicle);
		mLock.unlock();
		DomainDataManager.initiateSafeRefresh(getKey());
	}

	public void removeVehicle(Vehicle vehicle)
	{
		mLock.lock();
		mVehiclesToRemove.add(vehicle);
		mLock.unlock();
		DomainDataManager.initiateSafeRefresh(getKey());
	}

	public void setSelected(Vehicle vehicle)
	{
		mLock.lock();
		mVehicleToSelect = vehicle;
		mLock.unlock();
		DomainDataManager.initiateSafeRefresh(getKey());
	}

	/**
	 * Selects the vehicle, and the next Data asks the user to confirm its removal.
	 */
	public void setSelectedForDeletion(Vehicle vehicle)
	{
		mLock.lock();
		mVehicleToSelect = vehicle;
		mPromptUserForDelete = true;
		mLock.unlock();
		DomainDataManager.initiateSafeRefresh(getKey());
	}

	/**
	 * Saves the vehicle at once, then refreshes.
	 */
	public void updateSelectedVehicleSynchronously(Context context, Vehicle vehicle)
	{
		VehicleStore.getVehicleStore(context).updateVehicle(vehicle);
		DomainDataManager.initiateSafeRefresh(getKey());
	}

	/**
	 * Saves the vehicle on the next refresh; the selection stays as it is.
	 */
	public void updateVehicleButDoNotSelect(Vehicle vehicle)
	{
		mLock.lock();
		mVehiclesToUpdate.add(vehicle);
		mLock.unlock();
		DomainDataManager.initiateSafeRefresh(getKey());
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

	@Override
	public void doInBackground(Context context)
	{
		VehicleStore vehicleStore = VehicleStore.getVehicleStore(context);
		SharedPreferencesStore prefsStore = SharedPreferencesStore.getStore(context);

		mLock.lock();
		List<Vehicle> toAdd = mVehiclesToAdd;
		List<Vehicle> toUpdate = mVehiclesToUpdate;
		List<Vehicle> toRemove = mVehiclesToRemove;
		Vehicle toSelect = mVehicleToSelect;
		boolean promptUserForDelete = mPromptUserForDelete;
		mVehiclesToAdd = new ArrayList<Vehicle>();
		mVehiclesToUpdate = new ArrayList<Vehicle>();
		mVehiclesToRemove = new ArrayList<Vehicle>();
		mVehicleToSelect = null;
		mPromptUserForDelete = false;
		mLock.unlock();

		for (Vehicle v : toUpdate)
		{
			vehicleStore.updateVehicle(v);
		}
		for (Vehicle v : toAdd)
		{
			if (vehicleStore.createVehicle(v))
			{
				toSelect = v;
			}
		}
		for (Vehicle v : toRemove)
		{
			if (vehicleStore.deleteVehicle(v))
			{
				mNavigationStates.remove(v.getId());
				VehicleIdentificationManager.getManager(context).validateConnectedVehicleAfterRemoval(v, true);
			}
		}
		if (toSelect != null)
		{
			prefsStore.setLastVehicleId(toSelect.getId());
		}

		Data data = new Data();
		data.setPromptUserForDelete(promptUserForDelete);
		List<Vehicle> vehicles = vehicleStore.getAllVehicles();
		if (vehicles == null)
		{
			mData = data;
			setResultState(false);
			return;
		}
		data.setAvailableVehicles(vehicles);

		Resources res = context.getResources();
		ProductCatalog catalog = ProductManager.getManager(context).getProductCatalog();
		int lastVehicleId = prefsStore.getLastVehicleId();
		Vehicle selected = null;
		for (Vehicle v : vehicles)
		{
			VehicleNavigationState state = mNavigationStates.get(v.getId());
			if (state == null)
			{
				v.initializeNavigationState(res);
				mNavigationStates.put(v.getId(), v.getNavigationState());
			}
			else
			{
				v.setNavigationState(state);
			}
			v.getNavigationState().setNavigationPermissions(getNavigationPermissions(catalog, v));
			// The modules are discovered (the upgrade) for a vehicle until they have been read.
			v.setIsUpgradeRequired(!v.getModulesHaveBeenRead());
			v.refreshLastScannedDisplays(res);
			if (v.getId() == lastVehicleId)
			{
				selected = v;
			}
		}
		// With the last vehicle gone, the first one is selected.
		if (selected == null && vehicles.size() > 0)
		{
			selected = vehicles.get(0);
		}
		prefsStore.setLastVehicleId(selected != null ? selected.getId() : -1);
		data.setSelectedVehicle(selected);

		if (selected != null)
		{
			setCodeCounts(context, data, selected.getLastLogQuickCheckLogEntry());
			for (VehicleAttribute attribute : selected.getAttributes())
			{
				data.getQuickSpecs().add(new BasicNameValuePair(attribute.getTitle(), attribute.getValue()));
			}
			DomainDataManager.getDomainDataManager(context).safeCommitDVDBProfile(context, data);
		}

		mData = data;
		// A true result always has a selected vehicle; an empty garage gives false.
		setResultState(selected != null);
	}

	/**
	 * The common (generic) and OEM code counts are the count attributes of the last quick check. A
	 * quick check still scanning has no item (nor counts) yet.
	 */
	private void setCodeCounts(Context context, Data data, ActivityLogEntry quickCheckEntry)
	{
		if (quickCheckEntry == null || quickCheckEntry.getDiagnosticsItem() == null)
		{
			return;
		}
		for (DiagnosticsItemAttribute attribute : DiagnosticsItemStore.getDiagnosticsItemStore(context).getAttributes(quickCheckEntry.getDiagnosticsItem()))
		{
			String key = attribute.getDiagnosticsItemCategory().getId();
			if (attribute.getValue() == null)
			{
				continue;
			}
			if (DiagnosticsItemStore.ATTR_KEY_GENERICCOUNT.equals(key))
			{
				data.setCommonCount(Integer.parseInt(attribute.getValue()));
			}
			else if (DiagnosticsItemStore.ATTR_KEY_OEMCOUNT.equals(key))
			{
				data.setOEMCount(Integer.parseInt(attribute.getValue()));
			}
		}
	}

	/**
	 * Permission codes are the product categories (0 ABS, 1 SRS, 2 manufacturer, 3 code connect).
	 * A category is allowed when its licence is a base feature, when the user owns all of it, or
	 * when an owned product of it is for this vehicle's permanent id.
	 */
	private LinkedList<Integer> getNavigationPermissions(ProductCatalog catalog, Vehicle vehicle)
	{
		LinkedList<Integer> permissions = new LinkedList<Integer>();
		int permanentVehicleId = vehicle.getDataBlock().getPermanentVehicleID();
		for (AppConstants.PRODUCT_LICENSE license : AppConstants.PRODUCT_LICENSE.values())
		{
			int category = license.getiProductID();
			boolean allowed = license.getLicense() == AppConstants.LICENSE.BASE_FEATURE
					|| catalog.doesUserOwnCategoryCompletely(category);
			if (!allowed)
			{
				for (ProductCatalog.ProductRecordDescription description : catalog.getOwnedSpecificProductsInCategory(category))
				{
					if (description.record.containsMatchingVehicleID(permanentVehicleId))
					{
						allowed = true;
						break;
					}
				}
			}
			if (allowed)
			{
				permissions.add(category);
			}
		}
		return permissions;
	}
}
