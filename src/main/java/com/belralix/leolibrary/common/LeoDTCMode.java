/*
 * Maps the integer DTC mode codes 0 to 26 to constants. The static block keys each constant by its
 * code in a HashMap, and get reads that map, returning null for unmapped codes such as 27 or -1.
 */
package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * DTC Modes Supported by the SVDB.
 *
 */
public enum LeoDTCMode {
	
	MODE_NA(0),
	
	MODE_HISTORIC(1),
	
	MODE_CURRENT(2),
	
	MODE_PENDING(3),
	
	MODE_INTERMITTENT(4),
	
	MODE_MIL(5),
	
	MODE_NON_MIL(6),
	
	MODE_TEMP(7),
	
	MODE_STORED_DTC(8),
	
	MODE_ACTIVE_DTC(9),
	
	MODE_TEMP_MIL(10),
	
	MODE_CURRENT_MIL(11),
	
	MODE_HISTORY_MIL(12),
	
	MODE_HISTORY_CURRENT(13),
	
	MODE_CURRENT_HISTORY_MIL(14),
	
	MODE_SCI_MIL_CODE(15),
	
	MODE_SCI_NON_MIL_CODE(16),
	
	MODE_ACTIVE_MIL(17),
	
	MODE_STORED_MIL(18),
	
	MODE_PENDING_MIL(19),
	
	MODE_PERMANENT(20),
	
	MODE_GLOBAL_MODE3(21),
	
	MODE_ISO14229_CONFIRMED_MIL(22),
	
	MODES_3_7(23),
	
	MODES_3_A(24),
	
	MODES_7_A(25),
	
	MODES_3_7_A(26);
	
	/**
	 * If two constants shared a code, the later one put into this map would replace the earlier
	 * one.
	 */
	private static final Map<Integer, LeoDTCMode> lookup
	= new HashMap<Integer, LeoDTCMode>();
	static {
		for (LeoDTCMode m : EnumSet.allOf(LeoDTCMode.class))
			lookup.put(m.getMode(), m);
	}

	private int mode;

	private LeoDTCMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public static LeoDTCMode get(int mode) {
		return lookup.get(mode);
	}
}
