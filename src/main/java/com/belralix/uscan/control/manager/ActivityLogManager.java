package com.belralix.uscan.control.manager;

import android.content.Context;

import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryTask;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.control.manager.activitylog.discovermodules.DiscoverModulesIntegrator;
import com.belralix.uscan.control.manager.activitylog.discovermodules.DiscoverModulesListener;
import com.belralix.uscan.control.manager.activitylog.erasecodes.EraseCodesIntegrator;
import com.belralix.uscan.control.manager.activitylog.erasecodes.EraseCodesListener;
import com.belralix.uscan.control.manager.activitylog.quickcheck.QuickCheckIntegrator;
import com.belralix.uscan.control.manager.activitylog.quickcheck.QuickCheckListener;
import com.belralix.uscan.control.manager.activitylog.readcodes.ReadCodesIntegrator;
import com.belralix.uscan.control.manager.activitylog.readcodes.ReadCodesListener;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanDelegateAggregateBase;

/**
 * Singleton class used to manage activity tracking for Quick Check, Discover Modules, Read Codes,
 * Erase Codes diagnostics processes
 *
 * There must be a maximum of one process running at the same time.
 */
public class ActivityLogManager extends UScanDelegateAggregateBase<ActivityLogManagerDelegate> {
    /**
     * Created lazily by getManager and then kept for the life of the process.
     */
    private static ActivityLogManager singleton;
    private ActivityLogEntryProcess mProcess;
    private Context mContext;

    /**
     * Synchronized, so concurrent first calls create only one instance. The application context is
     * kept instead of the caller's context, so the singleton never holds an Activity.
     */
    public static synchronized ActivityLogManager getManager(Context context) {
        if (ActivityLogManager.singleton == null)
            ActivityLogManager.singleton = new ActivityLogManager(context.getApplicationContext());

        return ActivityLogManager.singleton;
    }

