/*
 * Shows one stored VCI and lets the user rename it. onCreate looks the device up in the
 * DeviceStore by the address passed in the intent, then showDevice fills the labels from it. The
 * name button opens NameDeviceDialogFragment with this activity as its listener. A new name then
 * arrives through setDeviceName, which writes the description to the store and redraws the labels.
 * showDevice reads the device field, so it only runs after the lookup.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.NameDeviceDialogFragment;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * The settings of one VCI, given by its address under DEVICE_SETTINGS_ADDRESS_INTENT_KEY: its
 * name, serial, brand and firmware version, and a new name.
 */
public class DeviceSettingsActivity extends UScanActivityBase implements NameDeviceDialogFragment.NameDeviceDialogListener {

	private DeviceStore deviceStore;
	private UScanDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If super.onCreate has already started finishing the activity, no layout is set and no
		// device is looked up.
		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.activity_device_settings);

		deviceStore = DeviceStore.getDeviceStore(this);
		// The address is read under the literal extra key shown, and showDevice reads the fields
		// of whatever device the store returns.
		device = deviceStore.getDeviceByAddress(getIntent().getStringExtra("DEVICE_SETTINGS_ADDRESS_INTENT_KEY"));
		showDevice();
	}

	public void onSetNameClick(View v) {
		NameDeviceDialogFragment dialog = new NameDeviceDialogFragment();
		dialog.setDialogListener(this);
		dialog.show(getSupportFragmentManager(), "NAME_DEVICE_DIALOG_TAG");
	}

	@Override
	public void setDeviceName(String newDeviceName) {
		// As on the landing page, an empty name falls back to the device name.
		device.description = newDeviceName == null || newDeviceName.length() == 0 ? device.name : newDeviceName;
		// The changed description is written to the store before the labels are redrawn, so the
		// stored record matches what is shown.
		deviceStore.updateDevice(device);
		showDevice();
	}

	/**
	 * The top label uses device.toString(), while the others fill their format strings with the
	 * serial, the brand and the two firmware parts.
	 */
	private void showDevice() {
		((TextView) findViewById(R.id.device_settings_name)).setText(device.toString());
		((TextView) findViewById(R.id.device_settings_serial)).setText(getString(R.string.device_settings_serial, device.serialNum));
		((TextView) findViewById(R.id.device_settings_brand)).setText(getString(R.string.device_settings_brand, device.brand));
		((TextView) findViewById(R.id.device_settings_firmware)).setText(getString(R.string.device_settings_firmware, device.appMajor, device.appMinor));
	}
}
