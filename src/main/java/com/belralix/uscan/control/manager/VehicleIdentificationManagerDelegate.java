/*
 * Callbacks a VehicleIdentificationManager sends when identification starts, finishes with a match
 * or candidates, or a vehicle drops.
 */
package com.belralix.uscan.control.manager;

import com.belralix.uscan.model.Vehicle;

import java.util.List;

public interface VehicleIdentificationManagerDelegate {
	void vehicleIdComplete(Vehicle identifiedVehicle, List<Vehicle> ambiguousVehicles);
	void vehicleIdInitiated();
	void vehicleDisconnected(boolean wasRemoved);
}
