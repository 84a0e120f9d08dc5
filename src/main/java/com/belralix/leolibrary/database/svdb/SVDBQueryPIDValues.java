package com.belralix.leolibrary.database.svdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDValues;

/**
 * Class that is adaptively interfaces to the native library for a PID Values query object.
 */
public class SVDBQueryPIDValues {

    private boolean queryOpened = false;            // Indicator if the query was opened
    private SVDBQueryHandle queryHandle = null;     // Handle to the query

    /**
     * Native library wrapper class constructor for a SVDBQueryPIDValues object.
     * @throws LeoException
     */
    public SVDBQueryPIDValues() throws LeoException {
        // The native library must already be initialised, or no query object can be built.
        if(!LeoInterface.initialized()) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }
    }

    /**
     * Initializes the internal state so data can be loaded.
     * @param pidData Object that contains the information necessary to populate the query input parameters.
     * @throws LeoException
     */
    public void open(PIDData pidData) throws LeoException {
        // Only one query may be open at a time. The pidData inputs are fixed until the query is
        // closed and reopened.
        if(queryOpened) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        queryHandle = nativeOpen(pidData);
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
    public void load(PIDValues data) throws LeoException {
        // load is valid only between open and close.
        if(!queryOpened) {
            throw new LeoException(LeoStatus.INVALID_REQUEST);
        }

        nativeLoad(data, queryHandle);
    }

    // Native interface function to open the PIDValues query
    private native SVDBQueryHandle nativeOpen(PIDData pidData) throws LeoException;

    // Native interface function to close the PIDValues query
    private native void nativeClose(SVDBQueryHandle queryHandle) throws LeoException;

    // Native interface function to load the PIDValues object with data from the query
    private native void nativeLoad(PIDValues data, SVDBQueryHandle queryHandle) throws LeoException;
}
