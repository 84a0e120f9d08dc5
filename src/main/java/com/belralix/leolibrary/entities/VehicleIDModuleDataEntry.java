/*
 * Describes one vehicle module by its address byte, supported monitors, supported PIDs and
 * acronym, all set by the constructor with no setters. isEqualToModuleDataEntry() compares field
 * by field and stops at the first difference. The monitor and PID comparisons are left to those
 * types' own methods, and the acronym is matched without regard to case. toString() builds a
 * description spread over several lines.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoMonitorsSupported;
import com.belralix.leolibrary.common.LeoPIDMap;

import java.io.Serializable;

public class VehicleIDModuleDataEntry implements Serializable {

	private static final long serialVersionUID = -2527521801555340650L;
	/**
	 * Held as a signed Java byte, so addresses from 0x80 up read back as negative; 0x80 is -128,
	 * and toString() prints it that way.
	 */
	private byte moduleAddr;
	private LeoMonitorsSupported supportedMonitors;
	private LeoPIDMap supportedPIDs;
	private String moduleAcronym;
	
	public VehicleIDModuleDataEntry(byte moduleAddr, LeoMonitorsSupported supportedMonitors, LeoPIDMap supportedPIDs, String moduleAcronym) {
		this.moduleAddr = 0;
		this.supportedMonitors = null;
		this.supportedPIDs = null;
		this.moduleAcronym = null;
		this.moduleAddr = moduleAddr;
		this.supportedMonitors = supportedMonitors;
		this.supportedPIDs = supportedPIDs;
		this.moduleAcronym = moduleAcronym;
	}
	
	public byte getModuleAddr() {
		return this.moduleAddr;
	}
	
	public LeoMonitorsSupported getSupportedMonitors() {
		return this.supportedMonitors;
	}
	
	public LeoPIDMap getSupportedPIDs() {
		return this.supportedPIDs;
	}
	
	public String getModuleAcronym() {
		return this.moduleAcronym;
	}
	
	public boolean isEqualToModuleDataEntry(VehicleIDModuleDataEntry moduleDataEntry) {
		if (moduleDataEntry == null) return false;
		if (this == moduleDataEntry) return true;
		
		// The address is compared first as a primitive byte, and each helper then deals with nulls
		// itself.
		return ((this.moduleAddr == moduleDataEntry.getModuleAddr())
				&& isEqualToInternalSupportedMonitors(moduleDataEntry.getSupportedMonitors())
				&& isEqualToInternalSupportedPIDs(moduleDataEntry.getSupportedPIDs())
				&& isEqualToInternalModuleAcronym(moduleDataEntry.getModuleAcronym()));
	}

	@SuppressWarnings("unused")
	private boolean isEqualToInternalSupportedMonitors(LeoMonitorsSupported monitors) {
		// A null own value matches only a null other value. Otherwise the other value, even if
		// null, is passed to isEqualToMonitors.
		if ((this.supportedMonitors == null) && (monitors == null)) return true;
		if (this.supportedMonitors == null) return false;
		return this.supportedMonitors.isEqualToMonitors(monitors);
	}
	
	@SuppressWarnings("unused")
	private boolean isEqualToInternalSupportedPIDs(LeoPIDMap PIDs) {
		// The same null rule as for monitors, with the decision left to LeoPIDMap.isEqualToPIDMap.
		if ((this.supportedPIDs == null) && (PIDs == null)) return true;
		if (this.supportedPIDs == null) return false;
		return this.supportedPIDs.isEqualToPIDMap(PIDs);
	}
	
	@SuppressWarnings("unused")
	private boolean isEqualToInternalModuleAcronym(String moduleAcronym) {
		if ((this.moduleAcronym == null) && (moduleAcronym == null)) return true;
		// Unlike the other two helpers, this one settles a null on either side itself. Non-null
		// values are compared without regard to case, so "PCM" and "pcm" match.
		if ((this.moduleAcronym == null) || (moduleAcronym == null)) return false;
		return this.moduleAcronym.equalsIgnoreCase(moduleAcronym);
	}
	
	public String toString() {
		return "\nModule Address: " + Byte.toString(this.moduleAddr) + "\nSupported Monitors: " +
				this.supportedMonitors.toString() + "\nSupported PIDs: " + this.supportedPIDs.toString() +
				"\nModule Acronym: " + this.moduleAcronym;
	}
}
