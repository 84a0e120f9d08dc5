/*
 * Links one vehicle to one diagnostics module in the vehicle_module_xref table and records, for
 * that pair, the module's display name, three module-list indexes and the last log entry. Each
 * index starts at INVALID_MODULELIST_ID, and the three allowed checks only test whether an index
 * still holds that value, so an operation counts as allowed once any other number is set.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.ModuleListEntry;

//This class represents the joining tables between vehicles and modules which requires some properties per vehicle/module

@DatabaseTable(tableName = "vehicle_module_xref")
public class VehicleModuleXRef {

	/**
	 * The smallest int is used as the marker for having no index, so any real index, including 0
	 * or a negative value above it, counts as present.
	 */
	public static final int INVALID_MODULELIST_ID = Integer.MIN_VALUE;
	public static final int VALID_MODULELIST_ID = Integer.MAX_VALUE;
	
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private DiagnosticsModule module;
	/**
	 * Cannot be null in the table, so the vehicle must be set before the row is created; without
	 * auto refresh, a loaded xref holds a vehicle with only its id filled.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Vehicle vehicle;
	@DatabaseField
	private String name;
	@DatabaseField
	private int eraseIndex = INVALID_MODULELIST_ID;
	@DatabaseField
	private int readIndex = INVALID_MODULELIST_ID;
	@DatabaseField
	private int lookupIndex = INVALID_MODULELIST_ID;
	/**
	 * Not auto refreshed, so after a load only the entry's id is filled until the entry is
	 * refreshed through its own DAO.
	 */
	@DatabaseField( canBeNull = true, foreign = true, foreignAutoRefresh = false)
	private ActivityLogEntry lastLogEntry;
	
	/**
	 * Builds an unsaved link with no vehicle and all indexes unset, so every allowed check returns
	 * false until the caller sets the indexes and attaches it, for example with Vehicle.addModule.
	 */
	public static VehicleModuleXRef createFromModuleListEntry(ModuleListEntry entry) throws LeoException{
		LeoVehicleModule leoModule = entry.getModule();
		String name = entry.getModuleString().get();
		
		VehicleModuleXRef xref = new VehicleModuleXRef();
		xref.setModule(new DiagnosticsModule(leoModule.toString()));
		xref.setName(name);
		
		return xref;
	}
	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	
	public int getLookupIndex(){
		return lookupIndex;
	}
	public void setLookupIndex(int lookupIndex){
		this.lookupIndex = lookupIndex;
	}
	
	public int getEraseIndex(){
		return eraseIndex;
	}
	public void setEraseIndex(int eraseIndex){
		this.eraseIndex = eraseIndex;
	}
	
	public int getReadIndex(){
		return readIndex;
	}
	public void setReadIndex(int readIndex){
		this.readIndex = readIndex;
	}
	
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}
	
	public Vehicle getVehicle(){
		return vehicle;
	}
	public void setVehicle(Vehicle vehicle){
		this.vehicle = vehicle;
	}
	
	public DiagnosticsModule getModule(){
		return module;
	}
	public void setModule(DiagnosticsModule module){
		this.module = module;
	}
	
	public boolean getIsEraseAllowed() {
		// For example, an eraseIndex of 0 returns true, while the default Integer.MIN_VALUE
		// returns false.
		return this.eraseIndex != INVALID_MODULELIST_ID;
	}
	
	public boolean getIsReadAllowed() {
		return this.readIndex != INVALID_MODULELIST_ID;
	}
	
	public boolean getIsLookupAllowed() {
		return this.lookupIndex != INVALID_MODULELIST_ID;
	}
	
	public ActivityLogEntry getLastLogEntry() {
		return lastLogEntry;
	}

	public void setLastLogEntry(ActivityLogEntry lastLogEntry) {
		this.lastLogEntry = lastLogEntry;
	}
}
