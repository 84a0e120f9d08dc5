package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.FirmwareInformationProvider;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.uscan.model.WhiteListSerialNumber;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo.FirmwareUpgradeFileType;
import com.belralix.vcicomm.entities.UScanDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Connection to the database
 */
public class DeviceStore
{

	/**
	 * Lazily created in getDeviceStore. Every caller shares this instance and its DAOs.
	 */
	private static DeviceStore oSingleton;
	
	public interface FirmwareUpgradeFileDao extends Dao<FirmwareUpgradeFile, Integer>
	{
		public FirmwareUpgradeFile getActiveFile(FirmwareUpgradeFileType fileType, String deviceSerialNumber)
			throws SQLException;

		public int saveFile(FirmwareUpgradeFileType fileType, String deviceSerialNumber, byte[] fileContents)
			throws SQLException;

		public int activatePendingFiles(FirmwareVersionUpdate currentDeviceVersions,
			FirmwareInformationProvider firmwareInformationProvider) throws SQLException;
	};

	private UScanOrmLiteDatabaseHelper databaseHelper = null;
	private Dao<UScanDevice, String> deviceDao = null;
	private Dao<WhiteListSerialNumber, String> whiteListDao = null;
	private FirmwareUpgradeFileDaoImpl firmwareUpgradeDao = null;

