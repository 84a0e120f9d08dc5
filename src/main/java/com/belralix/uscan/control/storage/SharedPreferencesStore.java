/*
 * Keeps app settings as key/value pairs in one private SharedPreferences file, reached through a
 * single process-wide instance from getStore. Each setter writes its keys with commit, so the
 * values are on disk before the setter returns. Getters fall back to a sentinel default (-1, 0,
 * false or null) when a key was never written. The firmware keys are written together by
 * setLatestFirmwareVersionInformation and read back as one FirmwareUpdateInfo by
 * getAvailableFirmwareUpdateInfo, which takes the presence of the major key as the sign that any
 * were stored.
 */
package com.belralix.uscan.control.storage;

import java.util.ArrayList;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.uscan.control.interfaces.FirmwareInformationProvider;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

/**
 * The app-wide persisted settings, kept in one SharedPreferences file.
 */
public class SharedPreferencesStore implements FirmwareInformationProvider {

	/**
	 * Values are found only by these exact strings, so renaming the file name or any key below
	 * leaves earlier stored values unread and the getters return their defaults.
	 */
	private static final String PREFS_NAME = "uscan_preferences";
	private static final String KEY_EXECUTING_LOG_ENTRY_ID = "executingActivityLogEntryId";
	private static final String KEY_INSTALL_ID = "applicationInstallId";
	private static final String KEY_SYSTEM_OF_UNITS = "systemOfUnits";
	private static final String KEY_LAST_DEVICE_ADDRESS = "lastDeviceAddress";
	private static final String KEY_ACTIVE_DEVICE_SERIAL = "activeDeviceSerialNumber";
	private static final String KEY_ACTIVE_DEVICE_BRAND = "activeDeviceBrand";
	private static final String KEY_LAST_VEHICLE_ID = "lastVehicleId";
	private static final String KEY_DONGLE_CONNECTED = "dongleConnected";
	private static final String KEY_EULA_ACCEPTED = "eulaAccepted";
	private static final String KEY_MOTOR_ACCEPTED = "motorAccepted";
	private static final String KEY_LAST_APP_VERSION = "lastApplicationVersion";
	private static final String KEY_FIRMWARE_STORE_UPGRADE = "firmwareStoreUpgradeRequired";
	private static final String KEY_PRODUCT_USER_ID = "productUserId";
	private static final String KEY_MANIFEST = "serviceManifest";
	private static final String KEY_MANIFEST_REFRESH_DATE = "serviceManifestRefreshDate";
	private static final String KEY_MANIFEST_APP_VERSION = "serviceManifestAppVersion";
	private static final String KEY_CUSTOM_LIST_CHECK = "customListCheck";
	private static final String KEY_FIRMWARE_MAJOR = "firmwareMajor";
	private static final String KEY_FIRMWARE_MINOR = "firmwareMinor";
	private static final String KEY_FIRMWARE_RAM_FILE = "firmwareRamHexFile";
	private static final String KEY_FIRMWARE_ROM_FILE = "firmwareRomHexFile";
	private static final String KEY_FIRMWARE_LOCATION = "firmwareLocation";

	/**
	 * Created on the first getStore call and kept for the life of the process.
	 */
	private static SharedPreferencesStore oSingleton = null;

	private final Context mContext;
	private final SharedPreferences mPrefs;

