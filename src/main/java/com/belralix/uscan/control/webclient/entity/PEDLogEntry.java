/*
 * Log record for the device and software that produced it. The constructor presets the OS and
 * device type and stamps the creation time, and setters fill the remaining fields.
 */
package com.belralix.uscan.control.webclient.entity;

import com.belralix.uscan.util.DateUtils;

public class PEDLogEntry {
	
	private static final String OS_TYPE = "Android";
	private static final String DEVICE_TYPE = "Phone";
	
	private String deviceID, osVersion, softwareVersion;
	private String deviceType, osType, deviceName, timestamp;
	
	/**
	 * Gson uses a no-argument constructor when one exists, so a deserialized entry starts with
	 * these defaults and keeps them for any key missing from the JSON.
	 */
	public PEDLogEntry() {
		this.deviceType = DEVICE_TYPE;
		this.osType = OS_TYPE;
		// This class offers no getter or setter for timestamp, so its accessors cannot change it;
		// an entry built now and sent later still carries its construction time.
		this.timestamp = DateUtils.getNowAsString();
	}
	
	public String getDeviceID() {
		return deviceID;
	}
	
	public String getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}
	
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	
	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
