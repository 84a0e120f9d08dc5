package com.belralix.leolibrary.database.svdb;

/**
 * Internal class used to track an open query using an identifier.
 */
public class SVDBQueryHandle {
    /**
     * Holds the id returned by a native open. The Java side never changes it after construction.
     */
    private int handle = 0;             // The id of the query

    /**
     * Internal class constructor.
     * @param handle Identifier of the query.
     */
    public SVDBQueryHandle(int handle) { this.handle = handle; }

    /**
     * Returns the internal identifier for the opened query.
     * @return Identifier of the query.
     */
    public int get() { return handle; }
}
