/*
 * Holds compile-time constants: logging switches for separate areas, all set to false, and string
 * tags that carry class names.
 */
package com.belralix.leolibrary.utils;

/**
 * Because the flags are static final boolean constants, javac inlines them into reading classes,
 * so code under an if on a false flag can be left out of the compiled output and a changed value
 * needs those classes recompiled.
 */
public class LeoDebug
{
	/******************************************************************************************
                                              DVDB
	 ******************************************************************************************/

	// Class-specific enable flags
	public static final boolean LEO_DVDB_LOGGING_ENABLED 					= false;

	
	/******************************************************************************************
                                              SVDB
	 ******************************************************************************************/

	// Class-specific enable flags
	public static final boolean LEO_SVDB_LOGGING_ENABLED 					= false;
	
	
	/******************************************************************************************
                                            Utils
	 ******************************************************************************************/

	// Class-specific enable flags
	public static final boolean LEO_UTIL_LOGGING_ENABLED 					= false;
	
	/**
	 * Tags are plain string literals, so renaming a class does not change its tag unless the
	 * constant is edited too.
	 */
	public static final String LEO_BIT_MASKING_TAG                        = "BitMaskingUtils";
	public static final String LEO_MAIN_SUB_DTC_TAG                       = "LeoMainSubDTC";
	public static final String LEO_STANDARD_DTC_TAG                       = "LeoStandardDTC";
	public static final String LEO_VEHICLE_SELECTION_QUERY_TAG            = "VehicleSelectionQuery";
}
