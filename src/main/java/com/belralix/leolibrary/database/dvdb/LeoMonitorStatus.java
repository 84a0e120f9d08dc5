/*
 * Maps the numeric monitor status codes 0 to 3 to enum constants. A static block fills a lookup
 * map from each constant's code, so get can turn a raw code back into its constant.
 */
package com.belralix.leolibrary.database.dvdb;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Return the monitor support and status.
 */
public enum LeoMonitorStatus {
    NOT_SUPPORTED(0),
    READY(1),
    NOT_READY(2),
    DISABLED(3);

    private int status;

    private LeoMonitorStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    private static final Map<Integer,LeoMonitorStatus> lookup = new HashMap<>();

    static {
        for(LeoMonitorStatus s : EnumSet.allOf(LeoMonitorStatus.class)) {
            lookup.put(s.getStatus(), s);
        }
    }

    /**
     * Returns null for any code that has no constant, such as 4.
     */
    public static LeoMonitorStatus get(int status) {
        return lookup.get(status);
    }

}
