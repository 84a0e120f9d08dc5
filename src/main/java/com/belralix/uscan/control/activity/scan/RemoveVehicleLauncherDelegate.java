/*
 * Callback telling listeners that a remove-vehicle dialog has been shown.
 */
package com.belralix.uscan.control.activity.scan;

public interface RemoveVehicleLauncherDelegate {

    public void removeVehicleLaunched();
}
