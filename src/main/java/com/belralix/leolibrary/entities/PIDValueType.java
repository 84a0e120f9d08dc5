/*
 * Maps each PID value kind to a fixed integer code and back. The static block fills the
 * code-to-constant table once, when the class loads. get() returns null for a code with no
 * constant, such as 3.
 */
package com.belralix.leolibrary.entities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PIDValueType {
	ANALOG(0),
	DIGITAL(1),
	STRING(2);

	private int value;
	private static final Map<Integer, PIDValueType> lookup = new HashMap<Integer, PIDValueType>();
	
	static {
		for (PIDValueType enumType : EnumSet.allOf(PIDValueType.class))
            lookup.put(enumType.getValueType(), enumType);
    }

	private PIDValueType(int value) {
		this.value = value;
	}
	
	public int getValueType() {
		return value;
	}
	
	public static PIDValueType get(int value) { 
        return lookup.get(value);
	}

}
