/*
 * Reads the database release letter and release number once, in the constructor, through
 * SVDBQueryDatabaseVersion; the values change only through the private setters. The defaults ' '
 * and 0 remain for any value the query does not set.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.svdb.SVDBQueryDatabaseVersion;

public class DatabaseVersion
{
    private char releaseLetter = ' ';
    private int releaseVersion = 0;

    public DatabaseVersion() throws LeoException
    {
        load();
    }

    private void load() throws LeoException
    {
        SVDBQueryDatabaseVersion query = new SVDBQueryDatabaseVersion();

        // If open throws, close is skipped; once open succeeds, close runs whether load succeeds
        // or fails.
        query.open();
        try
        {
            query.load(this);
        }
        finally
        {
            query.close();
        }
    }

    public char getReleaseLetter()
    {
        return releaseLetter;
    }

    private void setReleaseLetter(char rLetter)
    {
        releaseLetter = rLetter;
    }

    public int getReleaseVersion()
    {
        return releaseVersion;
    }

    private void setReleaseVersion(int rVersion)
    {
        releaseVersion = rVersion;
    }
}
