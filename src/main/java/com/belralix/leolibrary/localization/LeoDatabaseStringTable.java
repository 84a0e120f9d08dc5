/*
 * Enumerates the native string tables, each tied to an integer code, and resolves a code back to
 * its constant through a static map filled once at class load.
 */
package com.belralix.leolibrary.localization;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LeoDatabaseStringTable
{
	ACRONYM_NAME( 0 ),
	ACRONYM_TEXT( 1 ),
	
	COMPONENT_LOCATION_NAME( 2 ),
	COMPONENT_LOCATION_TEXT( 3 ),
	
	DTC_DEFINITION( 4 ),
	DTC_GMLAN_FAILURE( 5 ),
	DTC_NISSANCAN_FAILURE( 6 ),
	
	PID_COMMON_UNITS( 7 ),
	PID_ENGLISH_UNITS( 8 ),
	PID_METRIC_UNITS( 9 ),
	PID_LONG_TEXT( 10 ),
	PID_SHORT_TEXT( 11 ),
	PID_O2_LONG_TEXT( 12 ),
	PID_O2_SHORT_TEXT( 13 ),
	
	VIN_REGION( 14 ),
	VIN_YEAR( 15 ),
	VIN_MAKE( 16 ),
	VIN_CAR_TRUCK( 17 ),
	VIN_MODEL( 18 ),
	VIN_ENGINE( 19 ),
	VIN_SPECIAL( 20 ),
	
	MODULE_NAME( 21 ),
	MODULE_DESCRIPTION( 22 ),
	
	IDFX_FIX_LEVEL( 23 ),
	IDFX_FIX_ACTION( 24 ),
	IDFX_FIX_ELEMENT( 25 ),
	IDFX_FIX_EXCEPTION( 26 ),
	
	UNDEFINED( 27 );
	
	/**
	 * Codes run from 0 to 27 in declaration order and are unique, so each map key holds exactly
	 * one constant.
	 */
	private int table;
	
	private LeoDatabaseStringTable( int table )
	{
		this.table = table;
	}
	
	public int getTable()
	{
		return this.table;
	}
	
	private static final Map< Integer, LeoDatabaseStringTable > lookup =
                                                                           new HashMap< Integer, LeoDatabaseStringTable >();

	/**
	 * Enum constants are created before this block runs, so every constant is present; a repeated
	 * code would overwrite the earlier map entry.
	 */
	static
	{
		for
		(
			LeoDatabaseStringTable table
			:
			EnumSet.allOf( LeoDatabaseStringTable.class )
		)
	   {
	     lookup.put( table.getTable() , table );
	   }
	}

	/**
	 * Returns null for a code with no constant, for example get(28) or get(-1).
	 */
	public static LeoDatabaseStringTable get( int table )
	{
		return lookup.get( table );
	}
}
