package com.belralix.uscan.util;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * convenience functions for manipulating strings, format strings
 */
public class StringUtils
{
	/**
	 * Empty strings pass the regex but fail parseInt, so "" gives false. Digit runs too large for
	 * an int also give false, and a null str throws.
	 */
	public static boolean isNumericOnly(String str)
    {
    	boolean result = false;
    	
    	// if str consists of only digits and parses as an int then it is a number
    	if (str.matches("^[0-9]*$"))
    	{ 
    		try 
    		{
    		   Integer.parseInt(str);
    		   result = true;
    		} catch (NumberFormatException nfe)
    		{
    		}
    	}
    	
    	return result;
    }
	
	/**
	 * Null and empty count as valid, so an unset mileage is accepted. Otherwise only whole numbers
	 * from 0 to 500000 inclusive pass, with no sign and no separators.
	 */
	public static boolean isValidMileage(String str)
	{
		boolean result = false;
		
		if ((str == null) || (str.length() == 0))
		{
			result = true;
		}
		else 
		{
			// check if numbers only
			if (isNumericOnly(str))
			{
				// isNumericOnly already proved this parses, so no exception is expected here.
				int milesValue = Integer.parseInt(str);
				if ((milesValue >= 0) && (milesValue <= 500000))
				{
					result = true;
				}
			}
		}

		return result;
	}
	
	public static boolean isAlphaNumericOnly(String str)
    {
        return str.matches("^[a-zA-Z0-9]*$"); 
    }
	
    public static String formatMileage(int mileage)
    {
        String formattedMileage = new DecimalFormat("#,###").format(mileage);
        return formattedMileage;
    }
    
    /**
     * given integer miles, return a formatted string containing a human readable
     * representation of the miles value
     *
     * @param miles
     */
    public static String formatAndAbbreviateMiles(int miles)
    {
    	String milesAbbvString;
    	
        // Values under 1000, negatives included, are shown unabbreviated: 999 -> "999".
        if (miles < 1000)
        {
            milesAbbvString = String.valueOf(miles);
        }
        else
        {
            // 12000 -> 12.0 -> "12K". 1500 -> 1.5 -> "1.5K". 12960 -> 12.96 -> "13.0K", because
            // the pattern always keeps one decimal.
            float thousands = miles / 1000.0f;

            // remove trailing fraction :  12.0 -> 12, 12.3 -> 12.3
            if (thousands == Math.ceil(thousands))
            {
                milesAbbvString = String.valueOf((int) thousands) + "K";
            }
            else
            {
                // DecimalFormat follows the default locale, so the decimal separator may be a
                // comma.
                milesAbbvString = new DecimalFormat("#.0").format(thousands) + "K";
            }
        }

        return milesAbbvString;
    }
    
    /**
	 * convert months to string, remove trailing fraction if possible
	 *  36.0 -> 36
	 *  0.5 -> .5
	 * @param months
	 * @return month string
	 */
	public static String formatMonths(float months)
	{
		String monthString;
		
		if (months == Math.ceil(months))
		{
			monthString = String.valueOf((int) months);
		}
		else
		{
			// The "#.0" pattern has no required integer digit, so 0.5 -> ".5" and 2.5 -> "2.5".
			monthString = new DecimalFormat("#.0").format(months);
		}
		
		return monthString;
	}

	/**
	 * convert date to format Oct 16 2012 
	 * @param date
	 * @return date string
	 */
	public static String formatServiceDate(Date date)
	{
		// A new formatter is built on each call because SimpleDateFormat instances hold mutable
		// state. Month names follow the default locale.
		SimpleDateFormat f = new SimpleDateFormat ("MMM dd yyyy");
		return f.format(date);
	}
	
	/**
	 * create frequency text based on miles, months and frequency code inside the given ServicePlanEntry
	 * @param context
	 * @param servicePlanEntry
	 * @return String
	 */
	public static String formatServiceFrequencyText(Context context, ServicePlanEntry servicePlanEntry)
	{
		return formatServiceFrequencyText(context, servicePlanEntry.getIntervalMiles(), servicePlanEntry.getIntervalMonths(), servicePlanEntry.getFrequencyCode());
	}
	
