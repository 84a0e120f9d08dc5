/*
 * Lets an activity run its own exit transition using data of type T, and names the intent extra
 * for a requested transition.
 */
package com.belralix.uscan.control.interfaces;

public interface ActivityWithCustomTransition<T> {
    /** Intent extra: requested transition */
    public static final String EXTRA_REQUEST_TRANSITION = "REQUEST_TRANSITION";
    public static final int INVALID_DEFAULT = Integer.MIN_VALUE;
    void transitionOut(T localData);
}
