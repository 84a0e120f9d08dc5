/*
 * Module list for DTC lookup, backed by DVDBQueryDTCLookupModuleList. The inherited constructor
 * calls load, which clears the entries and refills them from the query. select passes a chosen
 * index to a freshly opened query of the same kind.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryDTCLookupModuleList;

public class DTCLookupModuleList extends ModuleList
{
    /**
     * The empty body still runs the ModuleList constructor, so the entries are loaded before this
     * constructor returns.
     */
    public DTCLookupModuleList() throws LeoException {}

    @Override
    protected void load() throws LeoException
    {
        DVDBQueryDTCLookupModuleList lookupModuleListQuery = new DVDBQueryDTCLookupModuleList();

        lookupModuleListQuery.open();
        try
        {
            // Cleared only after open succeeds, so a failed open leaves any earlier entries in
            // place.
            resetLocalData();
            lookupModuleListQuery.load(this);
        }
        finally
        {
            lookupModuleListQuery.close();
        }
    }

    /**
     * Each call opens its own query and closes it in finally, so nothing stays open between
     * selections.
     */
    @Override
    public void select(int index) throws LeoException
    {
        DVDBQueryDTCLookupModuleList lookupModuleListQuery = new DVDBQueryDTCLookupModuleList();

        lookupModuleListQuery.open();
        try
        {
            lookupModuleListQuery.select(index);
        }
        finally
        {
            lookupModuleListQuery.close();
        }
    }
}