	/**
	 * create frequency text based on miles and months
	 * @param context
	 * @param intervalMiles miles between each service visit
	 * @param intervalMonths months between each service visit
	 * @param frequencyCode "I" - xx months or light
	 * @return String 
	 * These are the format possibilities:
	 * 1. When there is months and miles: {months} months or {miles} miles 
	 * 2. When there is months and the indicator code but no miles: {months} months or light
	 * 3. For months only
	 * 4. For miles only
	 */
	public static String formatServiceFrequencyText(Context context, int intervalMiles, float intervalMonths, String frequencyCode)
	{
		String result;
		
		// When both months and miles are 0, control falls through to the miles-only text, which
		// shows "0".
		if ((intervalMonths != 0) && (intervalMiles != 0))
		{
			// months and miles
			result = String.format(context.getString(R.string.service_every_months_or_miles), StringUtils.formatMonths(intervalMonths), StringUtils.formatAndAbbreviateMiles(intervalMiles));
					
		}
		else if ((intervalMonths != 0) && ("I".compareToIgnoreCase(frequencyCode) == 0))
		{
			// months and indicator but no miles
			result = String.format(context.getString(R.string.service_every_months_or_light), StringUtils.formatMonths(intervalMonths));
		}
		else if (intervalMonths != 0)
		{
			// months only
			result = String.format(context.getString(R.string.service_every_months), StringUtils.formatMonths(intervalMonths));
		}
		else
		{
			// miles only
			result = String.format(context.getString(R.string.service_every_miles), StringUtils.formatAndAbbreviateMiles(intervalMiles));
		}
		
		return result;
	}	

	
	/**
	 * create 'Due at xx miles' or 'Due on date', based on the first ServicePlanEntry of the group, miles first then the group date
	 * @param context
	 * @param servicePlanGroup
	 * @return String that formats with service_due_at_miles or service_due_on_date
	 */
	public static String formatServiceNextDueText(Context context, ServicePlanGroup servicePlanGroup)
	{
		String nextDueString;
		
		// no mileage, show the date instead
		if (servicePlanGroup.get(0).getBasedOnMileage())
		{
			nextDueString = StringUtils.formatServiceNextDueText(context, servicePlanGroup.get(0));
		}
		else
		{
			nextDueString = String.format(context.getString(R.string.service_due_on_date), StringUtils.formatServiceDate(servicePlanGroup.getDate()));			}
		
		return nextDueString;
	}
	
	/**
	 * create 'Due at xx miles' or 'Due on date' whichever is available, miles first then date
	 * @param context
	 * @param servicePlanEntry from ServicePlanGroup
	 * @return String that formats with service_due_at_miles or service_due_on_date
	 */
	public static String formatServiceNextDueText(Context context, ServicePlanEntry servicePlanEntry)
	{
		String nextDueString;
		
		// no mileage, show the date instead
		if (servicePlanEntry.getBasedOnMileage())
		{
			nextDueString = String.format(context.getString(R.string.service_due_at_miles), StringUtils.formatAndAbbreviateMiles(servicePlanEntry.getMileage()));
		}
		else
		{
			nextDueString = String.format(context.getString(R.string.service_due_on_date), StringUtils.formatServiceDate(servicePlanEntry.getDate()));
		}
		
		return nextDueString;
	}
	
	/**
	 * if oil change or tire rotation is the service type in servicePlanEntry use the
	 * matching localized string, else use the servicePlanEntry description
	 *
	 * @param context
	 * @param servicePlanEntry
	 * @return String that displays 'Oil Change', the tire rotation text or the servicePlan description
	 */
	public static String getServiceDescription(Context context, ServicePlanEntry servicePlanEntry)
	{
		String description;
		
		// Oil change takes precedence if an entry reports both oil change and tire rotation.
		if (servicePlanEntry.isOilChange())
		{
			description = context.getString(R.string.service_oil_change);
		}
		else if (servicePlanEntry.isTireRotation())
		{
			description = context.getString(R.string.service_rotate_tires);
		}
		else
		{
			description = servicePlanEntry.getDescription();
		}

		return description;
	}
	
	/**
	 * the aggregated vehicle information can come back as "OBDII/EOBD" from the selector by year/make/model.
	 * here we display a localized string when customized for Allstate instead.
	 * @param context
	 * @param pair
	 */
	public static BasicNameValuePair filterPairValue(Context context, BasicNameValuePair pair)
	{
		// A new pair is returned rather than changing the given one. The match is exact apart from
		// case.
		if ((AppConstants.SELECTEDBRAND == Brand.ALLSTATE) && ("OBDII/EOBD".compareToIgnoreCase(pair.getValue()) == 0)) {
			// replace the value
			return new BasicNameValuePair(pair.getName(), context.getString(R.string.generic));
		}
		
		return pair;
	}
	
	/**
	 * return a list of strings where the list values are either the original strings in step.values
	 * or strings that have been replaced with localized strings from the strings.xml resource file.
	 * @param context Application context
	 * @param step VehicleSelectionQuery Step Object
	 */
	public static List<String> replaceObdiiSteps(Context context, VehicleSelectionQuery.Step step)
	{
		List<String> result = new ArrayList<String>();
		
        // The resource is looked up once, outside the loop. It is a different string from the one
        // filterPairValue substitutes.
        String maintenance = context.getString(R.string.generic_no_maintenance);
        
        for (String stepValue : step.values)
        {
        	if ((AppConstants.SELECTEDBRAND == Brand.ALLSTATE) &&
        		(stepValue.compareToIgnoreCase("OBDII/EOBD") == 0))
        	{
        		// This reassigns only the loop variable, so step.values itself is left unchanged.
        		stepValue = maintenance;
        	}	
			result.add(stepValue);
        }
        
        return result;
	}

}
