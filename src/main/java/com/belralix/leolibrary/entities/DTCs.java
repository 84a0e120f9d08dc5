/*
 * Keeps a list of DTCData in step with the store behind DVDBQueryDTCs. load replaces the local
 * entries with the stored ones, and flush empties both the store and the local list. update clears
 * the store, writes the local list, and then reads it back. Each operation opens its own query and
 * closes it in finally.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryDTCs;

import java.util.ArrayList;
import java.util.List;

public class DTCs
{
    private List<DTCData> dtcs = null;

    public DTCs()
    {
        dtcs = new ArrayList<DTCData>();
    }

    /**
     * Keeps the passed list itself, not a copy, so load, flush and update clear and refill the
     * caller's list too.
     */
    public DTCs(List<DTCData> dtcCodes)
    {
        dtcs = dtcCodes;
    }

    private void resetLocalData()
    {
        dtcs.clear();
    }

    public void load() throws LeoException
    {
        DVDBQueryDTCs query = new DVDBQueryDTCs();

        query.open();
        try
        {
            // Cleared first so that reloading replaces the entries instead of appending
            // duplicates.
            resetLocalData();
            query.load(this);
        }
        finally {
            query.close();
        }
    }

    public void flush() throws LeoException {
        DVDBQueryDTCs query = new DVDBQueryDTCs();

        query.open();
        try {
            // The store is flushed before the local list, so if flush throws, the local entries
            // survive.
            query.flush();
            resetLocalData();
        }
        finally {
            query.close();
        }
    }

    public void update() throws LeoException
    {
        DVDBQueryDTCs query = new DVDBQueryDTCs();

        query.open();
        try
        {
            query.flush();  // flush old DTCs
            // update must run before resetLocalData, because clearing first would leave nothing to
            // write. The reload then makes the local list match what the store now holds.
            query.update(this);
            resetLocalData();
            query.load(this);
        }
        finally
        {
            query.close();
        }
    }

    private int getSize()
    {
        return dtcs.size();
    }

    private DTCData getDTC(int DTCIndex)
    {
        return dtcs.get(DTCIndex);
    }

    private void addDTC(DTCData dtc)
    {
        dtcs.add(dtc);
    }

    /**
     * Returns the live list; entries added through it are what update writes.
     */
    public List<DTCData> getDTCs()
    {
        return dtcs;
    }
}
