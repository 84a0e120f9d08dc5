/*
 * The callbacks the data stream manager sends to its listeners: per-PID updates and errors,
 * requests for the next setup choice, and stream closure.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.uscan.model.DiagnosticsItemPID;

public interface DataStreamManagerDelegate {
	
	public void dataUpdated(DiagnosticsItemPID streamPid);
	public void dataError(DiagnosticsItemPID streamPid);
	public void requiresGlobalAddressSelection();
	public void requiresPidRange();
	public void requiresPidRangeList();
	public void streamClosed(boolean wasError);
	
}
