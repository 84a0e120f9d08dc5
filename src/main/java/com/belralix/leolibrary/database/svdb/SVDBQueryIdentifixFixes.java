package com.belralix.leolibrary.database.svdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.entities.IdentifixFixes;

/**
 * Class that is interfaces to the native library for a selected vehicle Identifix Fixes query object.
 */
public class SVDBQueryIdentifixFixes {

    private boolean queryOpened = false;            // Indicator if the query was opened
    private SVDBQueryHandle queryHandle = null;     // Handle to the query

    /**
     * Native library wrapper class constructor for a SVDBQueryIdentifixFixes object.
     * @throws LeoException
     */
    public SVDBQueryIdentifixFixes() throws LeoException {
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
     * Populates a data container with the fixes for the given DTC.
     * @param dtc DTC code to lookup matching identifix fixes.
     * @param data Object to populate with fetched data
     * @throws LeoException
     */
    public void load(IdentifixFixes data, LeoDTC dtc) throws LeoException {
        // load is valid only between open and close. Each call may pass a different DTC on the
        // same open query.
        if(!queryOpened) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        nativeLoad(data, dtc, queryHandle);
    }

    // Native interface function to open the Identifix Fixes query
    private native SVDBQueryHandle nativeOpen() throws LeoException;

    // Native interface function to close the Identifix Fixes query
    private native void nativeClose(SVDBQueryHandle queryHandle) throws LeoException;

    // Native interface function to load the IdentifixFixes object with data from the query
    private native void nativeLoad(IdentifixFixes data, LeoDTC dtc, SVDBQueryHandle queryHandle) throws LeoException;
}
