package com.belralix.leolibrary.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a member function to return the supported parameters of a vehicle.
 * 
 * The PID map corresponds to input PIDs ((2, 9 or 22) excluding asking for the map (0, 5 or 21).  
 * Refer to the OBD PID reference for PIDs that return a PID map (PIDs that have A, B, C and D variables). \n
 * 
 * For PIDs 22XXXX, the source is listed at the end.
 * @see LeoPIDData
 * @see LeoVehicle
 */
public class LeoPIDMap implements Serializable {
	/**
	 * Fixed UID lets stored maps deserialize while the fields keep their types.
	 */
	private static final long serialVersionUID = 6029707071943338265L;

	public LeoPIDMap() {  
		pidMapData = new ArrayList<LeoPIDMapData>();
	}
	
	public void addData(LeoPIDMapData data) { 
		pidMapData.add(data);
	}
	
	public int getSize() { 
		return pidMapData.size();
	}
	
	public LeoPIDMapData getData(int i) { 
		return pidMapData.get(i);
	}	

	/*
	 *  Checks to see if the the PID map is equal to the one specified.
	 *  @param list LeoPIDMap object to compare with.
	 *  @return True if equal, false otherwise.
	 */
	public boolean isEqualToPIDMap(LeoPIDMap list) { 
		// Order matters: entries are compared by index. Two empty maps compare equal. A null entry
		// in this map throws; a null entry in the other only yields false.
		boolean isEqual = false;
		
		if(list == null)
			return false;
		else if(this == list) 
			return true;
		
		int size = pidMapData.size();
		if(size == list.getSize()) { 
			isEqual = true;
			for(int i=0; i < size; i++) {
				if(!pidMapData.get(i).isEqualToPIDData(list.getData(i))) { 
					isEqual = false;
					break;
				}
				else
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
		// Each entry gets a leading space, so bytes 1 and -2 give " 1 -2".
		StringBuilder sb = new StringBuilder();
		for( LeoPIDMapData data : pidMapData ) {
			sb.append(" ");
			sb.append(data.toString());
		}
		return sb.toString();
	}
	
	private List<LeoPIDMapData> pidMapData = null; /* Vector storage for variable amount of data. */

}
