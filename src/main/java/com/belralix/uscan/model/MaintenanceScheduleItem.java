/*
 * ORMLite row of pm_all_application linking a LeoID to a MaintenanceRecord through RecNo. Loading
 * it refreshes that record and, in turn, the record's own foreign rows, up to three levels.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="pm_all_application")
public class MaintenanceScheduleItem
{
	@DatabaseField(columnName="RecNo",foreign=true, foreignAutoRefresh=true,maxForeignAutoRefreshLevel=3)
	private MaintenanceRecord MaintenanceRecord;
	@DatabaseField
	private int LeoID;
	public int getLeoID(){return this.LeoID;}
	public MaintenanceRecord getRecord(){return this.MaintenanceRecord;}
}
