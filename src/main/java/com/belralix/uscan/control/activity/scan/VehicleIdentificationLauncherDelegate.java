/*
 * Callback telling listeners that a vehicle identification task has been started.
 */
package com.belralix.uscan.control.activity.scan;

public interface VehicleIdentificationLauncherDelegate {
    
    public void vehicleIdentificationLaunched();
}
