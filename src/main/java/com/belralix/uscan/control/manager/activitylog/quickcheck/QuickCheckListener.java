/*
 * Gives a connection listener the quick check launch: the constructor passes device address,
 * vehicle and item to the base class, and launching runs a quick check on the active connection.
 */
package com.belralix.uscan.control.manager.activitylog.quickcheck;

import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Overrides the ConnectionManagerListener to provide a custom launch task method for Quick Checks.
 */
public class QuickCheckListener extends ConnectionManagerListener {

    public QuickCheckListener(String deviceAddress, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(deviceAddress, vehicle, diagnosticsItem);
    }

    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        // The vehicle and item are ignored; the quick check call itself takes no inputs.
        return mConnectionStore.runQuickCheckOnActiveConnection();
    }
}
