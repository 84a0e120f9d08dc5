package com.belralix.leolibrary;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoLanguage;
import com.belralix.leolibrary.database.svdb.SelectionQueryDetails;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;

import java.util.Locale;

/**
 * Main class that wraps all access to the LEO Library.
 */
public class LeoInterface
{	
	/* Singleton instance */
	private static LeoInterface leo = null;
	
	/* Set to true once the library has been initialized */
	private static boolean initialized = false;	
	
	/* Location of PDM Files for serial communication */
	private String PDMPath;
	
	static {
		/* Load Native library */
		String lib = "LeoInterface";
		// Runs once, when the class is first initialized and before any native method here can be
		// called. If loading fails, the class cannot be used.
		System.loadLibrary(lib);
	}
	
	/**
	 * Constructor.
	 * @param pdmPath Location of the PDM files used for serial communication.
	 */
	private LeoInterface(String pdmPath) {
		PDMPath = pdmPath + "/";
	}
	
	/**
	 * Returns the only instance of the LeoInterface class.
	 * @param context Context whose files directory holds the PDM files.
	 * @return Instance of the LeoInterface class.
	 * @throws LeoException
	 */
	public static LeoInterface getLeoInterface(Context context) throws LeoException {
		//If it hasn't been created and initialized yet, initialize
		if(leo == null || !initialized) {
			// The initializing caller's context fixes the PDM path. Later calls ignore their context.
			leo = new LeoInterface(context.getFilesDir().getAbsolutePath());
			leo.initialize();
			
			// Set only after initialize() returns. If nativeInit throws, initialized() stays false
			// and the exception reaches the caller.
			initialized = true;
		}
		return leo;
	}
	
	public static boolean initialized() {
		return initialized;
	}
	
	/**
	 * Initializes the LEO Library.
	 * @throws LeoException
	 */
	private void initialize() throws LeoException {
		// The native side receives the enum ordinal, not the language string. For example, "de"
		// gives 3.
		nativeInit(LeoLanguage.getIndex(getPhoneLanguage()));
	}
	
	/**
	 * Cleans up the LEO Library.
	 * @throws LeoException
	 */
	public void cleanup() throws LeoException {
		// Clears the flag, so the next getLeoInterface call creates and initializes a new
		// instance through nativeInit.
		nativeCleanup();
		initialized = false;
	}
	
	/**
	 * @return Returns the 2 character string of the language locale.
	 */
	private String getPhoneLanguage() {
		// A Canadian French locale still reports "fr", so it maps to LANG_FRENCH.
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Creates and initializes a new instance of a query for selection to pass to VDB.
	 * @return The object that contains the populated VDB query.
	 */
	public VehicleSelectionQuery newQuery(SelectionQueryDetails SQD) {
		return new VehicleSelectionQuery(SQD);
	}
	
	/*** PRIVATE SYSTEM FUNCTIONS ***/
	
	/**
	 * Initializes the LEO Library.
	 * @param language Index of the LeoLanguage to use.
	 * @throws LeoException
	 */
	private native void nativeInit(int language) throws LeoException;

	/**
	 * Cleans up the LEO Library
	 * @throws LeoException
	 */
	private native void nativeCleanup() throws LeoException;	
	
	private static native void nativeLanguageChanged(int LeoLanguage) throws LeoException;

}
