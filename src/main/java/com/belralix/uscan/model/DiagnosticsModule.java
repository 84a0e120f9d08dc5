/*
 * ORMLite row of diagnostics_module that stores only an id and an icon resource id. The read-codes
 * and erase-codes indices are not columns: they live only in memory, start at Integer.MIN_VALUE
 * and are set by setVehicleCodeIndices. getProductCategoryCode treats the id as the name of a
 * LeoVehicleModule constant and maps it to a small category number.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.common.LeoVehicleModule;

@DatabaseTable(tableName = "diagnostics_module")                                                      
public class DiagnosticsModule 
{
	@DatabaseField(id = true) 	private String id;                                                      
	@DatabaseField 				private int iconResourceId;  
	/**
	 * These indices are not saved. Integer.MIN_VALUE means unset, and a freshly loaded module
	 * always starts with that value.
	 */
	private int mReadIndex, mEraseIndex; 
	/**
	 * ORMLite creates instances through this no-argument constructor, with a null id and icon -1.
	 */
	public DiagnosticsModule()
	{
		this(null,-1);		
	}
	
	public DiagnosticsModule(String id)
	{
		this.id = id;
		this.iconResourceId = -1;
		this.mEraseIndex = Integer.MIN_VALUE;
		this.mReadIndex = Integer.MIN_VALUE;
	}
	
	public DiagnosticsModule(String id, int iconResourceId)                                    
	{                                                                                   
		this.id = id;                                                                   
		this.iconResourceId = iconResourceId;   
		this.mEraseIndex = Integer.MIN_VALUE;
		this.mReadIndex = Integer.MIN_VALUE;
	}                                                                                   
	
	public String getId()                                                                 
	{                                                                                   
		return this.id;                                                                 
	}                                                                                   
	
	public void setId(String id)                                                          
	{                                                                                   
		this.id=id;                                                                     
	}                                                                                   
	
	public int getIconResourceId()                                                 
	{                                                                                   
		return this.iconResourceId;                                                               
	}                                                                                   
	
	public void setIconResourceId(int iconResourceId)                               
	{                                                                                   
		this.iconResourceId=iconResourceId; 
	}
	
	/**
	 * Erasing counts as allowed only once an erase index has been set. For example,
	 * setVehicleCodeIndices(3, Integer.MIN_VALUE) still gives false.
	 */
	public boolean getVehicleCodeEraseAllowed()
	{
		return this.mEraseIndex != Integer.MIN_VALUE;
	}
	public int getReadCodesIndex()
	{
		return this.mReadIndex;
	}
	public int getEraseCodesIndex()
	{
		return this.mEraseIndex;
	}
	
	/**
	 * Both values are stored exactly as given. Passing Integer.MIN_VALUE as the erase value marks
	 * erasing as unsupported.
	 */
	public void setVehicleCodeIndices(int readCodesCommand, int eraseCodesCommand)
	{
		this.mReadIndex = readCodesCommand;
		this.mEraseIndex = eraseCodesCommand;
	}
	
	/**
	 * ABS gives 0, SRS0 to SRS4 give 1, and ENGINE, ENGINE_TRANSMISSION, TRANSFERCASE,
	 * TRANSMISSION and HYBRID give 2. Any other constant leaves the result at -1. For example, id
	 * "SRS2" returns 1. If the id is not a LeoVehicleModule constant name, valueOf throws
	 * IllegalArgumentException; if the id is null, it throws NullPointerException.
	 */
	public int getProductCategoryCode()
	{
		int result = -1;
		switch(LeoVehicleModule.valueOf(this.getId()))
		{
			case ABS:
				result = 0;
				break;
			case SRS0:
			case SRS1:
			case SRS2:
			case SRS3:
			case SRS4:
				result = 1;
				break;
			case ENGINE:
			case ENGINE_TRANSMISSION:
			case TRANSFERCASE:
			case TRANSMISSION:
			case HYBRID:
				result = 2;
				break;				
		}
		return result;
	}
}
