package com.belralix.leolibrary.database.svdb;

/**
 * All of the vehicle selection methods that the library supports.
 */
public enum SelectionMethod {
    /**
     * Constant order sets ordinal(), so reordering changes ordinal values.
     */
    None,
    Auto,
    Manual,
    VIN
}
