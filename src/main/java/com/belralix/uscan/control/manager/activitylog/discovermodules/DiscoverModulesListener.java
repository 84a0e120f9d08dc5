/*
 * Gives a connection listener the discover modules launch: the constructor passes the device
 * address, vehicle and item to the base class, and launching runs module discovery on the active
 * connection.
 */
package com.belralix.uscan.control.manager.activitylog.discovermodules;

import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Launches the discover modules task on the active connection.
 */
public class DiscoverModulesListener extends ConnectionManagerListener {

    public DiscoverModulesListener(String deviceAddress, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(deviceAddress, vehicle, diagnosticsItem);
    }

    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        // Both arguments go unused here, since module discovery takes no module or item input.
        return mConnectionStore.runDiscoverModulesOnActiveConnection();
    }
}