    /**
     * The constructor is public, and every construction runs the crash check below.
     */
    public ActivityLogManager(Context context) {
        this.mContext = context;

        // If the app crashed or the OS killed the app while an activity log entry process was running -
        // create a Error Log Entry Tracker and set this activity log entry result state to error by
        // using an Errored log activity entry async task.

        SharedPreferencesStore spStore = SharedPreferencesStore.getStore(mContext);
        int erroredEntryID = spStore.getExecutingActivityLogEntryId();
        // -1 means no entry was running when the app last stopped. Any other id is an entry whose
        // end was never recorded.
        if(erroredEntryID != -1){
            // This value should now be reset since it will be used to determine whether a log entry was left in an error state
            // if the app crashed during both a Log Entry Start and End
            spStore.setExecutingActivityLogEntryId(-1);

            // Update the previously running activity log entry - that was not able to correctly end since the app crashed
            ActivityLogEntryTask.ErroredProcessAsyncTask erroredTask = new ActivityLogEntryTask.ErroredProcessAsyncTask(mContext, "", erroredEntryID);
            // AsyncTask.execute runs the update in the background, so the constructor returns
            // before the entry is marked errored.
            erroredTask.execute(new Boolean[0]);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Start logging entry tracking based on the type of process
     *
     * @param processName The process name used to differentiate between: Quick Check, Discover Modules,
     *                    Read Codes, Erase Codes
     * @param vehicle The vehicle for which to start creating the entry tracker
     * @param vin The name given to the diagnostics item of the entry tracker
     * @param module The module for which to start creating the entry tracker
     */
    public void startProcess(String processName, Vehicle vehicle, String vin, DiagnosticsModule module) {
        // Only one process at a time. A new one starts only when none is held or the held one has
        // stopped running; otherwise the call does nothing.
        if (mProcess == null) {
            createAssignAndStartProcess(processName, vehicle, vin, module);
        } else if (!mProcess.getIsProcessRunning()) {
            createAssignAndStartProcess(processName, vehicle, vin, module);
        }
    }

    /**
     * Start cancelling the creation of an entry tracker
     */
    public void cancelProcess() {
        // Does nothing when no process is held.
        if (mProcess != null)
            mProcess.cancel();
    }

    /**
     * Allow interested classes notify when a log entry start failed.
     */
    public void notifyOnLogEntryStartFailed() {
        for (ActivityLogManagerDelegate delegate : mDelegates) {
            delegate.onLogEntryStartFailed();
        }
    }


    /**
     * Allow interested classes notify when log entry is about to be started so that loading dialogs
     * can be displayed.
     */
    public void notifyOnPreLogEntryStart() {
        for (ActivityLogManagerDelegate delegate : mDelegates) {
            delegate.onPreLogEntryStart();
        }
    }

    /**
     * Allow interested classes notify when log entry is about to be ended so that the finish
     * diagnostics process driver can be launched on the UI thread.
     *
     * @param resultState The result state of the process that occurred while being logged and that is
     *                    about to be ended.
     * @param vehicle The vehicle for which the finish process driver was launched
     */
    public void notifyOnPreLogEntryEnd(ActivityLogEntry.LogEntryResultState resultState, Vehicle vehicle) {
        for (ActivityLogManagerDelegate delegate : mDelegates) {
            delegate.onPreLogEntryEnd(resultState, vehicle);
        }
    }

    /**
     * Allow interested classes notify when a log entry start or log entry end process has finished
     */
    public void notifyProcessFinished() {
        // mProcess is cleared before the delegates run, so a delegate can start a new process from
        // onProcessFinished. Call this only while a process is held, because finishedProcess is
        // dereferenced below.
        ActivityLogEntryProcess finishedProcess = mProcess;
        mProcess = null;

        for (ActivityLogManagerDelegate delegate : mDelegates) {
            delegate.onProcessFinished(finishedProcess, finishedProcess.getIsProcessCancelled());
        }
    }

    /**
     * Allow interested classes notify when a log entry start or log entry end process has started
     */
    public void notifyProcessStarted() {
        for (ActivityLogManagerDelegate delegate : mDelegates) {
            // Passes whatever mProcess holds, which is null if no process exists.
            delegate.onProcessStarted(mProcess);
        }
    }

    /**
     * Create and start an ActivityLogProcess object which integrates diagnostics specific objects
     * into the process for running inside it before finishing the log entry, used to be able to
     * run the same code for both quick check, discover modules, read codes, erase codes diagnostics
     * processes.
     *
     * @param processName The process name selecting the listener and integrator to use
     * @param vehicle The vehicle for which the entry is created
     * @param vin The name given to the diagnostics item of the entry
     * @param module The module of the diagnostics item of the entry
     */
    private void createAssignAndStartProcess(String processName, Vehicle vehicle, String vin, DiagnosticsModule module) {
        // If processName matches none of the four names, both stay null and a process is still
        // created and started with them.
        ConnectionManagerListener connectionManagerListener = null;
        ActivityLogEntryProcess.DVDBIntegrator integrator = null;

        // Placeholder item with id -1 that carries the vin as its name. Category and navigation
        // destination are filled in per process.
        DiagnosticsItem tempIntegrationItem = new DiagnosticsItem();
        tempIntegrationItem.setId(-1);
        tempIntegrationItem.setName(vin);
        tempIntegrationItem.setModule(module);

        // Names are compared with case-sensitive equals, so processName must not be null. Erase
        // codes and read codes both use the General destination.
        if (processName.equals("QUICKCHECK")) {
            tempIntegrationItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_QUICKCHECK"));
            tempIntegrationItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.QuickCheck);
            connectionManagerListener = new QuickCheckListener(processName, vehicle, tempIntegrationItem);
            integrator = new QuickCheckIntegrator();
        } else if (processName.equals("DISCOVERMODULES")) {
            tempIntegrationItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_DISCOVERMODULES"));
            tempIntegrationItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.Custom);
            connectionManagerListener = new DiscoverModulesListener(processName, vehicle, tempIntegrationItem);
            integrator = new DiscoverModulesIntegrator();
        } else if (processName.equals("ERASECODES")) {
            tempIntegrationItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_ERASECODES"));
            tempIntegrationItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.General);
            connectionManagerListener = new EraseCodesListener(processName, vehicle, tempIntegrationItem);
            integrator = new EraseCodesIntegrator();
        } else if (processName.equals("READCODES")) {
            tempIntegrationItem.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_READCODES"));
            tempIntegrationItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.General);
            connectionManagerListener = new ReadCodesListener(processName, vehicle, tempIntegrationItem);
            integrator = new ReadCodesIntegrator();
        }

        // Assigned before start(), so getProcess already returns this process while start is
        // running.
        mProcess = new ActivityLogEntryProcess(processName, connectionManagerListener, integrator, vehicle, tempIntegrationItem);
        mProcess.start();
    }

    /**
     * @return the ActivityLogEntryProcess used to start or end a log entry
     */
    public ActivityLogEntryProcess getProcess() {
        return mProcess;
    }
}
