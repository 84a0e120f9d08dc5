package com.belralix.uscan.util;

/**
 * To turn on logging, change the LOGGING_ENABLED bool to 'true'.
 * To disable logging, change the LOGGING_ENABLED bool to 'false'.
 */
public class UScanDebug
{
    /**
     * This bool controls whether logging is enabled.
     *     false == logging disabled
     *     true  == logging enabled
     */
    public static final boolean LOGGING_ENABLED = false;

    /**
     * LOGGING_TAG for all logs from the UScan application.
     */
    public static final String LOGGING_TAG = "UScan";

	/**
	 * All of these flags are compile-time constants. Java inlines them into the classes that read
	 * them, so changing one requires recompiling those classes. Code guarded by a false constant
	 * may be left out of the build.
	 */
	public static final boolean TEST_WEB_SERVICES = false;

    /**
     * Vehicle navigation permission levels
     */
    public static enum VehicleNavigationPermissions
    {
        /**
         * The order of the constants fixes their ordinal values, so reordering changes ordinal()
         * and compareTo results.
         */
        All, None, Application
    }
    public static final VehicleNavigationPermissions DEFAULT_PERMISSIONS = VehicleNavigationPermissions.None;

    public static final boolean DEFAULT_NAVIGATION_PERMISSIONS_ENABLED = false;
    
    public static final boolean ENGINEERING_SETTINGS_DEBUG_ENABLED = false;

    /** Set to true if we always want to force a new app version to be found (for instance, during debugging) */
    public static final boolean ALWAYS_NEW_APP_VERSION = false;

    public static final boolean DEBUG_VSA_UI_ENABLED = false;
    
    /** Forces VCI to rebrand again */
	public static final boolean FORCE_VCI_REBRAND = false;
	
	/** Resets VCI_Rebranded value */
	public static final boolean RESET_VCI_REBRAND_VALUES = false;

    /** Prompt for permission to update the firmware of a VCI on rebrand */
    public static final boolean PERMIT_FIRMWARE_REFLASH = false;

    public static final boolean VIEW_SERVER_ENABLED = false;
    
    public static final boolean IAB_DEBUG_TOASTS = false;
    public static final boolean IAB_DEBUG_LOGGING = false;  
    
    public static final boolean USE_STATIC_GOOGLE_SKUS = false;
    
    public static final boolean SPLASH_DEV_NAV_ENABLED = false;

 
    public static final boolean DATASTREAM_FORCE_GLOBAL_ADDRESS_SELECTION = false;
    public static final boolean DATASTREAM_ENABLED = true;

    public static final boolean FREEZE_FRAME_ENABLED = true;

    public static final boolean SIMULATED_PLOT_DATA = false;

    public static final boolean VEHICLE_PROFILE_SHARING_ENABLED = true;

    public static final boolean FAKE_FREEZE_FRAME_DATA = false;

    public static final boolean SHARING_DATASTREAM_LOGS_ENABLED = true;
    
    public static final boolean SHOW_HUD_DURING_CALIBRATE_VSA = true;
}
