/*
 * ORMLite row of the freq table that maps a code to frequency text. isValidFrequency tests the
 * code, ignoring case, against VehicleStore.VALID_FREQUENCIES.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.VehicleStore;

@DatabaseTable(tableName="freq")
public class MaintenanceFrequency
{
	@DatabaseField(id=true)
	private String Code;
	@DatabaseField
	private String Freq;
	
	public String getCode()
	{
		return Code;
	}
	public String getText()
	{
		return Freq;
	}
	
	/**
	 * The scan stops at the first match, so a code "ab" matches an entry "AB". If the list is
	 * empty, the result is false. If Code is null and the list is not empty, compareToIgnoreCase
	 * throws NullPointerException.
	 */
	public boolean isValidFrequency()
	{
		boolean result = false;
		for(String validFrequency: VehicleStore.VALID_FREQUENCIES)
		{
			if(validFrequency.compareToIgnoreCase(Code) == 0)
			{
				result = true;
				break;
			}
		}
		return result;
	}
}
