/*
 * Adds a log entry result state to the base async result. It starts at Incomplete until
 * setLogEntryResultState replaces it.
 */
package com.belralix.uscan.control.manager.activitylog;

import com.belralix.uscan.model.ActivityLogEntry;

public class EndLogEntryAsyncResult extends ActivityLogEntryAsyncResult
{
    private ActivityLogEntry.LogEntryResultState mLogEntryResultState = ActivityLogEntry.LogEntryResultState.Incomplete;

    public EndLogEntryAsyncResult()
    {
        super();
    }

    public void setLogEntryResultState(ActivityLogEntry.LogEntryResultState state)
    {
        mLogEntryResultState = state;
    }

    public ActivityLogEntry.LogEntryResultState getLogEntryResultState()
    {
        return mLogEntryResultState;
    }
}
