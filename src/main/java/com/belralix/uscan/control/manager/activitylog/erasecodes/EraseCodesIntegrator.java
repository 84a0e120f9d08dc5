package com.belralix.uscan.control.manager.activitylog.erasecodes;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.activitylog.IntegrationAsyncResult;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

/**
 * Integration of Erase Codes data.  Clears the stored log entry of the erased module and reports
 * that no codes were found.
 */
public class EraseCodesIntegrator implements ActivityLogEntryProcess.DVDBIntegrator {

    private ActivityLogEntryProcess mProcess;
    private IntegrationAsyncResult mResult;

    @Override
    public IntegrationAsyncResult onIntegrate(Vehicle vehicle, ActivityLogEntry logEntry, DiagnosticsItem diagnosticsItem) {
        mResult = new IntegrationAsyncResult();

        // Any exception from the store update or resource lookup becomes the error state.
        try {
            saveToStores(vehicle, logEntry, diagnosticsItem);
        } catch (Exception exc) {
            mResult.setResultToErrorState();
        }

        return mResult;
    }

    protected void saveToStores(Vehicle vehicle, ActivityLogEntry logEntry, DiagnosticsItem diagnosticsItem) {

        final ActivityLogManager activityLogManager = ActivityLogManager.getManager(null);
        final Context applicationContext = activityLogManager.getContext();
        // Without a context, neither the store update nor the complete state happens, and the
        // result keeps its initial state.
        if(applicationContext != null) {
            // Pass the module of the diagnostics item and a null log entry, clearing the module's
            // stored log entry.
            VehicleStore vehicleStore = VehicleStore.getVehicleStore(applicationContext);
            vehicleStore.updateVehicleModuleLogEntry(vehicle, diagnosticsItem.getModule(), null);

            // Set the result data and declare completion.
            Resources eraseCodeResources = applicationContext.getResources();
            mResult.setResultToCompleteState(eraseCodeResources.getString(R.string.SID_MSG_NO_CODES_FOUND),
                                             "");
        }

        // Pause briefly before returning the result.
        try {
            // This blocks the calling thread for three seconds on every call, even when nothing
            // was saved. An interrupt ends the wait early and is swallowed.
            Thread.sleep(3000);
        } catch (InterruptedException exc) {
            // ignore
        }
    }

    @Override
    public void cleanUpFromCancel() {

    }

    @Override
    public void setProcess(ActivityLogEntryProcess process) {
        mProcess = process;
    }
}
