/*
 * Maps the integer codes 0 to 4 to license categories through a lookup filled once at class load.
 * get returns null for any code outside that range, such as 5.
 */
package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LeoDTCLicenseCategory {

	GLOBAL(0),
	POWERTRAIN(1),
	ABS(2),
	SRS(3),
	NA(4);

	private static final Map<Integer, LeoDTCLicenseCategory> lookup = new HashMap<Integer, LeoDTCLicenseCategory>();
	static {
		for (LeoDTCLicenseCategory p : EnumSet.allOf(LeoDTCLicenseCategory.class))
			lookup.put(p.getValue(), p);
	}

	private int value;

	private LeoDTCLicenseCategory(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static LeoDTCLicenseCategory get(int value) {
		return lookup.get(value);
	}
}
