/*
 * Lists scanner devices through the adapter and fields of UScanDeviceListActivityBase, opens
 * DeviceSettingsActivity for a tapped device, and sends the user to the system Bluetooth settings
 * to pair a new one. A connection delegate is registered with connectionManager in onResume and
 * removed in onPause. While registered, it asks for active pings and refreshes the list whenever a
 * connection attempt finishes or a connection closes.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

public class DeviceListActivity extends UScanDeviceListActivityBase {
	
	/**
	 * Kept in a field so that the instance added in onResume is the same one removed in onPause.
	 */
	private DeviceListConnectionStoreEventHandler connectionEventHandler;
    
	/*** LISTENERS ***********************************/
	private DeviceListItemClickListener deviceClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!isFinishing()) {
			
			setContentView(R.layout.activity_device_list);
			
			deviceClickListener = new DeviceListItemClickListener();
			connectionEventHandler = new DeviceListConnectionStoreEventHandler();
			
			deviceList = (ListView) findViewById(R.id.device_list_uscan_list);
			deviceList.setOnItemClickListener(deviceClickListener);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		connectionManager.addDelegate(connectionEventHandler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		connectionManager.removeDelegate(connectionEventHandler);
	}
	
	
	
	/*** ONCLICK (XML) HANDLERS *******************/
	
	public void onPairNewScannerClicked(View v) {
		
		// Open the system Bluetooth settings
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
	
	/*** UI CONTROL HELPERS ********************************************************************************************************************************************************/
	
	/**
	 * Adjusts the properties on the device adapter.
	 * @method updateListAdapter
	 */
	private void updateListAdapter() {
		// With no device list yet, setListAdapter is called; otherwise the existing adapter is
		// given the currently connected device and the last-used address from preferences, then
		// redrawn.
		if (devices == null) {
			setListAdapter();
		} else {
			deviceAdapter.setConnectedDevice(connectionManager.getActiveDevice());
			deviceAdapter.setSelectedDeviceAddress(prefsStore.getLastDeviceAddress());
			deviceAdapter.notifyDataSetChanged();
		}
	}
	
	/*** INTERNAL CLASSES ********************************************************************************************************************************************************************/
	
	private class DeviceListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped row's position indexes devices, and only that device's address is passed
			// on to the settings screen.
			UScanDevice device = devices.get(position);
			
			Intent detailIntent = new Intent(DeviceListActivity.this, DeviceSettingsActivity.class);
			// The address travels under this string key, so any reader of the extra has to use the
			// same literal.
			detailIntent.putExtra("DEVICE_SETTINGS_ADDRESS_INTENT_KEY", device.address);
            startActivity(detailIntent);
		}
	};
	
	private class DeviceListConnectionStoreEventHandler extends SimpleConnectionManagerDelegate {

		@Override
		public boolean requiresActivePing() {
			return true;
		}

		@Override
		public void connectionAttemptComplete(Integer status, VCIConnection connection, UScanDevice usedDevice) {
			updateListAdapter();
		}

		@Override
		public void connectionClosed() {
			updateListAdapter();
		}
	}
}
