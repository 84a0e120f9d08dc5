/*
 * Keeps a single shared instance that holds the device store and the dongle address prefix read
 * from string resources. It reconciles the phone's paired Bluetooth devices, fetched by passing
 * that prefix, with stored device records: the update methods add a record for each newly seen
 * address, and the list method returns stored records only for devices that are currently paired.
 * It also answers whether a stored device is still paired and whether its app firmware meets an
 * offered version.
 */
package com.belralix.uscan.control.manager.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.vcicomm.VCIDeviceUtils;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DeviceManager {
	private static DeviceManager singletonManager = null;
	
	private DeviceStore deviceStore;
	private String dongleDeviceAddressPrefix;
	
	private DeviceManager(Context androidContext) {
		this.deviceStore = DeviceStore.getDeviceStore(androidContext);
		this.dongleDeviceAddressPrefix = androidContext.getResources().getString(R.string.dongle_prefix);
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; it is built from the
	 * application context, and the context passed on later calls is ignored.
	 */
	public static synchronized DeviceManager getManager(Context androidContext) {
		if (singletonManager == null)
			singletonManager = new DeviceManager(androidContext.getApplicationContext());
		
		return singletonManager;
	}
	
	public DeviceStore getDeviceStore() {
		return this.deviceStore;
	}
	
	public String getDongleDeviceAddressPrefix() {
		return this.dongleDeviceAddressPrefix;
	}
	
	public void updateUScanDeviceSetFromBluetoothDeviceSet() {
		// Will return only those devices that match our dongle pattern.
		this.updateUScanDeviceSetFromBluetoothDeviceSet(VCIDeviceUtils.getAllPairedUScanDevices(this.dongleDeviceAddressPrefix));
	}
	
	/**
	 * Only adds records for addresses the store lacks, marking them new; existing records are left
	 * untouched, and stored devices that are no longer paired are not removed. An empty set
	 * changes nothing.
	 */
	public void updateUScanDeviceSetFromBluetoothDeviceSet(Set<BluetoothDevice> bluetoothDeviceSet) {
		for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
			UScanDevice uscanDevice = this.deviceStore.getDeviceByAddress(bluetoothDevice.getAddress());
			boolean newUScanDevice = (uscanDevice == null); 
			
			if (newUScanDevice) {
				uscanDevice = new UScanDevice();
				uscanDevice.address = bluetoothDevice.getAddress();
				uscanDevice.name = bluetoothDevice.getName();
				uscanDevice.created = new Date();
				uscanDevice.newDevice = true;
				this.deviceStore.createDevice(uscanDevice);
			}
		}
	}

	/**
	 * A paired dongle with no stored record is skipped, so run an update first if newly paired
	 * dongles must appear.
	 */
	public List<UScanDevice> getAllPairedUScanDevices() {
		Set<BluetoothDevice> bluetoothDeviceSet = VCIDeviceUtils.getAllPairedUScanDevices(this.dongleDeviceAddressPrefix); 
		
		List<UScanDevice> allUScanDeviceList = new ArrayList<UScanDevice>();
		
		for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
			UScanDevice uscanDevice = this.deviceStore.getDeviceByAddress(bluetoothDevice.getAddress());
			if (uscanDevice != null) 
				allUScanDeviceList.add(uscanDevice);
		}
		
		return allUScanDeviceList;
	}
	
	public boolean isDevicePaired(UScanDevice uscanDevice) {
		return (VCIDeviceUtils.getBTDeviceForUScanDevice(uscanDevice) != null);
	}
	
	public boolean isDeviceFirmwareUpToDate(UScanDevice uscanDevice, FirmwareUpdateInfo fwInfo) {
		return this.isDeviceFirmwareUpToDate(uscanDevice, fwInfo, true);
	}
	
	/**
	 * Versions compare major first, then minor, and equal versions count as up to date. Example:
	 * device 2.3 against offer 2.5 needs an update; with a deferral at 2.5 it returns true, at 2.4
	 * it returns false, and with allowDeferredVersion false it returns false.
	 */
	public boolean isDeviceFirmwareUpToDate(UScanDevice uscanDevice, FirmwareUpdateInfo fwInfo, boolean allowDeferredVersion) {
		// Possible cases that will require an update		
		if ((uscanDevice.appMajor < fwInfo.major) || ((uscanDevice.appMajor == fwInfo.major) && 
				(uscanDevice.appMinor < fwInfo.minor))) {
			// If the user has deferred updates, the device counts as up to date
			// as long as the deferred version is not older than the offered one.
			if (allowDeferredVersion && uscanDevice.updateDeferred)
				return !((uscanDevice.deferredAppMajor < fwInfo.major) || ((uscanDevice.deferredAppMajor == fwInfo.major) && 
						(uscanDevice.deferredAppMinor < fwInfo.minor)));
			else
				return false;
		}
		else
			return true;
	}	
}
