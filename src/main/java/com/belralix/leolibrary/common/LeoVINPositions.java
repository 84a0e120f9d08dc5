package com.belralix.leolibrary.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Container describing the position of the VIN block headers on a user specified component.
 * */
public class LeoVINPositions {
	
	public LeoVINPositions() {
		vinPositions = new ArrayList<Byte>();
	}
	
	public void addData(Byte data) { 		/* Adds data to the global byte data vector. */
		vinPositions.add(data);
	}
		
	public int getSize() {
		return vinPositions.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getSize()-1.
	 */
	public Byte getData(int index) {				/* Get's the data at the specified position. */
		return vinPositions.get(index);
	}
	
	
	/**
	 * Returns the live list, so caller edits change this container.
	 */
	public List<Byte> getBytes() { 				/* Gets all byte data. */
		return vinPositions;
	}
	
	private List<Byte> vinPositions = null;
}
