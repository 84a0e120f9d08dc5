package com.belralix.uscan.control.activity.scan;

import android.content.Intent;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.SensorReadingsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;

/**
 * Opens SensorReadingsActivity either live with a VCI or for playback of saved recordings without
 * one.
 */
public class DataStreamLauncher extends VciLauncherBase<DataStreamLauncherDelegate> 
{
	//--------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------
	public DataStreamLauncher(UScanActivityBase parentActivity) 
	{
		super(parentActivity);
	}
	
	 //##############################################
	 //Parent Class implementation
	 //##############################################
	@Override
	protected void performLaunch() 
	{
		Intent launchIntent = new Intent(parentActivity, SensorReadingsActivity.class);
		launchIntent.putExtra("is_vci_present", true);
		// is_vci_present tells the readings screen which mode to use. The playback launch uses the
		// same request code 30, so results from both paths arrive under one code.
		parentActivity.startActivityForResult(launchIntent, 30);
		
		// Notify all listeners that the data stream launched
		for (DataStreamLauncherDelegate delegate : mDelegates)
		{
			delegate.dataStreamLaunched();
		}
	}
	
	//It is possible for the user to be able to launch the datastream without a VCI present.
	//This case occurs when the user has one or more saved recordings.
	public void performLaunchWithoutVciPresent() {
		// Delegates are not notified on this path, only on the live launch.
		Intent launchIntent = new Intent(parentActivity, SensorReadingsActivity.class);
		launchIntent.putExtra("is_vci_present", false);
		parentActivity.startActivityForResult(launchIntent, 30);
	}
	
	/**
	 * A null vehicle is ignored. vciVehicle is set before any check because
	 * performLaunchForVciVehicle uses it.
	 */
	public void launchDataStream(Vehicle sourceVehicle) {
		if (sourceVehicle != null) {
			vciVehicle = sourceVehicle;
			ConnectionActivityState connectionState = 
					connectionManager.getConnectionActivityState();
			
			int activeState = connectionState.getConnectionStateCode();
			
			//If a vci is present while data previously recorded in a file is being played back, 
			//it is important to verify that the previously recorded data is from the same vehicle that the vci 
			//is plugged into.
			if (RecordingStorageManager.getSavedRecordingList(parentActivity.getApplicationContext()).size() > 0 && activeState == 5) {
				Vehicle deviceActiveVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
				
				if (deviceActiveVehicle == null){
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_CONNECT_USCAN, null, null);
				} else if (deviceActiveVehicle.getId() != vciVehicle.getId()){
					parentActivity.showSingleButtonDialog(R.string.SID_MSG_DIFFERENT_CONNECTED_VEHICLE, null, null);
				} else {
					performLaunchForVciVehicle();
				}
				
			//It is possible for users to launch the DataStream while playing back data recorded in a file with no vci present
			} else if (RecordingStorageManager.getSavedRecordingList(parentActivity.getApplicationContext()).size() > 0 && activeState == 0) {
	    		performLaunchWithoutVciPresent();
	    		
	    		Log.e(DataStreamLauncher.class.getSimpleName(), "Before launching PLAYBACK datastream without a VCI present, Connections Activity State = " + 
	    														getStringValueOfConnectivityState(connectionState.getConnectionStateCode()) +
	    														" for code =  " + connectionState.getConnectionStateCode());
			} else {
				Log.e(DataStreamLauncher.class.getSimpleName(), "Before launching LIVE datastream without a VCI present, Connections Activity State = " + 
						getStringValueOfConnectivityState(connectionState.getConnectionStateCode()) +
						" for code =  " + connectionState.getConnectionStateCode());
				performLaunchForVciVehicle();
			}
		}		
	}
	
	/**
	 * Used only for logging. Unknown codes keep their number, e.g. 9 gives "...ERROR CODE = 9".
	 */
	private String getStringValueOfConnectivityState(int stateCode) {
		String stringValue = "";
		switch (stateCode) 
		{
			case ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE:
				stringValue = "CONNECTION_STATE_NOT_ACTIVE";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE:
				stringValue = "CONNECTION_STATE_ACTIVE_AVAILABLE";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER:
				stringValue = "CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_DEVICE:
				stringValue = "CONNECTION_STATE_ACTIVE_INVALID_DEVICE";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO:
				stringValue = "CONNECTION_STATE_ACTIVE_INVALID_LEO";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE:
				stringValue = "CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE:
				stringValue = "CONNECTION_STATE_ACTIVE_UNAVAILABLE";
				break;
			case ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND:
				stringValue = "CONNECTION_STATE_ACTIVE_WRONG_BRAND";
				break;
			default:
				stringValue = "UNKNOWN ERROR CAUSED BEFORE LAUNCHING DATA STREAM, ERROR CODE = " + stateCode;
				break;
		}
		return stringValue;
	}
	
}
