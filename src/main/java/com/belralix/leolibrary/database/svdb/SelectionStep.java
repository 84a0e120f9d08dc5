package com.belralix.leolibrary.database.svdb;

/**
 * Enumerated values to set the current vehicle selection state.
 */
public enum SelectionStep {
    /**
     * Constant order sets ordinal(), so reordering changes ordinal values.
     */
    Method,
    Region,
    Year,
    Type,
    Make,
    Model,
    Engine,
    Additional,
    VIN,
    AutoStart,
    AutoRetry,
    Confirm,
}
