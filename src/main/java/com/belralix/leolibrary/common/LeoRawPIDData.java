package com.belralix.leolibrary.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains vector of PID data bytes from the ECU. 
 * @see LeoVehicle
 */
public class LeoRawPIDData {
	
	public LeoRawPIDData() {
		pidData = new ArrayList<Byte>();
	}
	
	public int getSize() {
		return pidData.size();						/* Get the size of the PID data. */
	}
	
	/**
	 * Private, so within this class only deepCopy calls it.
	 */
	private void addData(Byte data) { 		/* Adds data to the global byte data vector. */
		pidData.add(data);
	}
	
	public Byte getData(int index) {				/* Get's the data at the specified position. */
		return pidData.get(index);
	}
	
	/**
	 * Returns the live list, so changes by the caller show up in this object.
	 */
	public List<Byte> get() { 				/* Gets all byte data. */
		return pidData;
	}
	
	/**
	 * New list with the same Byte values. Byte is immutable, so the copy is independent.
	 */
	public LeoRawPIDData deepCopy() { 
		LeoRawPIDData copy = new LeoRawPIDData();
		for( Byte data : pidData ) 
			copy.addData(data);
	    return copy;
	}
	
	private List<Byte> pidData = null;
}
