/*
 * Describes one identified vehicle: module count, permanent and garage IDs, O2 monitor map,
 * per-module data, protocol, VIN and a linked flag. load(), commit() and flush() each open their
 * own DVDB query and close it in a finally block. load() and flush() also return the fields to
 * their unset state. The isEqualToDataBlock methods decide whether two blocks describe the same
 * vehicle, trying garage ID, VIN, permanent ID and then the identification data itself.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoPIDMap;
import com.belralix.leolibrary.common.LeoVehicleProtocol;
import com.belralix.leolibrary.database.dvdb.DVDBQueryVehicleIDDataBlock;

import java.io.Serializable;

public class VehicleIDDataBlock implements Serializable {
	
	private static final long serialVersionUID = 6118551601103157488L;
	/**
	 * -1 marks an unset ID. Garage ID and permanent ID comparisons treat -1 on either side as no
	 * match.
	 */
	public static final int INVALID_PERMANENT_VEHICLE_ID = -1;
	public static final int INVALID_GARAGE_ID = -1;
	
	private int moduleCount;
	private int permanentVehicleID;
	private int garageID;
	private LeoPIDMap o2MonitorMap;
	private VehicleIDModuleData moduleData;
	private LeoVehicleProtocol protocol;
	/**
	 * Compared case-insensitively by isEqualToDataBlockByVIN.
	 */
	private String VIN;
	/**
	 * Takes no part in any equality check and is not printed by toString().
	 */
	private boolean isLinkedToVehicle;
	
	public VehicleIDDataBlock(){
		this.moduleCount = 0;
		this.permanentVehicleID = INVALID_PERMANENT_VEHICLE_ID;
		this.garageID = INVALID_GARAGE_ID;
		this.o2MonitorMap = null;
		this.moduleData = null;
		this.protocol = null;
		this.VIN = null;
		this.isLinkedToVehicle = false;
	}
	
	/**
	 * Like the constructor, this sets both IDs to -1, so isPermanentIDValid() returns false after
	 * a reset until the IDs are set again.
	 */
	private void resetLocalData() {
		this.moduleCount = 0;
		this.permanentVehicleID = INVALID_PERMANENT_VEHICLE_ID;
		this.garageID = INVALID_GARAGE_ID;
		this.o2MonitorMap = null;
		this.moduleData = null;
		this.protocol = null;
		this.VIN = null;
		this.isLinkedToVehicle = false;
	}
	
	public void load() throws LeoException {
		DVDBQueryVehicleIDDataBlock query = new DVDBQueryVehicleIDDataBlock();
		query.open();
		try {
			// The reset comes after open(), so if open() throws the previous values stay;
			// otherwise the old values are cleared before the query fills this block.
			resetLocalData();
			query.load(this);
		} finally {
			query.close();
		}
	}
	
	public void commit() throws LeoException {
		DVDBQueryVehicleIDDataBlock query = new DVDBQueryVehicleIDDataBlock();
		query.open();
		try {
			// Stores the block as it stands, with no reset or reload, so the local fields keep
			// what the caller set.
			query.commit(this);
		} finally {
			query.close();
		}
	}
	
	public void flush() throws LeoException {
		DVDBQueryVehicleIDDataBlock query = new DVDBQueryVehicleIDDataBlock();
		query.open();
		try {
			// Local fields are reset only after the stored data is flushed; if query.flush()
			// throws, they keep their values.
			query.flush();
			resetLocalData();
		} finally {
			query.close();
		}
	}
	
	public int getModuleCount() {
		return this.moduleCount;
	}
	
	public void setModuleCount(int moduleCount) {
		this.moduleCount = moduleCount;
	}
	
	public int getPermanentVehicleID() {
		return this.permanentVehicleID;
	}
	
	public void setPermanentVehicleID(int permanentVehicleID) {
		this.permanentVehicleID = permanentVehicleID;
	}
	
	public int getGarageID() {
		return this.garageID;
	}
	
	public void setGarageID(int garageID) {
		this.garageID = garageID;
	}
	
	public LeoPIDMap getO2MonitorMap() {
		return this.o2MonitorMap;
	}
	
	public void setO2MonitorMap(LeoPIDMap o2MonitorMap) {
		this.o2MonitorMap = o2MonitorMap;
	}
	
	public VehicleIDModuleData getModuleData() {
		return this.moduleData;
	}
	
	public void setModuleData(VehicleIDModuleData moduleData) {
		this.moduleData = moduleData;
	}
	
	public LeoVehicleProtocol getVehicleProtocol() {
		return this.protocol;
	}
	
	public void setVehicleProtocol(LeoVehicleProtocol protocol) {
		this.protocol = protocol;
	}
	
	public String getVIN() {
		return this.VIN;
	}
	
	public void setVIN(String VIN) {
		this.VIN = VIN;
	}

	public boolean isLinkedToVehicle() {
		return this.isLinkedToVehicle;
	}

	public void setLinkedToVehicle(boolean isLinkedToVehicle) {
		this.isLinkedToVehicle = isLinkedToVehicle;
	}

	// Helper Methods

	public boolean isPermanentIDValid() {
		// Only the exact -1 marker counts as invalid, so another negative ID such as -2 counts as
		// valid.
		return this.permanentVehicleID != INVALID_PERMANENT_VEHICLE_ID;
	}
	
	public boolean isVINEmpty() {
		// Both null and "" count as empty, but a VIN of spaces does not.
		return (this.VIN == null || this.VIN.length() == 0);
	}
	
	public boolean isEqualToDataBlock(VehicleIDDataBlock vehicleIDDataBlock) {
		// The checks short-circuit in this order, and any single match is enough. For example, two
		// blocks with garage ID 5 are equal even if their VINs differ.
		return (this.isEqualToDataBlockByGarageID(vehicleIDDataBlock) 
				|| this.isEqualToDataBlockByVIN(vehicleIDDataBlock) 
				|| this.isEqualToDataBlockByPermanentID(vehicleIDDataBlock) 
				|| this.isEqualToDataBlockByData(vehicleIDDataBlock));
	}
	
	public boolean isEqualToDataBlockByGarageID(VehicleIDDataBlock vehicleIDDataBlock) {
		// Check for parameter validity
		if (vehicleIDDataBlock == null) return false;
		
		// Check for self comparison
		if (this == vehicleIDDataBlock) return true;
		int otherGarageID = vehicleIDDataBlock.getGarageID();
		// Example: garage IDs 7 and 7 give true, and 7 and 8 give false.
		if (this.garageID == INVALID_GARAGE_ID || otherGarageID == INVALID_GARAGE_ID) return false;
		return (this.garageID == otherGarageID);
	}
	
	public boolean isEqualToDataBlockByVIN(VehicleIDDataBlock vehicleIDDataBlock) {
		// Check for parameter validity
		if (vehicleIDDataBlock == null) return false;
		
		// Check for self comparison
		if (this == vehicleIDDataBlock) return true;
		// equalsIgnoreCase returns false for a null argument, and a null own VIN also gives false.
		// So two blocks with null VINs do not match here, but two blocks with "" VINs do.
		return ((this.VIN != null) && this.VIN.equalsIgnoreCase(vehicleIDDataBlock.getVIN()));
	}
	
	public boolean isEqualToDataBlockByPermanentID(VehicleIDDataBlock vehicleIDDataBlock) {
		// Check for parameter validity
		if (vehicleIDDataBlock == null) return false;
		
		// Check for self comparison
		if (this == vehicleIDDataBlock) return true;
		// An invalid permanent ID on either side never matches, even when both sides are -1.
		if (!this.isPermanentIDValid() || !vehicleIDDataBlock.isPermanentIDValid()) return false;
		return (this.permanentVehicleID == vehicleIDDataBlock.getPermanentVehicleID());
	}
	
	public boolean isEqualToDataBlockByData(VehicleIDDataBlock vehicleIDDataBlock) {
		// Check for parameter validity
		if (vehicleIDDataBlock == null) return false;
		
		// Check for self comparison
		if (this == vehicleIDDataBlock) return true;
		// All four parts must match: the module counts, then the monitor map, the module data and
		// the protocol. Null on both sides counts as equal. The IDs, VIN and linked flag play no
		// part here.
		return ((this.moduleCount == vehicleIDDataBlock.moduleCount)
				&& isEqualToInternalMonitorMap(vehicleIDDataBlock.getO2MonitorMap())
				&& isEqualToInternalModuleData(vehicleIDDataBlock.getModuleData())
				&& isEqualToInternalProtocol(vehicleIDDataBlock.getVehicleProtocol()));
	}

	@SuppressWarnings("unused")
	private boolean isEqualToInternalMonitorMap(LeoPIDMap monitorMap) {
		// A null own map matches only a null other map. Otherwise the other map, even if null, is
		// passed to LeoPIDMap.isEqualToPIDMap to decide.
		if ((this.o2MonitorMap == null) && (monitorMap == null)) return true;
		if (this.o2MonitorMap == null) return false;
		return this.o2MonitorMap.isEqualToPIDMap(monitorMap);
	}
	
	@SuppressWarnings("unused")
	private boolean isEqualToInternalModuleData(VehicleIDModuleData moduleData) {
		// The same null rule as for the monitor map, with the decision left to
		// VehicleIDModuleData.isEqualToModuleData.
		if ((this.moduleData == null) && (moduleData == null)) return true;
		if (this.moduleData == null) return false;
		return this.moduleData.isEqualToModuleData(moduleData);
	}
	
	@SuppressWarnings("unused")
	private boolean isEqualToInternalProtocol(LeoVehicleProtocol protocol) {
		// The same null rule again, with the decision left to
		// LeoVehicleProtocol.isEqualToProtocol.
		if ((this.protocol == null) && (protocol == null)) return true;
		if (this.protocol == null) return false;
		return this.protocol.isEqualToProtocol(protocol);
	}
	
	public String toString() {
		// Prints one field per line, separated by \n; a null VIN prints as the text null.
		return "Module Count: " + Integer.toString(this.moduleCount) + "\nPermanent Vehicle ID: " + Integer.toString(this.permanentVehicleID) +
				"\nGarage ID: " + Integer.toString(this.garageID) + "\nO2 Monitor Map: " + this.o2MonitorMap.toString() +
				"\nModule Data: " + this.moduleData.toString() + "\nProtocol: " + this.protocol.toString() + "\nVIN: " + this.VIN;
	}
}
