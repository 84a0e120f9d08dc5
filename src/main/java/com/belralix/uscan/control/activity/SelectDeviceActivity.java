/*
 * Lists scanner devices and stores the one the user taps as the active device in the preferences
 * store. The list view, the device list and prefsStore are inherited from the base class. Cancel
 * closes the screen, and the pair button opens the system Bluetooth settings so a new scanner can
 * be paired.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.vcicomm.entities.UScanDevice;

public class SelectDeviceActivity extends UScanDeviceListActivityBase{
	private SelectDeviceListItemClickListener deviceClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isFinishing()) return;
		
		setContentView(R.layout.activity_select_device);
		
		deviceClickListener = new SelectDeviceListItemClickListener();
		// The inherited deviceList field is assigned here, so it stays unset if the activity
		// returns early above.
		deviceList = (ListView) findViewById(R.id.select_device_uscan_list);
		deviceList.setOnItemClickListener(deviceClickListener);
	}
	
	public void onCancelClicked(View v){
		this.finish();
	}
	
	public void onPairNewScannerClicked(View v){
		Intent bluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		this.startActivity(bluetoothSettings);
	}

	private class SelectDeviceListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
            // The position indexes the inherited devices list; address, serial number and brand
            // are all saved before finishing, so later readers of the store see one consistent
            // device.
            UScanDevice device = devices.get(position);

            prefsStore.setLastDeviceAddress(device.address);
            prefsStore.setActiveDeviceSerialNumber(device.serialNum);
            prefsStore.setActiveDeviceBrand(device.brand);

            finish();
		}
	}
}
