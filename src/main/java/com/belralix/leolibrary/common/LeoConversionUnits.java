/*
 * Maps the integer unit codes 0 and 1 to ENGLISH and METRIC through a lookup built once when the
 * enum loads.
 */
package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for representing english or metric values for unit conversions.
 */
public enum LeoConversionUnits {
	ENGLISH(0),
	METRIC(1);
	
	private static final Map<Integer, LeoConversionUnits> lookup = new HashMap<Integer, LeoConversionUnits>();
	static {
		for(LeoConversionUnits c : EnumSet.allOf(LeoConversionUnits.class))
		lookup.put(c.getUnitsType(), c);
	}
	
	private int unitsType;
	
	private LeoConversionUnits(int unitsType) {
		this.unitsType = unitsType;
	}
	
	public int getUnitsType() {
		return this.unitsType;
	}
	
	/**
	 * Looks up by the stored code, not the ordinal; any other code, such as 2, returns null.
	 */
	public static LeoConversionUnits get(int unitsType) {
		return lookup.get(unitsType);
	}
}
