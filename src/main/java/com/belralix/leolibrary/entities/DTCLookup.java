/*
 * Runs one filtered DTC lookup when constructed and exposes the results as a DTCs collection that
 * the SVDB query fills.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.svdb.SVDBQueryDTCLookup;

public class DTCLookup
{
    private DTCs dtcs = null;

    public DTCLookup(String dtcFilter) throws LeoException
    {
        // Created before load so the query has an empty collection to fill.
        dtcs = new DTCs();

        load(dtcFilter);
    }

    /**
     * close runs in finally even if load fails; if open throws, close is never reached.
     */
    private void load(String dtcFilter) throws LeoException
    {
        SVDBQueryDTCLookup query = new SVDBQueryDTCLookup();

        query.open(dtcFilter);
        try
        {
            query.load(this);
        }
        finally
        {
            query.close();
        }
    }

    public DTCs get()
    {
        return dtcs;
    }
}
