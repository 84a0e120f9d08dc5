/*
 * Abstract base for screens that list known devices. In onCreate it obtains the connection and
 * device managers and the preferences store. On every resume it refreshes the device set from
 * Bluetooth and rebuilds the list adapter. Subclasses must assign deviceList before onResume runs,
 * because setListAdapter uses it.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.SettingsDeviceListAdapter;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.DeviceManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.List;

public abstract class UScanDeviceListActivityBase extends UScanActivityBase {
	
	protected ConnectionManager connectionManager;
	protected List<UScanDevice> devices;
	protected SettingsDeviceListAdapter deviceAdapter;
	protected ListView deviceList;
	protected DeviceManager deviceManager;
	protected SharedPreferencesStore prefsStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skips setup when the base class has already redirected to the splash screen and
		// finished.
		if (!isFinishing()) {
			connectionManager = ConnectionManager.getManager(this);
			deviceManager = DeviceManager.getManager(this);
			prefsStore = SharedPreferencesStore.getStore(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		deviceManager.updateUScanDeviceSetFromBluetoothDeviceSet();
		setListAdapter();
	}

	protected void setListAdapter() {
		devices = deviceManager.getDeviceStore().getAllDevices();
		// The adapter receives the active device and the last saved device address along with the
		// list.
		deviceAdapter = new SettingsDeviceListAdapter(this, R.layout.list_item_configure_device, devices, connectionManager.getActiveDevice(), prefsStore.getLastDeviceAddress());
		deviceList.setAdapter(deviceAdapter);
	}
}
