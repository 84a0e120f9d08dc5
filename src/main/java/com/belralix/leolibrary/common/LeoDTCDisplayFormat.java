package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LeoDTCDisplayFormat {
	NONE(0),          //!< DTC format is not specified.
	J2012(1),         //!< Use SAE J2012 define for codes.
	DECIMAL(2),       //!< Display using decimal.
	HONDA_MAINSUB(3), //!< Display in Honda style (MAIN SUB).
	HEX(4);           //!< Display in HexaDecimal
	
	/**
	 * get() returns null for an unknown code, which is distinct from NONE(0).
	 */
	private static final Map<Integer, LeoDTCDisplayFormat> lookup = new HashMap<Integer, LeoDTCDisplayFormat>();
	static {
		for (LeoDTCDisplayFormat d : EnumSet.allOf(LeoDTCDisplayFormat.class))
			lookup.put(d.getFormat(), d);
	}

	private int format;

	private LeoDTCDisplayFormat(int format) {
		this.format = format;
	}

	public int getFormat() {
		return format;
	}

	/**
	 * Matches getFormat() codes, so get(4) is HEX and get(5) is null.
	 */
	public static LeoDTCDisplayFormat get(int format) {
		return lookup.get(format);
	}
}