	/**
	 * @return DeviceStore singleton
	 */
	public static synchronized DeviceStore getDeviceStore(Context context)
	{
		if (oSingleton == null)
		{
			// The application context is kept because the singleton outlives any single caller's
			// context.
			oSingleton = new DeviceStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	/**
	 * Open DeviceStore
	 * @param context
	 */
	private DeviceStore(Context context)
	{
		this.openConnection(context);
	}

	/**
	 * Open the data Store
	 * 
	 * @param context
	 */
	public void openConnection(Context context)
	{
		// Only open when not already open
		if (this.databaseHelper == null || !this.databaseHelper.isOpen())
		{
			this.databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);

			// get our dao
			try
			{
				this.deviceDao = this.databaseHelper.getDao(UScanDevice.class);
				this.whiteListDao = this.databaseHelper.getDao(WhiteListSerialNumber.class);
				// The cast needs the helper to return a FirmwareUpgradeFileDaoImpl for
				// FirmwareUpgradeFile. Any other DAO type fails here with ClassCastException.
				this.firmwareUpgradeDao = (FirmwareUpgradeFileDaoImpl) this.databaseHelper.getDao(FirmwareUpgradeFile.class);
			}
			catch (SQLException exception)
			{
				// Wrapped as unchecked so the constructor and getDeviceStore need not declare
				// SQLException. A store that cannot get its DAOs cannot be created.
				throw new RuntimeException(exception);
			}
		}
	}

	// CRUD for UScanDevice

	/**
	 * Create the UScanDevice object in the database.
	 * 
	 * @param device
	 * @return true if successful
	 */
	public boolean createDevice(UScanDevice device)
	{
		boolean creationSuccessful = true;
		try
		{
			this.deviceDao.create(device);
		}
		catch (SQLException exception)
		{
			// Every SQLException maps to false and the cause is dropped.
			creationSuccessful = false;
		}
		return creationSuccessful;
	}

	/**
	 * Get all Supported devices
	 * @return Supported devices as a list
	 */
	public List<UScanDevice> getAllDevices()
	{
		
		List<UScanDevice> data = null;

		try
		{
			data = this.deviceDao.queryForAll();
			
			// Brand filtering uses the globally selected brand, so the same table gives different
			// lists per brand.
			if(AppConstants.SELECTEDBRAND==Brand.WELVAVAN)
			{
				List<UScanDevice> oData = new ArrayList<UScanDevice>();
				for (Iterator<UScanDevice> iterator = data.iterator(); iterator.hasNext();)
				{
					UScanDevice oUH = (UScanDevice) iterator.next();
					// Rows with brand -1 are kept for every filtered brand.
					if (oUH.brand == AppConstants.SELECTEDBRAND.getiBrandId()||oUH.brand == -1)
					{
						oData.add(oUH);
					}
				}
				// Only the raw query result is cleared. The caller gets the freshly built list.
				data.clear();
				return oData;
			}
			else if(AppConstants.SELECTEDBRAND==Brand.USCAN||AppConstants.SELECTEDBRAND==Brand.BOSCH)
			{
				List<UScanDevice> oData = new ArrayList<UScanDevice>();
				for (Iterator<UScanDevice> iterator = data.iterator(); iterator.hasNext();)
				{
					UScanDevice oUH = (UScanDevice) iterator.next();
					// Devices of the selected brand plus a fixed set of other brand ids
					if (oUH.brand == AppConstants.SELECTEDBRAND.getiBrandId()
							||oUH.brand == 6
							||oUH.brand == 12
							||oUH.brand == 13
							||oUH.brand == 14
							||oUH.brand == 18
							||oUH.brand == -1
							||oUH.brand == 17)
					{
						oData.add(oUH);
					}
				}
				data.clear();
				return oData;
			}
			else if(AppConstants.SELECTEDBRAND==Brand.ALLSTATE)
			{
				// Keeps every row, but still returns a new list rather than the query result.
				List<UScanDevice> oData = new ArrayList<UScanDevice>();
				for (Iterator<UScanDevice> iterator = data.iterator(); iterator.hasNext();)
				{
					UScanDevice oUH = (UScanDevice) iterator.next();
					oData.add(oUH);
				}
				data.clear();
				return oData;
			}
			else
			{
				// Any other brand gets the query result unfiltered.
				return data;
			}
		}
		catch (SQLException exception)
		{
		}

		// Reached only when queryForAll threw, so the result is null, not an empty list.
		return data;
	}

	/**
	 * Get a particular device from db based on address
	 * @param address
	 * @return Device found
	 */
	public UScanDevice getDeviceByAddress(String address)
	{
		UScanDevice device = null;
		try
		{
			// Null both when no row has this address and when the query fails.
			device = this.deviceDao.queryForId(address);
		}
		catch (SQLException exception)
		{
		}
		return device;
	}

	/**
	 * Update a particular device with device information.
	 * @param device
	 * @return true if updated successfully
	 */
	public boolean updateDevice(UScanDevice device)
	{
		boolean updatedSuccessful = true;

		try
		{
			this.deviceDao.update(device);
		}
		catch (SQLException exception)
		{
			updatedSuccessful = false;
		}

		return updatedSuccessful;
	}

	/**
	 * Delete a particular device in the db based on the device information.
	 * 
	 * @param device
	 * @return true if deleted otherwise false.
	 */
	public boolean deleteDevice(UScanDevice device)
	{
		boolean deletedSuccessfully = false;
		try
		{
			// True only when exactly one row was removed. Zero rows and errors both give false.
			if (this.deviceDao.delete(device) == 1)
			{
				deletedSuccessfully = true;
			}

		}
		catch (SQLException exception)
		{
		}
		return deletedSuccessfully;
	}

	/**
	 * Delete all devices in the database.
	 */
	public void deleteAllDevice()
	{
		this.databaseHelper.clearTableForClass(UScanDevice.class);
	}

	/**
	 * @return true if database opened, otherwise false.
	 */
	public boolean isOpen()
	{
		return this.databaseHelper.isOpen();
	}

	// CRUD for White List

	/**
	 * Reset the white list with the default values from the resources.
	 */
	public void initializeWhiteList(Context context)
	{
		this.replaceWhiteList(context.getResources().getStringArray(
			R.array.webclient_default_getWhiteListedVcis_whiteList));
	}

	/**
	 * Replace the white list with the given serial numbers
	 */
	public boolean replaceWhiteList(String[] whiteList)
	{
		// The table is cleared before inserting. A failure leaves the list partly filled, and a
		// null array leaves it empty but still returns true.
		this.databaseHelper.clearTableForClass(WhiteListSerialNumber.class);
		boolean saveSuccessfully = true;

		if (whiteList != null)
		{
			// Duplicates are dropped so the same serial number is never inserted twice. Insertion
			// order is not kept.
			Set<String> serialNumberSet = new HashSet<String>(Arrays.asList(whiteList));
			for (String serialNumber : serialNumberSet)
			{
				try
				{
					int result = this.whiteListDao.create(new WhiteListSerialNumber(serialNumber));
					if (result != 1)
					{
						saveSuccessfully = false;
					}
				}
				catch (SQLException exception)
				{
					saveSuccessfully = false;
				}

				// Stops at the first failure. Rows already inserted stay in the table.
				if (!saveSuccessfully)
				{
					break;
				}
			}
		}

		return saveSuccessfully;
	}

	/**
	 * @return List of all White list serial numbers saved in db. 
	 */
	public List<WhiteListSerialNumber> getAllWhiteListedSerialNumbers()
	{
		List<WhiteListSerialNumber> data = null;
		try
		{
			data = this.whiteListDao.queryForAll();
		}
		catch (SQLException exception)
		{
		}
		// Null on a query error, unlike an empty list, which means no serial numbers are stored.
		return data;
	}

	// Firmware Upgrade File methods

	public FirmwareUpgradeFile getActiveFile(FirmwareUpgradeFileType fileType, String deviceSerialNumber)
	{
		FirmwareUpgradeFile file = null;

		try
		{
			// Any exception, not just SQLException, gives null, the same result as no active file.
			file = this.firmwareUpgradeDao.getActiveFile(fileType, deviceSerialNumber);
		}
		catch (Exception ex)
		{
		}

		return file;
	}

	public boolean saveFile(FirmwareUpgradeFileType fileType, String deviceSerialNumber, byte[] fileContent)
	{
		boolean retVal = false;

		try
		{
			int rowsAffected = this.firmwareUpgradeDao.saveFile(fileType, deviceSerialNumber, fileContent);
			// True when at least one row changed. Zero rows and exceptions both give false.
			if (rowsAffected > 0)
			{
				retVal = true;
			}
		}
		catch (Exception ex)
		{
		}

		return retVal;
	}

	public boolean activatePendingFiles(FirmwareVersionUpdate curentlyInstalledFilesInfo,
		FirmwareInformationProvider firmwareInformationProvider)
	{
		boolean retVal = false;

		try
		{
			int rowsAffected = this.firmwareUpgradeDao.activatePendingFiles(curentlyInstalledFilesInfo,
				firmwareInformationProvider);
			// False both when nothing was pending and when activation failed.
			if (rowsAffected > 0)
			{
				retVal = true;
			}
		}
		catch (Exception ex)
		{
		}

		return retVal;
	}
}
