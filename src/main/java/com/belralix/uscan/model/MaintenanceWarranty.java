/*
 * ORMLite row of the warranty table that maps a string code to description text, filled only by
 * ORMLite.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="warranty")
public class MaintenanceWarranty
{
	@DatabaseField(id=true)
	private String Code;
	@DatabaseField
	private String Description;
	
	public String getCode()
	{
		return Code;
	}
	
	public String getText()
	{
		return Description;
	}
}
