/*
 * Loads the fix levels for one DTC in the constructor through SVDBQueryIdentifixFixes and exposes
 * them as a list. DTCs in other display formats get an empty list and open no query.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.database.svdb.SVDBQueryIdentifixFixes;

import java.util.ArrayList;
import java.util.List;

public class IdentifixFixes
{
    private List<IdentifixFixLevel> fixLevels = null;

    public IdentifixFixes(LeoDTC dtc) throws LeoException
    {
        fixLevels = new ArrayList<IdentifixFixLevel>();

        load(dtc);
    }

    /**
     * dtcToLookUp must be non-null because its display format is read first. The list is cleared
     * first, so a repeat call cannot mix levels from two codes.
     */
    private void load(LeoDTC dtcToLookUp) throws LeoException
    {
        fixLevels.clear();

        if (dtcToLookUp.getDisplayFormat() == LeoDTCDisplayFormat.J2012)
        {
            SVDBQueryIdentifixFixes query = new SVDBQueryIdentifixFixes();

            query.open();
            try
            {
                // close runs in finally even if load fails; a failing open skips it.
                query.load(this, dtcToLookUp);
            }
            finally
            {
                query.close();
            }
        }
    }

    private void addFixLevel(IdentifixFixLevel fixLevel)
    {
        fixLevels.add(fixLevel);
    }

    public List<IdentifixFixLevel> getFixLevels()
    {
        return fixLevels;
    }
}
