/*
 * Ordered collection of FreezeFrameEntry values. Entries are appended through the private addData
 * and read either by position or as the whole list.
 */
package com.belralix.leolibrary.entities;

import java.util.ArrayList;
import java.util.List;

public class FreezeFrame
{
    private List<FreezeFrameEntry> freezeFrameData = null;

    public FreezeFrame()
    {
        freezeFrameData = new ArrayList<FreezeFrameEntry>();
    }

    public int getSize()
    {
        return freezeFrameData.size();
    }

    private void addData(FreezeFrameEntry freezeFrameEntry)
    {
        freezeFrameData.add(freezeFrameEntry);
    }

    /**
     * Valid indexes run from 0 to getSize() - 1; any other index makes List.get throw
     * IndexOutOfBoundsException.
     */
    public FreezeFrameEntry getData(int index)
    {
        return freezeFrameData.get(index);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FreezeFrameEntry> getData()
    {
        return freezeFrameData;
    }
}
