/*
 * Holds one monitor's name, state text and status. The no-arg constructor leaves name and state
 * null and the status NOT_SUPPORTED; the other constructor sets all three.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.localization.LeoString;

public class IMMonitorData
{
    private LeoString name = null;
    private LeoString state = null;
    private LeoMonitorStatus status = LeoMonitorStatus.NOT_SUPPORTED;

    public IMMonitorData() { }

    public IMMonitorData(LeoString name, LeoString state, LeoMonitorStatus status)
    {
        this.name = name;
        this.state = state;
        this.status = status;
    }

    public LeoString getName()
    {
        return name;
    }

    public LeoString getState()
    {
        return state;
    }

    public LeoMonitorStatus getStatus()
    {
        return status;
    }
}
