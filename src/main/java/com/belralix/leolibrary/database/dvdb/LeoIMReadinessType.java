/*
 * Pairs the two readiness periods with the int codes 0 and 1 and looks them up by code.
 */
package com.belralix.leolibrary.database.dvdb;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LeoIMReadinessType {
	SINCE_DTCS_CLEARED(0),
	THIS_DRIVE_CYCLE(1);

	private static final Map<Integer, LeoIMReadinessType> lookup
			= new HashMap<Integer, LeoIMReadinessType>();

	static {
		for (LeoIMReadinessType s : EnumSet.allOf(LeoIMReadinessType.class))
			lookup.put(s.getType(), s);
	}

	private int type;

	LeoIMReadinessType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns null for any code other than 0 or 1. The static block fills the map before the first
	 * call.
	 */
	public static LeoIMReadinessType get(int type) {
		return lookup.get(type);
	}   
}
