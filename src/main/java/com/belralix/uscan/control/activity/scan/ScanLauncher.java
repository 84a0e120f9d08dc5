/*
 * Starts a diagnostic scan process in the activity log for a vehicle once the connection checks in
 * VciLauncherBase pass. performScan stores the request and runs those checks. performLaunch starts
 * the process, clears the request and notifies delegates; it is also the continuation after a
 * blocking task has been cancelled.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;

public class ScanLauncher extends VciLauncherBase<ScanLauncherDelegate> {

    protected String scanCode;
    protected DiagnosticsModule scanModule;
    protected String scanName;

    public ScanLauncher(UScanActivityBase activity) {
        super(activity);
    }
    
    public void performScan(
            String scanCode,
            Vehicle vehicle,
            String description,
            DiagnosticsModule module) {
        // A null code, vehicle or description makes the call a no-op, while a null module is
        // allowed and passed through.
        if((scanCode == null) || (vehicle == null) || (description == null)) {
            return;
        }
        
        vciVehicle = vehicle;
        this.scanCode = scanCode;
        scanName = description;
        scanModule = module;
        
        performLaunchForVciVehicle();
    }

    @Override
    protected void performLaunch() {
        // This returns without starting anything if the request has already been cleared.
        if((scanCode == null) || (vciVehicle == null) || (scanName == null)) {
            return;
        }
        
        activityLogManger.startProcess(scanCode, vciVehicle, scanName, scanModule);
        clearLaunchState();
        
        for(ScanLauncherDelegate delegate : mDelegates){
            delegate.scanLaunched();
        }
    }

    @Override
    protected void clearLaunchState() {
        super.clearLaunchState();
        
        scanCode = null;
        scanName = null;
        scanModule = null;
    }
}
