/*
 * Gives a connection listener the erase codes launch: the constructor hands its arguments to the
 * base class, and launching erases codes for the diagnostics item's module on the active
 * connection.
 */
package com.belralix.uscan.control.manager.activitylog.erasecodes;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Launches the erase codes task for the item's module on the active connection.
 */
public class EraseCodesListener extends ConnectionManagerListener {

    public EraseCodesListener(String deviceAddress, Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        super(deviceAddress, vehicle, diagnosticsItem);
    }

    @Override
    public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem diagnosticsItem) {
        // The item must carry a module, because its id is read here and converted through
        // LeoVehicleModule.valueOf; a null module fails before the erase task is launched.
        return mConnectionStore.runEraseCodesOnActiveConnection(LeoVehicleModule.valueOf(diagnosticsItem.getModule().getId()));
    }
}
