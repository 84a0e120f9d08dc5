/*
 * Level indicators, each with an integer code from 0 to 3; a static map turns a code back into its
 * constant.
 */
package com.belralix.leolibrary.entities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IdentifixFixLevelIndicator
{
    TOP(0), FREQUENT(1), OTHER(2), INVALID(3);

    private static final Map<Integer, IdentifixFixLevelIndicator> lookup = new HashMap<Integer, IdentifixFixLevelIndicator>();

    /**
     * Static initializers run in textual order, so the constants and the empty map already exist
     * when this loop fills it.
     */
    static
    {
        for(IdentifixFixLevelIndicator indicator : EnumSet.allOf(IdentifixFixLevelIndicator.class))
        {
            lookup.put(indicator.getValue(), indicator);
        }
    }

    private int value;

    private IdentifixFixLevelIndicator(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * For example, get(1) returns FREQUENT, while a code outside 0 to 3, such as get(7), returns
     * null rather than INVALID.
     */
    public static IdentifixFixLevelIndicator get(int value)
    {
        return lookup.get(value);
    }
}
