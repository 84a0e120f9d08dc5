/*
 * Static helper that hides an activity's title bar and status bar.
 */
package com.belralix.uscan.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

	private WindowUtils() {
	}

	/** Must run before setContentView. */
	public static void requestFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Mask and value are both FLAG_FULLSCREEN, so only that flag is set and other window flags
		// stay as they were.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
