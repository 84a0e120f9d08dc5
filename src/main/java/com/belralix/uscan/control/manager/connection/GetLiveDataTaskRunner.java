/*
 * Launches a live-data polling task on the active connection for a PID map and a poll range. Each
 * per-entry update or error from the task is posted through this handler as a runnable, which then
 * passes it to every connection manager delegate. onPreTaskLaunch refuses a null map, so setPidMap
 * must be called before a launch. The poll range can be set before the run or changed while the
 * task is running. When the result is processed, setInternalTaskToNull detaches the listener and
 * resets the map and range to null and 0, so each new launch needs its map set again.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.GetLiveDataTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * GetLiveDataTaskRunner handles live data task launch requests and dispatches live data updates and errors
 * to the connection manager delegates.
 */
class GetLiveDataTaskRunner extends NativeLeoTaskRunner {

    /**
     * A single listener instance is kept so that setInternalTaskToNull can remove exactly the
     * object that taskLaunch added.
     */
    protected LiveDataVciDelegate liveDataDelegate = new LiveDataVciDelegate();

    /**
     * Holds the same object as activeNativeLeoTask, typed so that listener and poll-range calls
     * can be made on it.
     */
    protected GetLiveDataTask liveDataTask;

    protected PIDMap pidMap = null;
    /**
     * The range defaults to 0 to 0, is passed unchanged to the task constructor, and is reset to
     * these values on teardown.
     */
    protected int mapPollRangeStart = 0;
    protected int mapPollRangeEnd = 0;

    public GetLiveDataTaskRunner(ConnectionManager connectionManager, boolean useNotifications) {
        super(connectionManager, useNotifications);
    }

    public PIDMap getPidMap() {
        return pidMap;
    }

    public int getMapPollRangeStart() {
        return mapPollRangeStart;
    }

    public int getMapPollRangeEnd() {
        return mapPollRangeEnd;
    }

    public void setPidMap(PIDMap map) {
        this.pidMap = map;
    }

    /**
     * The range is always stored, so the next launch uses it, and is forwarded only while a task
     * exists; taskLaunch sets liveDataTask in the same statement as activeNativeLeoTask, so it is
     * non-null whenever isActive is true.
     */
    public void setMapPollRange(int rangeStart, int rangeEnd) {
        this.mapPollRangeStart = rangeStart;
        this.mapPollRangeEnd = rangeEnd;
        if (isActive()){
            liveDataTask.setMapPollRange(rangeStart, rangeEnd);
        }
    }

    @Override
    public boolean canTaskCancel() {
        return true;
    }

    @Override
    public int getActiveTaskCode() {
        return ConnectionActivityState.CONNECTION_TASK_LIVE_DATA;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_LIVE_DATA;
    }

    /**
     * Completed or failed runs send no delegate callback; a cancelled result still reaches
     * delegates through the base class's cancelOperationComplete path.
     */
    @Override
    protected void notifyManagerDelegates(boolean wasDiagnosticComplete, LeoException exception) {
        //nothing to do...
    }

    @Override
    protected void setInternalTaskToNull() {
        super.setInternalTaskToNull();
        // The task can be null here when creating it in taskLaunch threw, because the base runner
        // then processes a null result, which calls this method.
        if (liveDataTask != null) {
            liveDataTask.removeLiveDataListener(liveDataDelegate);
        }
        liveDataTask = null;
        // Clearing the map makes any later launch fail in onPreTaskLaunch until setPidMap is
        // called again.
        pidMap = null;
        mapPollRangeStart = 0;
        mapPollRangeEnd = 0;
    }

    @Override
    protected void launchNotification() {
        //no notification required
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException {
        //make sure pid map has been set
        boolean canLaunch = pidMap != null;

        // A false result makes runTaskOnActiveConnection return an unsuccessful launch result that
        // carries the current activity state.
        return canLaunch;
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice activeDevice, VCIConnection connection) throws LeoException {

        //setup the diagnosis task
        activeNativeLeoTask = liveDataTask = new GetLiveDataTask(context, activeDevice, pidMap, mapPollRangeStart, mapPollRangeEnd);
        // Setting the progress handler routes the task's status and result messages to
        // handleMessage in the base class.
        activeNativeLeoTask.setProgressHandler(this);
        // The listener is attached before executeTask so that no update produced by the task is
        // missed.
        liveDataTask.addLiveDataListener(liveDataDelegate);

        //launch the task
        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, new VCIConnection[] {connection});
        
    }

    /**
     * Captures the entry and values at callback time so that delegates receive them when the
     * posted runnable runs.
     */
    private class LiveDataUpdateDispatchRunnable implements Runnable {

        private PIDMapEntry pidEntry;
        private PIDValues pidValues;

        public LiveDataUpdateDispatchRunnable(PIDMapEntry pidEntry, PIDValues pidValues) {
            this.pidEntry = pidEntry;
            this.pidValues = pidValues;
        }

        @Override
        public void run() {
            //update all delegates
            for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()){
                currentDelegate.liveDataUpdate(pidEntry, pidValues);
            }
        }
    }

    private class LiveDataErrorDispatchRunnable implements Runnable {

        private PIDMapEntry pidEntry;

        public LiveDataErrorDispatchRunnable(PIDMapEntry pidEntry) {
            this.pidEntry = pidEntry;
        }

        @Override
        public void run() {
            //notify all delegates of the error
            for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()){
                currentDelegate.liveDataError(pidEntry);
            }
        }
    }

    /**
     * Receives callbacks from the task and posts each one, so that delegates are called from this
     * handler and not from the code that calls the listener.
     */
    private class LiveDataVciDelegate implements GetLiveDataTask.LiveDataTaskListener {

        @Override
        public void liveDataUpdate(PIDMapEntry pidEntry, PIDValues pidValues) {
            post(new LiveDataUpdateDispatchRunnable(pidEntry, pidValues));
        }

        @Override
        public void liveDataError(PIDMapEntry pidEntry) {
            post(new LiveDataErrorDispatchRunnable(pidEntry));
        }

    }

}
