/*
 * Collects service plan entries sharing one date and shows them as one item. Label, icon, status
 * and grouping flag all come from the first entry added, so at least one add must happen before
 * those calls or get(0) throws.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServicePlanGroup implements Comparable<ServicePlanGroup>
{
	@DatabaseField
	private Date date;
	private List<ServicePlanEntry> mEntries;

	public ServicePlanGroup(Date date)
	{
		this.date = date;
		mEntries = new ArrayList<ServicePlanEntry>();
	}

	public Date getDate()
	{
		return date;
	}

	public void add(ServicePlanEntry entry)
	{
		mEntries.add(entry);
	}

	/**
	 * Returns a string resource ID; tire rotation is checked before oil change, and anything else
	 * gets the generic recommended-service text.
	 */
	public int getDescription() {
		return mEntries.get(0).isTireRotation() ? R.string.service_rotate_tires : 
			(mEntries.get(0).isOilChange() ? R.string.service_oil_change : R.string.service_recommended_service);
	}

	public int getIcon() {
		return mEntries.get(0).isTireRotation() ? R.drawable.service_tires_icon :
			(mEntries.get(0).isOilChange() ? R.drawable.service_oilchange_icon : R.drawable.service_common_icon);
	}
	
	public boolean allowItemGrouping() {
		return mEntries.get(0).allowItemGrouping();
	}

	public List<ServicePlanEntry> getEntries()
	{
		return mEntries;
	}

	public ServicePlanEntry get(int index)
	{
		return mEntries.get(index);
	}

	public ServicePlanEntry.Status getStatus()
	{
		return mEntries.get(0).getStatus();
	}

	/**
	 * Orders groups by date only; a null argument gives 1.
	 */
	@Override
	public int compareTo(ServicePlanGroup another)
	{
		return (another != null ? date.compareTo(another.date) : 1);
	}
}
