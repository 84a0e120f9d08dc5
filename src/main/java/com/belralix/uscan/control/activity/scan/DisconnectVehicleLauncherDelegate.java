/*
 * Callback run after a disconnect has cleared the active vehicle.
 */
package com.belralix.uscan.control.activity.scan;

public interface DisconnectVehicleLauncherDelegate {
	public void vehicleDisconnectionLaunched();
}
