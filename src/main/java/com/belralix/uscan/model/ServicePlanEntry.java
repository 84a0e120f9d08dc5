/*
 * One scheduled maintenance item for a vehicle, due either at a mileage or on a date, built from a
 * MaintenanceRecord or from explicit codes and stored by ORMLite with a foreign key to its
 * Vehicle. getStatus classifies it as Normal, Due or Overdue against the vehicle's current mileage
 * or the clock, and compareTo uses that status to sort overdue work first. The item and action
 * codes decide whether it counts as an oil change or a tire rotation.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Calendar;
import java.util.Date;

public class ServicePlanEntry implements Comparable<ServicePlanEntry>
{
	/**
	 * Warning windows: a mileage entry becomes Due within 500 miles of its target, a date entry
	 * within 15 days.
	 */
	public static final int SERVICE_DUE_MILES = 500;
	public static final int SERVICE_DUE_DAYS = 15;

	@DatabaseField(generatedId=true)
	private int id;
	@DatabaseField(canBeNull=false,foreign=true)
	private Vehicle vehicle;
	@DatabaseField
	private int recNo;
	@DatabaseField
	private String recDescription;
	@DatabaseField
	private boolean basedOnMileage;
	@DatabaseField
	private int mileage;
	@DatabaseField
	private Date date;
	@DatabaseField
	private int intervalMiles;
	@DatabaseField
	private float intervalMonths;
	@DatabaseField
	private String itemCode;
	@DatabaseField
	private String actionCode;
	@DatabaseField
	private String frequencyCode;
	@DatabaseField
	private boolean notified;

	public ServicePlanEntry()
	{
	}

	public ServicePlanEntry(MaintenanceRecord rec, int mileage, Date date, boolean basedOnMile)
	{
		this.mileage = mileage;
		basedOnMileage = basedOnMile;
		recNo = rec.getRecNo();
		recDescription = rec.toString();
		intervalMonths = rec.getIntervalMonths();
		intervalMiles = rec.getIntervalMiles();
		actionCode = rec.getActionCode();
		itemCode = rec.getItemCode();
		frequencyCode = rec.getFrequencyCode();

		setDate(date);
	}

	/**
	 * Leaves basedOnMileage false, so such an entry is always judged by its date.
	 */
	public ServicePlanEntry(Date date, String description, String itemCode, String actionCode) {
		this.itemCode = itemCode;
		this.actionCode = actionCode;
		this.recDescription = description;
		setDate(date);
	}

	// Normalizes the time of day to noon
	private void setDate(Date date)
	{
		// Uses the default time zone, so two entries from the same calendar day end up with equal
		// Date values.
		Calendar clr = Calendar.getInstance();

		clr.setTime(date);
		clr.set(Calendar.HOUR_OF_DAY, 12);
		clr.set(Calendar.MINUTE, 0);
		clr.set(Calendar.SECOND, 0);
		clr.set(Calendar.MILLISECOND, 0);

		this.date = clr.getTime();
	}

	public int getID()
	{
		return id;
	}

	public int getRecNo()
	{
		return recNo;
	}

	public String getDescription()
	{
		return recDescription;
	}

	public boolean getBasedOnMileage()
	{
		return basedOnMileage;
	}

	public enum Status {
		Normal,
		Due,
		Overdue;
	}

	/**
	 * Mileage entries need the vehicle set, since its mileage is read directly. Example with
	 * target 10,400: vehicle at 9,800 is Normal, at 10,000 Due (10,000 + 500 >= 10,400), at 10,401
	 * Overdue.
	 */
	public Status getStatus()
	{
		if (basedOnMileage)
		{
			if (vehicle.getMileage() > mileage)
				return Status.Overdue;
			if ((vehicle.getMileage() + SERVICE_DUE_MILES) >= mileage)
				return Status.Due;
		}
		else
		{
        	long curTime = System.currentTimeMillis();

			if (curTime > date.getTime())
				return Status.Overdue;
			// 86,400,000 ms is one day, so the window is 1,296,000,000 ms, which still fits in an
			// int before it is added to the long time.
			if ((curTime + 86400000 * SERVICE_DUE_DAYS) > date.getTime())
				return Status.Due;
		}

		return Status.Normal;
	}

	public int getMileage()
	{
		return mileage;
	}

	public Date getDate()
	{
		return date;
	}

	public int getIntervalMiles()
	{
		return intervalMiles;
	}

	public float getIntervalMonths()
	{
		return intervalMonths;
	}

	public String getItemCode()
	{
		return itemCode;
	}

	public String getActionCode()
	{
		return actionCode;
	}

	public String getFrequencyCode()
	{
		return frequencyCode;
	}

	public void setVehicle(Vehicle vehicle)
	{
		this.vehicle = vehicle;
	}

	public boolean getNotified()
	{
		return notified;
	}

	public void setNotified(boolean notified)
	{
		this.notified = notified;
	}
	
	public boolean isOilChange() {
		return (isItemAction("CRCS", "CF") || isItemAction("OFLT", "REP"));
	}
	
	public boolean isTireRotation() {
		return isItemAction("WT", "IRT");
	}
	
	private boolean isItemAction(String item, String action) {
		return ((item.compareToIgnoreCase(getItemCode()) == 0) && (action.compareToIgnoreCase(getActionCode()) == 0));
	}
	
	public boolean allowItemGrouping() {
		return (!isOilChange() && !isTireRotation());
	}

	/**
	 * With different statuses, Overdue sorts before the rest and Due before Normal; every other
	 * mismatch, and a null argument, gives 1. Equal statuses fall back to the date, earliest
	 * first.
	 */
	@Override
	public int compareTo(ServicePlanEntry another)
	{
		int result = 1;

		if (another != null)
		{
			if (getStatus() != another.getStatus())
			{
				if (getStatus() == Status.Overdue)
					result = -1;
				else if ((getStatus() == Status.Due) && (another.getStatus() == Status.Normal))
					result = -1;
			}
			else
				result = date.compareTo(another.date);
		}

		return result;
	}
}
