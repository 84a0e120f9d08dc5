/*
 * ORMLite row that ties a DiagnosticsItem and a Vehicle to a primary and a secondary code. Each
 * code has a code id, a sub-code id and a format string, and the secondary code also has a code
 * string. A freeze-frame flag is kept with them. Every code id field starts at INVALID_CODE_ID, so
 * a stored 0 can be told apart from an id that was never assigned.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="diagnostics_item_upgrade_info")
public class DiagnosticsItemUpgradeInfo 
{
	/**
	 * Integer.MIN_VALUE marks a code id or sub-code id that was never set; callers compare against
	 * this value, not against 0.
	 */
	public static int INVALID_CODE_ID = Integer.MIN_VALUE;
	
	/**
	 * The id is assigned by the database on create and is 0 before then.
	 */
	@DatabaseField(generatedId=true) 			private int id;
	/**
	 * Null is not allowed here, so setDiagnosticsItem must be called before the row is created.
	 */
	@DatabaseField(canBeNull=false,foreign=true) private DiagnosticsItem diagnosticsItem;
	@DatabaseField 								private int codeId=INVALID_CODE_ID;	
	@DatabaseField 								private int subCodeId=INVALID_CODE_ID;	
	@DatabaseField								private String codeFormat;	
	@DatabaseField								private int secondaryCodeId=INVALID_CODE_ID;
	@DatabaseField								private int secondarySubCodeId=INVALID_CODE_ID;
	@DatabaseField								private String secondaryCodeFormat;
	@DatabaseField								private String secondaryCode;
	/**
	 * New objects start with checkedForFreezeFrame set to true.
	 */
	@DatabaseField								private boolean checkedForFreezeFrame=true;
	/**
	 * The field starts null but the column rejects null, so setVehicle must be called before
	 * create.
	 */
	@DatabaseField(canBeNull=false,foreign=true)private Vehicle vehicle = null;
	
	public Vehicle getVehicle(){return vehicle;}
	public void setVehicle(Vehicle vehicle){this.vehicle = vehicle;}
	public int getId(){return this.id;}
	public void setId(int id){this.id=id;}
	public int getCodeId(){return this.codeId;}	
	public void setCodeId(int codeId){this.codeId=codeId;}	
	public int getSubCodeId(){return this.subCodeId;}
	public void setSubCodeId(int subCodeId){this.subCodeId=subCodeId;}
	public String getCodeFormat(){return this.codeFormat;}	
	public void setCodeFormat(String codeFormat){this.codeFormat=codeFormat;}	
	public int getSecondaryCodeId(){return this.secondaryCodeId;}	
	public void setSecondaryCodeId(int codeId){this.secondaryCodeId=codeId;}	
	public int getSecondarySubCodeId(){return this.secondarySubCodeId;}
	public void setSecondarySubCodeId(int subCodeId){this.secondarySubCodeId=subCodeId;}
	public String getSecondaryCodeFormat(){return this.secondaryCodeFormat;}	
	public void setSecondaryCodeFormat(String codeFormat){this.secondaryCodeFormat=codeFormat;}	
	public String getSecondaryCode(){return this.secondaryCode;}	
	public void setSecondaryCode(String code){this.secondaryCode=code;}	
	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem){this.diagnosticsItem=diagnosticsItem;}
	public DiagnosticsItem getDiagnosticsItem(){return this.diagnosticsItem;}
	public boolean getCheckedForFreezeFrame() {return checkedForFreezeFrame;}
	public void setCheckedForFreezeFrame(boolean checkedForFreezeFrame) {this.checkedForFreezeFrame = checkedForFreezeFrame;}
}
