package net.hockeyapp.android;

import android.app.Activity;

/**
 * Stand-in for HockeyApp's update check (its maker's distribution service, which can't be had):
 * registering does nothing, so no update is ever offered.
 */
public class UpdateManager {
    public static void register(Activity activity, String appIdentifier) {
    }
}
