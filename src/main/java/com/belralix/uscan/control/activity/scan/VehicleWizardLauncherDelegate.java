/*
 * Callback telling listeners that the vehicle wizard activity has been started.
 */
package com.belralix.uscan.control.activity.scan;

public interface VehicleWizardLauncherDelegate {
    
    public void wizardLaunched();
}
