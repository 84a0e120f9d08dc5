/*
 * ORMLite row of the action table that maps a string code to action text. There are no setters, so
 * both fields are filled only by ORMLite.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="action")
public class MaintenanceAction
{
	@DatabaseField(id=true)
	private String Code;
	@DatabaseField
	private String Action;
	public String getCode()
	{
		return Code;
	}
	public String getText()
	{
		return Action;
	}
}
