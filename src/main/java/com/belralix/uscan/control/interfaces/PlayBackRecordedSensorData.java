/*
 * Contract for recorded sensor-data playback over a data stream. An implementation holds the list
 * of PIDs to stream, resolves a global address from a LEO index and selects or invalidates it, and
 * runs the stream on the active connection. It also sets the window of samples being polled.
 * Delegates of type T are added and removed with boolean results.
 */
package com.belralix.uscan.control.interfaces;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.List;

public interface PlayBackRecordedSensorData<T> {
    List<DiagnosticsItemPID> getDataStreamPids();
    GlobalAddressList getGlobalAddressList() throws LeoException;

    boolean addDelegate(T delegate);
    boolean isDataStreamActive();
    boolean removeDelegate(T delegate);
    void setDataStreamPids(List<DiagnosticsItemPID> dataStreamPids);
    void getGlobalAddress(int leoIndex);
    void selectGlobalAddress(int globalAddress);
    boolean invalidateSelectedGlobalAddress();
    ConnectionTaskLaunchResult runDataStreamOnActiveConnection();

    void selectInitialPollingRange(int firstSampleIndex, int xAxisSampleCount);
    void updatePollingRange(int firstSampleIndex, int xAxisSampleCount);
}
