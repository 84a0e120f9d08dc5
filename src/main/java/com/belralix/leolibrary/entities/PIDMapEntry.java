/*
 * Holds one PID map entry: module ID, SVDB key, graphable flag, value type, long and short names,
 * English and metric units, and display format. Every field is set by the constructor, and there
 * are no setters. getDisplayFormat() gives out the format only for ANALOG entries. deepCopy()
 * builds a new entry with the same primitive and enum values and its own copies of the text and
 * format objects.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoAnalogDisplayFormat;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.localization.LeoString;

public class PIDMapEntry {
	
	private int moduleID;
	private int svdbKey;
	private boolean isGraphable;
	private PIDValueType valueType;
	private LeoString longName;
	private LeoString shortName;
	private LeoString englishUnits;
	private LeoString metricUnits;
	private LeoAnalogDisplayFormat displayFormat;
	
	public PIDMapEntry(final int moduleID, final int svdbKey, final boolean isGraphable, final PIDValueType valueType, final LeoString longName, final LeoString shortName, final LeoString englishUnits, final LeoString metricUnits, final LeoAnalogDisplayFormat displayFormat) {
		this.moduleID = 0;
		this.svdbKey = 0;
		this.isGraphable = false;
		this.valueType = null;
		this.longName = null;
		this.shortName = null;
		this.englishUnits = null;
		this.metricUnits = null;
		
		this.moduleID = moduleID;
		this.svdbKey = svdbKey;
		this.isGraphable = isGraphable;
		this.valueType = valueType;
		this.longName = longName;
		this.shortName = shortName;
		this.englishUnits = englishUnits;
		this.metricUnits = metricUnits;
		this.displayFormat = displayFormat;
	}
	
	public int getModuleID() {
		return this.moduleID;
	}
	public int getSVDBKey() {
		return this.svdbKey;
	}
	public boolean getIsGraphable() {
		return this.isGraphable;
	}
	public PIDValueType getValueType() {
		return this.valueType;
	}
	public LeoString getLongName() {
		return this.longName;
	}
	public LeoString getShortName() {
		return this.shortName;
	}
	public LeoString getEnglishUnits() {
		return this.englishUnits;
	}
	public LeoString getMetricUnits() {
		return this.metricUnits;
	}
	public LeoAnalogDisplayFormat getDisplayFormat() throws LeoException {
		// The enum comparison is by identity. DIGITAL, STRING or a null value type all take this
		// path and raise INVALID_REQUEST.
		if(valueType != PIDValueType.ANALOG) throw new LeoException(LeoStatus.INVALID_REQUEST);
		return this.displayFormat;
	}
	
	public PIDMapEntry deepCopy() throws LeoException {
		// moduleID, svdbKey, isGraphable and valueType are passed through as they are. The four
		// LeoStrings and the display format are copied through their own deepCopy().
		PIDMapEntry entry = new PIDMapEntry(this.moduleID, this.svdbKey, this.isGraphable, this.valueType, this.longName.deepCopy(),
				this.shortName.deepCopy(), this.englishUnits.deepCopy(), this.metricUnits.deepCopy(), this.displayFormat.deepCopy());
		return entry;
	}

}
