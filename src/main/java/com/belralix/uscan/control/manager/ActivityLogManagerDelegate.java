package com.belralix.uscan.control.manager;

import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;

/**
 * Interface that interested classes for activity log updates must implement in order to
 * subscribe to an ActivityLogManager's updates
 *
 */
public interface ActivityLogManagerDelegate {
    /**
     * Receives the process the manager currently holds.
     */
    void onProcessStarted(ActivityLogEntryProcess process);

    /**
     * The manager has already let go of process when this runs. wasCancelled comes from
     * process.getIsProcessCancelled().
     */
    void onProcessFinished(ActivityLogEntryProcess process, boolean wasCancelled);

    void onLogEntryStartFailed();

    void onPreLogEntryStart();

    void onPreLogEntryEnd(ActivityLogEntry.LogEntryResultState resultState, Vehicle vehicle);
}