	/**
	 * Private so that every caller goes through getStore and shares one SharedPreferences handle.
	 */
	private SharedPreferencesStore(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesStore getStore(Context context) {
		if (oSingleton == null) {
			// The application context is kept rather than the caller's, because this instance
			// outlives any Activity that first asks for it; later callers' contexts are ignored.
			oSingleton = new SharedPreferencesStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	/** -1 = no activity-log entry running. */
	public int getExecutingActivityLogEntryId() {
		return mPrefs.getInt(KEY_EXECUTING_LOG_ENTRY_ID, -1);
	}

	public void setExecutingActivityLogEntryId(int id) {
		// commit writes to disk on the calling thread before returning, so this and every other
		// setter can block briefly.
		mPrefs.edit().putInt(KEY_EXECUTING_LOG_ENTRY_ID, id).commit();
	}

	/** Made on first use and kept for the life of the install. */
	public synchronized String getApplicationInstallId() {
		// The method is synchronized so that two first callers cannot each generate a different
		// UUID and overwrite each other's stored id.
		String id = mPrefs.getString(KEY_INSTALL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			mPrefs.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		return id;
	}

	public LeoConversionUnits getSystemOfUnits() {
		// With nothing stored, the ENGLISH units type is used as the default and then mapped back
		// to a LeoConversionUnits.
		return LeoConversionUnits.get(mPrefs.getInt(KEY_SYSTEM_OF_UNITS, LeoConversionUnits.ENGLISH.getUnitsType()));
	}

	public void setSystemOfUnits(LeoConversionUnits units) {
		mPrefs.edit().putInt(KEY_SYSTEM_OF_UNITS, units.getUnitsType()).commit();
	}

	/** null = no device remembered. */
	public String getLastDeviceAddress() {
		return mPrefs.getString(KEY_LAST_DEVICE_ADDRESS, null);
	}

	public void setLastDeviceAddress(String address) {
		mPrefs.edit().putString(KEY_LAST_DEVICE_ADDRESS, address).commit();
	}

	public String getActiveDeviceSerialNumber() {
		return mPrefs.getString(KEY_ACTIVE_DEVICE_SERIAL, null);
	}

	public void setActiveDeviceSerialNumber(String serialNumber) {
		mPrefs.edit().putString(KEY_ACTIVE_DEVICE_SERIAL, serialNumber).commit();
	}

	/** -1 = unbranded / unknown. */
	public int getActiveDeviceBrand() {
		return mPrefs.getInt(KEY_ACTIVE_DEVICE_BRAND, -1);
	}

	public void setActiveDeviceBrand(int brand) {
		mPrefs.edit().putInt(KEY_ACTIVE_DEVICE_BRAND, brand).commit();
	}

	/** -1 = no vehicle. */
	public int getLastVehicleId() {
		return mPrefs.getInt(KEY_LAST_VEHICLE_ID, -1);
	}

	public void setLastVehicleId(int vehicleId) {
		mPrefs.edit().putInt(KEY_LAST_VEHICLE_ID, vehicleId).commit();
	}

	public boolean isVehicleIdValid(int vehicleId) {
		// Matches the -1 default of getLastVehicleId, so an unset preference reads as invalid; any
		// other number, 0 included, passes.
		return vehicleId != -1;
	}

	public boolean getDongleConnected() {
		return mPrefs.getBoolean(KEY_DONGLE_CONNECTED, false);
	}

	public void setDongleConnected(boolean connected) {
		mPrefs.edit().putBoolean(KEY_DONGLE_CONNECTED, connected).commit();
	}

	public boolean getEulaAccepted() {
		return mPrefs.getBoolean(KEY_EULA_ACCEPTED, false);
	}

	public void setEulaAccepted(boolean accepted) {
		mPrefs.edit().putBoolean(KEY_EULA_ACCEPTED, accepted).commit();
	}

	public boolean getMotorAccepted() {
		return mPrefs.getBoolean(KEY_MOTOR_ACCEPTED, false);
	}

	public void setMotorAccepted(boolean accepted) {
		mPrefs.edit().putBoolean(KEY_MOTOR_ACCEPTED, accepted).commit();
	}

	/** 0 = never stored. */
	public int getLastApplicationVersion() {
		return mPrefs.getInt(KEY_LAST_APP_VERSION, 0);
	}

	public void setLastApplicationVersion(int versionCode) {
		mPrefs.edit().putInt(KEY_LAST_APP_VERSION, versionCode).commit();
	}

	/** The installed package's versionCode. */
	public int getCurrentApplicationVersion() {
		try {
			// The package lookup uses this app's own package name.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 0, the same value getLastApplicationVersion gives when nothing was
			// stored.
			return 0;
		}
	}

	public void setIsFirmwareStoreUpgradeRequired(boolean required) {
		mPrefs.edit().putBoolean(KEY_FIRMWARE_STORE_UPGRADE, required).commit();
	}

	public String getProductUserId() {
		return mPrefs.getString(KEY_PRODUCT_USER_ID, null);
	}

	public void setProductUserId(String userId) {
		mPrefs.edit().putString(KEY_PRODUCT_USER_ID, userId).commit();
	}

	/** -1 = none, otherwise GMT millis. */
	public long getServiceManifestRefreshDate() {
		return mPrefs.getLong(KEY_MANIFEST_REFRESH_DATE, -1);
	}

	public String getServiceManifest() {
		return mPrefs.getString(KEY_MANIFEST, null);
	}

	public String getServiceManifestAppVersion() {
		return mPrefs.getString(KEY_MANIFEST_APP_VERSION, null);
	}

	/** Saves the manifest with its refresh date and the app versionName it was fetched by. */
	public void setServiceManifest(String json, long expireOn) {
		// Stays null when the package lookup fails.
		String version = null;
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// All three keys go in one commit, so the manifest, its date and its version are saved
		// together. A null version is stored as a removal of the key, so
		// getServiceManifestAppVersion then returns null.
		mPrefs.edit().putString(KEY_MANIFEST, json).putLong(KEY_MANIFEST_REFRESH_DATE, expireOn)
				.putString(KEY_MANIFEST_APP_VERSION, version).commit();
	}

	/** One flag per position, kept as a string of 0/1; empty when none stored. */
	public ArrayList<Boolean> getCustomListCheck() {
		String flags = mPrefs.getString(KEY_CUSTOM_LIST_CHECK, "");
		ArrayList<Boolean> result = new ArrayList<Boolean>();
		// Each character becomes one flag, and only '1' is true; for example "101" gives [true,
		// false, true] and "" gives an empty list.
		for (int i = 0; i < flags.length(); i++) {
			result.add(flags.charAt(i) == '1');
		}
		return result;
	}

	public void setCustomListCheck(ArrayList<Boolean> checks) {
		StringBuilder flags = new StringBuilder();
		// Every element must be non-null, because unboxing a null Boolean throws
		// NullPointerException; the list [true, false] is stored as "10".
		for (Boolean check : checks) {
			flags.append(check ? '1' : '0');
		}
		mPrefs.edit().putString(KEY_CUSTOM_LIST_CHECK, flags.toString()).commit();
	}

	/** The firmware last made available, or null when none has been. */
	public FirmwareUpdateInfo getAvailableFirmwareUpdateInfo() {
		// Only the major key is checked; the others default to 0 or null if absent, but the setter
		// below always writes them in the same commit.
		if (!mPrefs.contains(KEY_FIRMWARE_MAJOR)) {
			return null;
		}
		FirmwareUpdateInfo info = new FirmwareUpdateInfo();
		info.major = mPrefs.getInt(KEY_FIRMWARE_MAJOR, 0);
		info.minor = mPrefs.getInt(KEY_FIRMWARE_MINOR, 0);
		info.ramHexFile = mPrefs.getString(KEY_FIRMWARE_RAM_FILE, null);
		info.romHexFile = mPrefs.getString(KEY_FIRMWARE_ROM_FILE, null);
		info.location = mPrefs.getInt(KEY_FIRMWARE_LOCATION, 0);
		return info;
	}

	/**
	 * Called by FirmwareUpgradeFileDaoImpl.activatePendingFiles as (major, minor, RAM hex file,
	 * ROM hex file, location, force flag).
	 */
	@Override
	public void setLatestFirmwareVersionInformation(int semanticMajor, int semanticMinor, String semanticPatch,
			String date, int sizeBytes, boolean isCritical) {
		// The third, fourth and fifth arguments are written under the RAM file, ROM file and
		// location keys, which are exactly the fields getAvailableFirmwareUpdateInfo fills from
		// them.
		mPrefs.edit().putInt(KEY_FIRMWARE_MAJOR, semanticMajor).putInt(KEY_FIRMWARE_MINOR, semanticMinor)
				.putString(KEY_FIRMWARE_RAM_FILE, semanticPatch).putString(KEY_FIRMWARE_ROM_FILE, date)
				.putInt(KEY_FIRMWARE_LOCATION, sizeBytes).commit();
	}
}
