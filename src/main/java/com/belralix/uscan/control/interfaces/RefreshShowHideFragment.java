/*
 * Hooks that let a fragment refresh itself when shown and when it comes back from the back stack.
 */
package com.belralix.uscan.control.interfaces;

public interface RefreshShowHideFragment {
	void refreshOnShow();
	void refreshOnBackstack();
}
