package com.belralix.leolibrary.common;

import java.io.Serializable;

/**
 * Represents individual PID Map response data information. 
 * @see LeoPIDMap
 */
public class LeoPIDMapData implements Serializable {
	private static final long serialVersionUID = 5317994175627517466L;

	public LeoPIDMapData(byte value) {
		this.value = value;
	}
	
	public byte getValue() {
		return value;
	}
		
	/**
	 * Compares the signed byte values. A null argument gives false.
	 */
	public boolean isEqualToPIDData(LeoPIDMapData data) {
		boolean isEqual = false;
		if(data != null) {
			if(this == data) { 
				isEqual = true;	
			}
			else if(value == data.getValue()) {
				isEqual = true;
			}
		}
		return isEqual;
	}
		
	/*
	 * Function to convert all member variables and type to string format.
	 */
	@Override
	public String toString() { 
		return Byte.toString(value);
	}
	
	private byte value = 0;
}
