/*
 * Groups service records performed on one date for display; the icon and grouping flag come from
 * the first record, and compareTo orders groups by date.
 */
package com.belralix.uscan.model;

import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceRecordGroup implements Comparable<ServiceRecordGroup>
{
	@DatabaseField
	private Date date;
	private List<ServiceRecord> mEntries;

	public ServiceRecordGroup(Date date)
	{
		this.date = date;
		mEntries = new ArrayList<ServiceRecord>();
	}

	public Date getDate()
	{
		return date;
	}

	public void add(ServiceRecord entry)
	{
		mEntries.add(entry);
	}

	/**
	 * A single record shows its own description, while two or more show the generic
	 * recommended-service string; the list must not be empty.
	 */
	public String getDescription(Resources resources) {
		return (mEntries.size() > 1) ? resources.getString(R.string.service_recommended_service) : mEntries.get(0).getDescription(resources);
	}

	public int getIcon() {
		return mEntries.get(0).isTireRotation() ? R.drawable.service_tires_icon :
			(mEntries.get(0).isOilChange() ? R.drawable.service_oilchange_icon : R.drawable.service_common_icon);
	}
	
	public boolean allowItemGrouping() {
		return mEntries.get(0).allowItemGrouping();
	}

	public List<ServiceRecord> getEntries()
	{
		return mEntries;
	}

	public ServiceRecord get(int index)
	{
		return mEntries.get(index);
	}

	@Override
	public int compareTo(ServiceRecordGroup another)
	{
		return (another != null ? date.compareTo(another.date) : 1);
	}
}
