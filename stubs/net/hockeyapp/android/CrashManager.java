package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's crash reporting (a crash service of its maker's that can't be had):
 * registering does nothing, so no crash report is ever sent.
 */
public class CrashManager {
    public static void register(Context context, String appIdentifier) {
    }
}
