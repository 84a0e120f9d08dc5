/*
 * Replaces a live data stream manager during playback of recorded pids, so that no device is
 * involved. addDelegate keeps one delegate and asks it to select a global address at once. Getting
 * or selecting an address then asks that delegate for a pid range. The other calls report success
 * or do nothing.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.uscan.control.interfaces.PlayBackRecordedSensorData;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

/** PlayRecordedDataStreamManager stands in for a live data stream manager so that recorded data stream pids
 * can be played back without interfacing with the UScan.
 */

public class PlayRecordedDataStreamManager implements PlayBackRecordedSensorData<DataStreamManagerDelegate> {
    /**
     * Starts as an empty list, so getDataStreamPids returns a non-null list before any set; the
     * setter stores the caller's list object itself.
     */
    private List<DiagnosticsItemPID> recordedDataStreamPids = new ArrayList<>();
    DataStreamManagerDelegate delegate;

    @Override
    public void setDataStreamPids(List<DiagnosticsItemPID> itemPidList) {
        recordedDataStreamPids = itemPidList;
    }

    @Override
    public List<DiagnosticsItemPID> getDataStreamPids() {
        return recordedDataStreamPids;
    }

    @Override
    public boolean addDelegate(DataStreamManagerDelegate delegate) {
        // Each call replaces any earlier delegate, so only the most recent one receives callbacks.
        this.delegate = delegate;

        this.delegate.requiresGlobalAddressSelection();
        return true;
    }

    @Override
    public boolean removeDelegate(DataStreamManagerDelegate delegate) {
        // Removal leaves the stored delegate in place and always reports success.
        return true;
    }

    @Override
    public boolean isDataStreamActive() {
        return true;
    }

    @Override
    public void updatePollingRange(int start, int count) {
    }

    @Override
    public GlobalAddressList getGlobalAddressList() {
        GlobalAddressList globalAddressList;
        // Builds a fresh list on each call; if construction throws LeoException, null is returned,
        // so callers must handle null.
        try {
            globalAddressList = new GlobalAddressList();
        } catch (LeoException e) {
            e.printStackTrace();
            return null;
        }
        return globalAddressList;
    }

    @Override
    public ConnectionTaskLaunchResult runDataStreamOnActiveConnection() {
        // The launch is reported as successful, with an available state, an invalid task code,
        // resource id 0, and no cancel option.
        ConnectionActivityState activityState = new ConnectionActivityState(ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE, ConnectionActivityState.CONNECTION_TASK_INVALID, 0, false, "Faked For Playback");
        return new ConnectionTaskLaunchResult(true, activityState);
    }

    @Override
    public void getGlobalAddress(int globalAddress) {
        // The address is ignored; this relies on addDelegate having already stored a delegate.
        delegate.requiresPidRange();
    }

    @Override
    public void selectInitialPollingRange(int start, int count) {
        // This delegates to updatePollingRange, which has an empty body, so the range has no
        // effect during playback.
        updatePollingRange(start, count);
    }

    @Override
    public void selectGlobalAddress(int globalAddress) {
        delegate.requiresPidRange();
    }

    @Override
    public boolean invalidateSelectedGlobalAddress() {
        return true;
    }
}
