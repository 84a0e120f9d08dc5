/*
 * Shows the active identified vehicle (name, make, model, year and last scan) and offers buttons
 * to forget it or to start identification. A delegate is added to the identification manager in
 * onResume and removed in onPause, so identification events refresh this screen only while it is
 * in the foreground. Results take one of three routes: a matched vehicle redraws the details, an
 * ambiguous data block opens SelectVehicleActivity, and an unidentified block falls back to the
 * add-vehicle prompt from AddVehicleActivityBase. Both launchers are built on their first click
 * and released in onDestroy.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.scan.DisconnectVehicleLauncher;
import com.belralix.uscan.control.activity.scan.VehicleIdentificationLauncher;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

public class ConnectedVehicleSettingsActivity extends AddVehicleActivityBase {
	
	private VehicleIdentificationManager vehicleIdentificationManager;
	private VehicleIdentificationLauncher vehicleIdentificationLauncher;
	/**
	 * Kept in a field so that the instance added in onResume is the same one removed in onPause.
	 */
	private ConnectedVehicleSettingsVehicleIdentificationDelegate vehicleIdentificationDelegate;
	
	/**
	 * Used to look up the stored copy of the active vehicle, which carries the activity log that
	 * supplies the last-scanned date.
	 */
	private VehicleStore vehicleStore;
	
	private DisconnectVehicleLauncher disconnectVehicleLauncher;
	
	private ImageView connectedIcon;
	private TextView nameText;
	private TextView makeText;
	private TextView modelText;
	private TextView yearText;
	private TextView lastScannedText;
	
	/*** ACTIVITY LIFECYCLE ********************************************************************************************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the activity is already finishing, the layout, manager, delegate and store are left
		// unset.
		if (!isFinishing()) {

			setContentView(R.layout.activity_connected_vehicle_settings);
			
			vehicleIdentificationManager = VehicleIdentificationManager.getManager(this);
			
			vehicleIdentificationDelegate = new ConnectedVehicleSettingsVehicleIdentificationDelegate();
			
			vehicleStore = VehicleStore.getVehicleStore(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The layout is redrawn on every resume, so a vehicle identified or forgotten while
		// another screen was showing appears here on return.
		vehicleIdentificationManager.addDelegate(vehicleIdentificationDelegate);
		
		configureLayoutFromVehicleState();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		vehicleIdentificationManager.removeDelegate(vehicleIdentificationDelegate);
	}
	
	@Override
	public void onDestroy() {
		
		if (disconnectVehicleLauncher != null) {
			disconnectVehicleLauncher.onDestroy();
			disconnectVehicleLauncher = null;
		}
		
		if (vehicleIdentificationLauncher != null) {
			vehicleIdentificationLauncher.onDestroy();
			vehicleIdentificationLauncher = null;
		}
		
		super.onDestroy();
	}
	
	/*** CLICK HANDLERS ********************************************************************************************************************************************************/
	
	public void onForgetVehicleClicked(View view) {
		
		// Created on the first click and reused for later clicks.
		if (disconnectVehicleLauncher == null) {
		
			disconnectVehicleLauncher = new DisconnectVehicleLauncher(this);
		}
		
		disconnectVehicleLauncher.launchDisconnectVehicle();
	}
	
	public void onIdentifyVehicleClicked(View view) {
		
		// Created lazily in the same way as the disconnect launcher.
		if (vehicleIdentificationLauncher == null) {
			
			vehicleIdentificationLauncher = new VehicleIdentificationLauncher(this);
		}
		
		vehicleIdentificationLauncher.launchVehicleIdentification();
	}

	/*** UI CONTROL HELPERS ********************************************************************************************************************************************************/
	
	private void configureLayoutFromVehicleState() {
		
		Vehicle activeVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
		
		// The view lookups run again on each redraw; the fields only cache the latest results.
		connectedIcon = (ImageView) findViewById(R.id.connected_vehicle_settings_uscan_connected);
		nameText = (TextView) findViewById(R.id.connected_vehicle_settings_name_value);
		makeText = (TextView) findViewById(R.id.connected_vehicle_settings_make_value);
		modelText = (TextView) findViewById(R.id.connected_vehicle_settings_model_value);
		yearText = (TextView) findViewById(R.id.connected_vehicle_settings_year_value);
		lastScannedText = (TextView) findViewById(R.id.connected_vehicle_settings_last_scanned_value);
		
		if (activeVehicle != null) {
			
			// Vehicle connected and identified
			UScanImageLoader.loadImageViewFromResource(connectedIcon, R.drawable.vci_on);
			
			nameText.setText(activeVehicle.getNickName());
			makeText.setText(activeVehicle.getMake());
			modelText.setText(activeVehicle.getModel());
			yearText.setText(activeVehicle.getYear());
			
			// The date comes from the stored copy, not the active vehicle object: the active
			// vehicle's id is looked up in the store and that copy's last log entry is used. For
			// example, a stored vehicle with no log entries, or an id missing from the store,
			// shows the not-complete header text.
			Vehicle matchedVehicle = vehicleStore.getVehicleById(activeVehicle.getId());
			
			if (matchedVehicle != null) {
			
				ActivityLogEntry lastLogEntry = matchedVehicle.getLastLogEntry();
				
				if (lastLogEntry != null) {
					
					String lastScanned = UScanConvert.leoDateToLastScannedDisplay(getResources(), lastLogEntry.getEndDate());
					lastScannedText.setText(lastScanned);
				}
				else {
					
					lastScannedText.setText(R.string.SID_HEADER_NOTCOMPLETE);
				}
			}
			else {
				
				lastScannedText.setText(R.string.SID_HEADER_NOTCOMPLETE);
			}
		}
		else {
			
			// No identified vehicle
			UScanImageLoader.loadImageViewFromResource(connectedIcon, R.drawable.vci_off);
			
			nameText.setText(R.string.SID_MSG_UNKNOWN);
			makeText.setText(R.string.SID_MSG_UNKNOWN);
			modelText.setText(R.string.SID_MSG_UNKNOWN);
			yearText.setText(R.string.SID_MSG_UNKNOWN);
			lastScannedText.setText(R.string.SID_MSG_UNKNOWN);
		}
	}
	
	/*** INTERNAL CLASSES ********************************************************************************************************************************************************/
	
	private class ConnectedVehicleSettingsVehicleIdentificationDelegate implements VehicleIdentificationManagerDelegate {

		@Override
		public void vehicleIdInitiated() {
			
		}
		
		@Override
		public void vehicleIdComplete(Vehicle vehicle, List<Vehicle> vehicles) {
			// The passed vehicle isn't read; the redraw fetches the active vehicle from the
			// manager again.
			if (vehicle != null) {
				configureLayoutFromVehicleState();
			}
			else {
				// Ambiguity is checked first, so a block that is both ambiguous and unidentified
				// opens the selection screen rather than the add prompt.
				if (vehicleIdentificationManager.hasAmbiguousVehicleDataBlock()) {
					Intent selectVehicleIntent = new Intent(ConnectedVehicleSettingsActivity.this, SelectVehicleActivity.class);
					ConnectedVehicleSettingsActivity.this.startActivity(selectVehicleIntent);
				}
				else if (vehicleIdentificationManager.hasUnidentifiedVehicleDataBlock()) {
					// This is the inherited prompt; accepting it starts the add-vehicle wizard by
					// VIN or by year.
					promptUserToAddIdentifiedVehicle();
				}
			}
		}
		
		@Override
		public void vehicleDisconnected(boolean successfully) {
			// Redraws whether or not the disconnect succeeded, so the screen shows whatever state
			// the manager now reports.
			configureLayoutFromVehicleState();
		}
	}
}
