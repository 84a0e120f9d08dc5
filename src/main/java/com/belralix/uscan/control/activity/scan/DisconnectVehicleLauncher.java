/*
 * Disconnects the active identified vehicle after checking the connection state.
 * launchDisconnectVehicle shows a dialog for state codes 0, 3 and 7, prompts about a running task
 * for 6, and only calls performLaunch for 5. performLaunch clears the active vehicle and then
 * notifies each registered delegate. When no vehicle is active, only a message dialog is shown.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.ConnectionActivityState;

public class DisconnectVehicleLauncher extends LauncherBase<DisconnectVehicleLauncherDelegate> 
{
	//--------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------
	public DisconnectVehicleLauncher(UScanActivityBase parentActivity) 
	{
		super(parentActivity);
	}
	
	//##############################################
	//Parent Class implementation
	//##############################################
	@Override
	protected void performLaunch() 
	{
		vehicleIdentificationManager.clearActiveIdentifiedVehicle(false);
		
		// Notify all listeners that the vehicle disconnection launched
		for (DisconnectVehicleLauncherDelegate delegate : mDelegates)
		{
			// Delegates are notified only after the active vehicle has been cleared.
			delegate.vehicleDisconnectionLaunched();
		}
	}

	@Override
	protected void clearLaunchState() { }
	
	public void launchDisconnectVehicle() {
		if (vehicleIdentificationManager.getActiveIdentifiedVehicle() != null) {
			ConnectionActivityState connectionState = connectionManager.getConnectionActivityState();
			
			// A code other than 0, 3, 5, 6 or 7 matches no branch below, so the call then does
			// nothing.
			int activeState = connectionState.getConnectionStateCode();
			
			// State codes: 0 not active, 3 requires update, 5 available, 6 unavailable, 7 wrong brand
			if (activeState == 0) {
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_UNAVAILABLE, null, navigationListListener);
			} else if (activeState == 7) {
				parentActivity.showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG DONGLE", null);
			} else if (activeState == 3) {
				parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_VCI_REQUIRES_UPDATE, null, navigateDeviceListener);
			} else if (activeState == 6) {
				promptUserForRunningTask(connectionState);
			} else if (activeState == 5) {
				performLaunch();
			}
		} else {
			parentActivity.showSingleButtonDialog(R.string.SID_MSG_ALREADY_CONNECTED, null, null);
		}
	}
}
