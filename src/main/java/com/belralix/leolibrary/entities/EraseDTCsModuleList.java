/*
 * Module list for erasing DTCs, with the same shape as the lookup list but backed by
 * DVDBQueryEraseDTCsModuleList. Construction loads the entries through the inherited constructor,
 * and select hands an index to a freshly opened query.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryEraseDTCsModuleList;

public class EraseDTCsModuleList extends ModuleList
{
    /**
     * The empty body still runs ModuleList's constructor, so the entries are loaded on return.
     */
    public EraseDTCsModuleList() throws LeoException {}

    @Override
    protected void load() throws LeoException
    {
        DVDBQueryEraseDTCsModuleList eraseDTCsModuleListQuery = new DVDBQueryEraseDTCsModuleList();

        eraseDTCsModuleListQuery.open();
        try
        {
            // Clearing before load keeps a repeated load from duplicating entries.
            resetLocalData();
            eraseDTCsModuleListQuery.load(this);
        }
        finally
        {
            eraseDTCsModuleListQuery.close();
        }
    }

    /**
     * ModuleList.select(LeoVehicleModule) resolves a module to its list position and calls this
     * method.
     */
    @Override
    public void select(int index) throws LeoException
    {
        DVDBQueryEraseDTCsModuleList eraseDTCsModuleListQuery = new DVDBQueryEraseDTCsModuleList();

        eraseDTCsModuleListQuery.open();
        try
        {
            eraseDTCsModuleListQuery.select(index);
        }
        finally
        {
            eraseDTCsModuleListQuery.close();
        }
    }
}
