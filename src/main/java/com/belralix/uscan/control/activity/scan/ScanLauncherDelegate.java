/*
 * Callback telling listeners that a scan process has just been started.
 */
package com.belralix.uscan.control.activity.scan;

public interface ScanLauncherDelegate {

    public void scanLaunched();
}
