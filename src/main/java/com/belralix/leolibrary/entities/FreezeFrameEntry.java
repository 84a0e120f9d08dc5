/*
 * Pairs a PIDMapEntry with a PIDData value; both are set once in the constructor and returned as
 * stored.
 */
package com.belralix.leolibrary.entities;

public class FreezeFrameEntry
{
    private PIDMapEntry pidMapEntry = null;
    private PIDData pidData = null;

    public FreezeFrameEntry(PIDMapEntry pidMapEntry, PIDData pidData)
    {
        this.pidMapEntry = pidMapEntry;
        this.pidData = pidData;
    }

    public PIDMapEntry getPIDMapEntry()
    {
        return pidMapEntry;
    }

    public PIDData getPIDData()
    {
        return pidData;
    }
}
