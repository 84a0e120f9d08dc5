/*
 * ORMLite entity for a paired dongle, keyed by its Bluetooth address, holding its naming,
 * branding, firmware version and deferral, and board details.
 */
package com.belralix.vcicomm.entities;

import java.util.Date;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One paired UScan VCI dongle, kept by its Bluetooth address.
 */
@DatabaseTable(tableName = "uscan_device")
public class UScanDevice {

	/**
	 * Primary key, so only one row can exist per address.
	 */
	@DatabaseField(id = true)
	public String address;
	@DatabaseField
	public String name;
	@DatabaseField
	public String description;
	@DatabaseField
	public Date created;
	@DatabaseField
	public Date modified;
	@DatabaseField
	public boolean newDevice;
	/** 1-based index into R.array.brand_array; -1 = unbranded. */
	@DatabaseField
	public int brand = -1;
	/** null or "-1" = none. */
	@DatabaseField
	public String serialNum;
	/**
	 * A new object starts at -1 here and in the deferred pair below.
	 */
	@DatabaseField
	public int appMajor = -1;
	@DatabaseField
	public int appMinor = -1;
	@DatabaseField
	public int deferredAppMajor = -1;
	@DatabaseField
	public int deferredAppMinor = -1;
	@DatabaseField
	public boolean updateDeferred;
	@DatabaseField
	public int boardID;
	@DatabaseField
	public int bootVersion;
	@DatabaseField
	public int productID;
	@DatabaseField
	public String burnDate;
	@DatabaseField
	public String burnLocation;
	@DatabaseField
	public boolean belowRequiredFirmwareThreshold;

	public UScanDevice() {
	}

	/**
	 * Compares addresses ignoring case; false when either address is null, even if both are.
	 */
	public boolean isEqualToDevice(UScanDevice other) {
		return other != null && address != null && address.equalsIgnoreCase(other.address);
	}

	@Override
	public String toString() {
		// Falls back to name when no description is set, and gives null if both are unset.
		return description != null ? description : name;
	}
}
