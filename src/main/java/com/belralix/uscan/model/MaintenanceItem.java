/*
 * ORMLite row of the item table that maps a string code to item text. It is filled only by
 * ORMLite, since there are no setters.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="item")
public class MaintenanceItem
{
	@DatabaseField(id=true)
	private String Code;
	@DatabaseField
	private String Item;	
	
	public String getCode()
	{
		return Code;
	}
	
	public String getText()
	{
		return Item;
	}
}
