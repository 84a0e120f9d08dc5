package com.belralix.uscan.control.interfaces;

/**
 * A Fragment which is interested in subverting the standard operation of the back button
 * when it is pressed, should implement this onBackPressed method.
 */
public interface OnBackPressedListener {
    /**
     * Event handler for when the back button is pressed. Return true to indicate an event
     * has been handled, and false to indicate normal back button handling should proceed.
     */
    boolean onBackPressed();
}
