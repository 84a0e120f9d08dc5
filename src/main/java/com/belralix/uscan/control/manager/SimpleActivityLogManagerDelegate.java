/*
 * Empty implementation of every ActivityLogManagerDelegate callback, so a subclass can override
 * just the log-entry or process events it needs and leave the rest doing nothing.
 */
package com.belralix.uscan.control.manager;

import com.belralix.uscan.control.manager.activitylog.ActivityLogEntryProcess;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;

public class SimpleActivityLogManagerDelegate implements
		ActivityLogManagerDelegate {

	@Override
	public void onLogEntryStartFailed() {

	}

	@Override
	public void onPreLogEntryStart() {

	}

	@Override
	public void onPreLogEntryEnd(ActivityLogEntry.LogEntryResultState resultState, Vehicle vehicle) {

	}

	@Override
	public void onProcessStarted(ActivityLogEntryProcess process) {

	}

	@Override
	public void onProcessFinished(ActivityLogEntryProcess process, boolean success) {

	}

}
