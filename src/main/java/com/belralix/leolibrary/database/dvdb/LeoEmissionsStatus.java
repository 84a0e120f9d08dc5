/*
 * Maps each emission readiness state to an int code and back.
 */
package com.belralix.leolibrary.database.dvdb;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Status of a particular emission component
 *
 */
public enum LeoEmissionsStatus {
    READY(0),
    NOT_READY(1),
    INCOMPLETE(2);

    private static final Map<Integer, LeoEmissionsStatus> lookup
            = new HashMap<Integer, LeoEmissionsStatus>();

    static {
        // Filled once at class load. Each constant has its own code, so no entry overwrites
        // another.
        for (LeoEmissionsStatus s : EnumSet.allOf(LeoEmissionsStatus.class))
            lookup.put(s.getStatus(), s);
    }

    private int status;

    LeoEmissionsStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns null for codes outside 0 to 2, so get(3) gives null while get(1) gives NOT_READY.
     */
    public static LeoEmissionsStatus get(int status) {
        return lookup.get(status);
    }
}
