/*
 * Defines the action names, extra keys and integer codes for vehicle profile navigation. It also
 * sends the change-vehicle and remove-vehicle broadcasts, each carrying a vehicle ID as an int
 * extra.
 */
package com.belralix.uscan.control.event;

import android.content.ContextWrapper;
import android.content.Intent;

public class VehicleProfileNavigationEvent
{
    public static final String CHANGE_VEHICLE = "CHANGE_VEHICLE";
    public static final String CHANGE_VEHICLE_KEY = "CHANGE_VEHICLE_KEY";
    /**
     * Receivers must filter on this constant's string value, which differs from the constant's
     * name.
     */
    public static final String REMOVE_VEHICLE = "REMOVE_SELECTED_VEHICLE";
    public static final String BEGIN_SCREEN_TRANSITION = "BEGIN_SCREEN_TRANSITION";
    public static final String END_SCREEN_TRANSITION = "END_SCREEN_TRANSITION";
    public static final String CHANGE_SCREEN = "CHANGE_SCREEN";
    public static final String CHANGE_SCREEN_KEY = "CHANGE_SCREEN_KEY";
    public static final String CHANGE_TAB = "CHANGE_TAB";
    public static final String CHANGE_TAB_KEY = "CHANGE_TAB_KEY";
    public static final String EXIT_PROFILE = "EXIT_PROFILE";

    public static final int INVALID_VEHICLE_ID = -1;

    /**
     * Screen codes and tab codes overlap in value. For example, 1 is both
     * VEHICLE_PROFILE_SCREEN_MAIN and VEHICLE_PROFILE_TAB_SCREEN_DIAGNOSTICS, so a code means
     * something only together with the action or key it travels with.
     */
    public static final int VEHICLE_PROFILE_SCREEN_SETTINGS = 0;
    public static final int VEHICLE_PROFILE_SCREEN_MAIN = 1;
    public static final int VEHICLE_PROFILE_SCREEN_GARAGE = 2;
    public static final int VEHICLE_PROFILE_SCREEN_ADD_VEHICLE = 3;
    public static final int VEHICLE_PROFILE_SCREEN_EDIT_VEHICLE = 4;
    public static final int VEHICLE_PROFILE_SCREEN_INFO_VEHICLE = 5;

    public static final int VEHICLE_PROFILE_TAB_SCREEN_PROFILE = 0;
    public static final int VEHICLE_PROFILE_TAB_SCREEN_DIAGNOSTICS = 1;
    public static final int VEHICLE_PROFILE_TAB_SCREEN_SERVICE = 2;
    public static final int VEHICLE_PROFILE_TAB_SCREEN_LOG = 3;
    public static final int VEHICLE_PROFILE_TAB_SCREEN_MART = 4;
    public static final int VEHICLE_PROFILE_TAB_SCREEN_FIRESTONE = 5;

    public static void broadcastSetVehicleIntent(ContextWrapper context, int vehicleId)
    {
        Intent refreshIntent = new Intent(VehicleProfileNavigationEvent.CHANGE_VEHICLE);
        refreshIntent.putExtra(VehicleProfileNavigationEvent.CHANGE_VEHICLE_KEY, vehicleId);
        // Context.sendBroadcast delivers this to every registered receiver whose filter matches
        // the action.
        context.sendBroadcast(refreshIntent);
    }

    public static void broadcastRemoveVehicleIntent(ContextWrapper context, int vehicleId)
    {
        Intent removeIntent = new Intent(VehicleProfileNavigationEvent.REMOVE_VEHICLE);
        // Both broadcasts store the ID under CHANGE_VEHICLE_KEY, so receivers can tell a removal
        // from a change only by the action.
        removeIntent.putExtra(VehicleProfileNavigationEvent.CHANGE_VEHICLE_KEY, vehicleId);
        context.sendBroadcast(removeIntent);
    }
}
