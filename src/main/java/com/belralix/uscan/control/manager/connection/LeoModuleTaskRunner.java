/*
 * Holds a vehicle module for runners whose launch needs one. Callers set it before a launch, and a
 * subclass's onPreTaskLaunch reads it and may clear it, as ReadCodesTaskRunner does.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoVehicleModule;

/**
 * LeoModuleTaskRunner handles task launch requests which include an associated Leo Module.
 */
abstract class LeoModuleTaskRunner extends NativeLeoTaskRunner {

    protected LeoVehicleModule leoModule;

    public LeoVehicleModule getLeoModule() {
        return leoModule;
    }

    public void setLeoModule(LeoVehicleModule leoModule) {
        this.leoModule = leoModule;
    }

    public LeoModuleTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
        super(connectionManager, useNotifications);
    }

}
