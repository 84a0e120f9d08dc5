package com.belralix.leolibrary.database.svdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.DatabaseVersion;

/**
 * Used to query the database version.
 */
public class SVDBQueryDatabaseVersion {

    private boolean queryOpened = false;            // Indicator if the query was opened
    private SVDBQueryHandle queryHandle = null;     // Handle to the query

    /**
     * Native library wrapper class constructor for a SVDBQueryDatabaseVersion object.
     * @throws LeoException
     */
    public SVDBQueryDatabaseVersion() throws LeoException {
        // The native library must already be initialised, or no query object can be built.
        if(!LeoInterface.initialized()) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }
    }

    /**
     * Initializes the internal state so data can be loaded.
     * @throws LeoException
     */
    public void open() throws LeoException {
        // Only one query may be open at a time. Close it before opening again.
        if(queryOpened) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        queryHandle = nativeOpen();
        // Set only after nativeOpen returns, so a failed open leaves the object closed and open
        // can be retried.
        queryOpened = true;
    }

    /**
     * Closes the internal state.
     * @throws LeoException
     */
    public void close() throws LeoException {
        if(!queryOpened) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        // If nativeClose throws, queryOpened stays true and close may be called again.
        nativeClose(queryHandle);
        queryOpened = false;
    }

    /**
     * Populates a data container for fetch.
     * @param data Object to populate with fetched data.
     * @throws LeoException
     */
    public void load(DatabaseVersion data) throws LeoException {
        // load is valid only between open and close.
        if(!queryOpened) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        nativeLoad(data, queryHandle);
    }

    // Native interface function to open the database version query
    private native SVDBQueryHandle nativeOpen() throws LeoException;

    // Native interface function to close the database version query
    private native void nativeClose(SVDBQueryHandle queryHandle) throws LeoException;

    // Native interface function to load the DatabaseVersion object with data from the query
    private native void nativeLoad(DatabaseVersion data, SVDBQueryHandle queryHandle) throws LeoException;
}
