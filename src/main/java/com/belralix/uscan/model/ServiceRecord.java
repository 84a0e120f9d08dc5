/*
 * ORMLite entity for the vehicle_service table, recording maintenance that was performed, with
 * mileage, date and notes. It can be built from a ServicePlanEntry, copying its record number and
 * codes and resolving its description through StringUtils. Its item and action codes decide its
 * icon and label, and records sort by date.
 */
package com.belralix.uscan.model;

import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.R;
import com.belralix.uscan.util.StringUtils;

import java.util.Date;

@DatabaseTable(tableName = "vehicle_service")
public class ServiceRecord implements Comparable<ServiceRecord>
{
	@DatabaseField(generatedId=true)
	private int id;
	@DatabaseField(canBeNull=false, foreign=true)
	private Vehicle vehicle;
	@DatabaseField
	private int recNo;
	@DatabaseField
	private String recDescription;
	@DatabaseField
	private int mileage;
	@DatabaseField(canBeNull=true)
	private Date date;
	@DatabaseField
	private String notes;
	@DatabaseField
	private String itemCode;
	@DatabaseField
	private String actionCode;

	public ServiceRecord() {
		
	}
	
	/**
	 * The Vehicle is not set here; setVehicle must be called before saving, since that column
	 * cannot be null.
	 */
	public ServiceRecord(Context context, ServicePlanEntry entry, int mileage, Date date, String notes)
	{
		recNo = entry.getRecNo();
		recDescription = StringUtils.getServiceDescription(context, entry);
		itemCode = entry.getItemCode();
		actionCode = entry.getActionCode();
		this.mileage = mileage;
		this.date = date;
		this.notes = notes;
	}

	public int getID()
	{
		return id;
	}

	public int getRecordNo()
	{
		return recNo;
	}

	public String getRecordDescription()
	{
		return recDescription;
	}

	public Vehicle getVehicle()
	{
		return vehicle;
	}

	public int getMileage()
	{
		return mileage;
	}

	public Date getDate()
	{
		return date;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setVehicle(Vehicle vehicle)
	{
		this.vehicle = vehicle;
	}
	
	public String getItemCode() {
		return itemCode;
	}
	
	public String getActionCode() {
		return actionCode;
	}
	
	public boolean allowItemGrouping() {
		return (!isOilChange() && !isTireRotation());
	}

	/**
	 * Resets the generated id to 0, ORMLite's unset value, so creating the object again inserts a
	 * new row instead of reusing the old id.
	 */
	public void setNew() {
		this.id = 0;
	}
	
	public void update(int mileage, Date newDate, String notes) {
		this.mileage = mileage;
		this.date = newDate;
		this.notes = notes;
	}
	
	/**
	 * Matches only the CRCS/CF codes, while ServicePlanEntry also counts OFLT/REP as an oil
	 * change.
	 */
	public boolean isOilChange() {
		return isItemAction("CRCS", "CF");
	}

	public boolean isTireRotation() {
		return isItemAction("WT", "IRT");
	}

	private boolean isItemAction(String item, String action) {
		return ((item.compareToIgnoreCase(getItemCode()) == 0) && (action.compareToIgnoreCase(getActionCode()) == 0));
	}

	/**
	 * Tire rotation and oil change get fixed localized strings; any other record shows its stored
	 * description.
	 */
	public String getDescription(Resources resources) {
		return isTireRotation() ? resources.getString(R.string.service_rotate_tires) : 
			(isOilChange() ? resources.getString(R.string.service_oil_change) : getRecordDescription());
	}
	
	public int getIcon() {
		return isTireRotation() ? R.drawable.service_tires_icon :
			(isOilChange() ? R.drawable.service_oilchange_icon : R.drawable.service_common_icon);
	}	

	@Override
	public int compareTo(ServiceRecord another)
	{
		return getDate().compareTo(another.getDate());
	}
}
