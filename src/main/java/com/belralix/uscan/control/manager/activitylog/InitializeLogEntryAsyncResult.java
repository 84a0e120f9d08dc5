/*
 * Adds a flag to the base async result that records whether a task was running; the flag stays
 * false until it is set.
 */
package com.belralix.uscan.control.manager.activitylog;

public class InitializeLogEntryAsyncResult extends ActivityLogEntryAsyncResult
{
    private boolean mTaskWasRunning;

    public InitializeLogEntryAsyncResult()
    {
        super();
    }

    public void setTaskWasRunning(boolean taskWasRunning)
    {
        mTaskWasRunning = taskWasRunning;
    }

    public boolean getTaskWasRunning()
    {
        return mTaskWasRunning;
    }
}
