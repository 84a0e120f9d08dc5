package com.belralix.uscan.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsModule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UScanConvert
{
	 /**
	   *   convert a year to a 2-digit year if it is a 4-digit year and create a display
	   *   string that is year space (0 to n optional resource strings) :
	   *   "2009", "graphics", "alphanumeric" -> "'09 graphics alphanumeric"
	   *   @param r   Resources : dependency injection
	   *   @param year String :  the year
	   *   @param model String, array of Strings :  a model, fixed list of text that indicates vehicle module system
	   */
	 public static String leoYearToTwoDigitYearDisplay(Resources r, String year, String... model)
	 {
		 final String apostraphe = "'";
		 
		 // make a resource string
		 String retVal;
		 // Only exactly four characters are shortened: "2009" -> "'09". Any other length is kept
		 // as given.
		 if (year.length() == 4)
		 {
			 // 2-digit year
			 retVal = apostraphe + year.substring(2);
		 }
		 else
		 {
			 retVal = year;
		 }
		 
		 // This is null only when the caller passes an explicit null array. Calling with no model
		 // gives an empty array, which reaches the loop below and also leaves the year alone.
		 if (model == null)
		 {
			 // display the year alone
		 }
		 else if (model.length == 1)
		 {
			 // check for fallback
			 if (model[0] == null)
			 {
				 retVal = retVal + " " + r.getString(R.string.SID_TITLE_VEHICLE_NAME_FALLBACK);
			 }
			 else
			 {
				 retVal = retVal + " " + model[0];
			 }
		 }
		 else
		 {
			 // join all the elements of the != null model array
			 for (String m : model)
			 {
				 retVal = retVal + " " + m;
			 }
		 }
		 
		 return retVal;
	 }
	 
	   /**
	   *   create a default vehicle name or display string from the model and optional submodels :
	   *   "Model", "graphics", "alphanumeric" -> "Model graphics alphanumeric"
	   *   @param r   Resources : dependency injection
	   *   @param model String :  the model
	   *   @param submodels String, array of Strings :  a list of text that indicates vehicle module system
	   */
	 public static String leoModelToDefaultName(Resources r, String model, String... submodels)
	 {
		 String retVal = null;
		 // A null model skips every submodel and ends in the fallback name.
		 if (model != null)
		 {
			 if (submodels != null)
			 {
				 // join all the non-null elements of the submodels array
				 retVal = model;
				 for (String m : submodels)
				 {
					 if (m != null)
					 {
						// The Allstate substitution applies to each submodel separately. The model
						// itself is checked only by the whole-string test below.
						if ((AppConstants.SELECTEDBRAND == Brand.ALLSTATE) &&
							("OBDII/EOBD".compareToIgnoreCase(m) == 0))
			        	{
							retVal = retVal + " " + r.getString(R.string.generic);
			        	}
						else
						{
							retVal = retVal + " " + m;
						 }
					 }
				 }
			 }
			 else
			 {
				 // passthrough the model
				 retVal = model;
			 }
		 }
		 
		 // This compares the full joined string, so "X OBDII/EOBD" is not caught here. A bare
		 // "OBDII/EOBD" model with no submodels, or only null ones, is caught.
		 if ((retVal == null) || 
			 "OBDII/EOBD".compareToIgnoreCase(retVal) == 0)
			 
		 {
			 // show the fallback vehicle name
			 retVal = r.getString(R.string.SID_TITLE_VEHICLE_NAME_FALLBACK);
		 }
		 
		 return retVal;
	 }
	 
	 /**
	  * cleans up a string for use in the android resource convention i.e. no '/', '-' or ' ' characters
	  * 'Park Assist jan-2014' -> 'park_assist_jan_2014'
	  * Note: directly reference the resource string with String someResourceString = getString(RESOURCE_ID)
	  */
	 public static String leoStringToResourceString(String rawString)
	 {
		 // The character class matches '/', '-' and ' ', and each occurrence becomes '_'.
		 String regex = "[\\/\\- ]";
		 return rawString.replaceAll(regex, "_").toLowerCase();
	 }
	 
	 /**
	  * converts a timestamp in GMT time to rendered localized string for display in a tablecell
	  * @param r android Resources object, use context.getResources() method
	  * @param timestamp GMT Date
	  * @return String output
	  */
	 public static String leoDateToLastScannedDisplay(Resources r, Date timestamp)
	 {
		 String retVal = null;
		 // A null timestamp means no scan has been recorded yet, so the scanning message is shown.
		 if (timestamp == null)
		 {
			 retVal = r.getString(R.string.SID_MSG_SCANNING);
		 }
		 else
		 {

			 // set the vehicleFetched time to local
			 Date vehicleFetchedLocal = UScanConvert.gmtDateToLocal(timestamp);
			 Calendar vehicleFetched = Calendar.getInstance();
			 vehicleFetched.setTimeInMillis(vehicleFetchedLocal.getTime());

			 // set the current time to local
			 Calendar current = Calendar.getInstance();
			 
			 if (vehicleFetched.get(Calendar.YEAR) == current.get(Calendar.YEAR))
			 {
				 // within the year
				 final int dayVehicleFetched = vehicleFetched.get(Calendar.DAY_OF_YEAR);
				 // The deltas compare calendar fields, not elapsed time. Fetched at 10:59 and now
				 // 11:01 gives deltaHours 1, and 23:50 yesterday counts as deltaDays 1. A negative
				 // delta, meaning a future timestamp, reaches the date format.
				 final int deltaDays = current.get(Calendar.DAY_OF_YEAR) - dayVehicleFetched;
				 if (deltaDays == 0)
				 {
					 // same day
					 final int hourVehicleFetched = vehicleFetched.get(Calendar.HOUR_OF_DAY);
					 final int deltaHours = current.get(Calendar.HOUR_OF_DAY) - hourVehicleFetched;
					 if (deltaHours == 0)
					 {
						 // same hour
						 final int minuteVehicleFetched = vehicleFetched.get(Calendar.MINUTE);
						 final int deltaMinutes = current.get(Calendar.MINUTE) - minuteVehicleFetched;
						 // Zero, one or two minutes, or a negative value, all read as "just now".
						 if (deltaMinutes <= 2)
						 {
							 retVal = r.getString(R.string.SID_MSG_JUSTNOW);
						 }
						 else
						 {
							 // x minutes ago
							 retVal = Integer.toString(deltaMinutes) + " " + r.getString(R.string.SID_MSG_MINUTES_AGO);
						 }
					 }
					 else
					 {
						 // xx hours ago
						 retVal = Integer.toString(deltaHours) + " " + r.getString(R.string.SID_MSG_HOURS_AGO);
					 }
					 
				 }
				 else if (deltaDays == 1)
				 {
					 // yesterday
					 retVal = r.getString(R.string.SID_MSG_YESTERDAY);
				 }
				 else
				 {
					 SimpleDateFormat smpDtFrmt = new SimpleDateFormat(r.getString(R.string.SID_FORMAT_LESSTHANEQUALTO365));
					 retVal = smpDtFrmt.format(vehicleFetched.getTime());
				 } // end if yesterday
			 }
			 else
			 {
				 long diff = current.getTimeInMillis() - vehicleFetched.getTimeInMillis(); //result in millis
				 // This is 86,400,000 ms per day, which fits in an int. A date from the previous
				 // year that is within 365 days uses the same format as older dates this year.
				 long deltaTimeInMillis = diff / (24 * 60 * 60 * 1000);
				 if (deltaTimeInMillis > 365)
				 {
					 // more than 365 days ago
					 SimpleDateFormat smpDtFrmt = new SimpleDateFormat(r.getString(R.string.SID_FORMAT_GREATERTHAN365));
					 retVal = smpDtFrmt.format(vehicleFetched.getTime());
				 }
				 else
				 {
					 // within 365 days
					 SimpleDateFormat smpDtFrmt = new SimpleDateFormat(r.getString(R.string.SID_FORMAT_LESSTHANEQUALTO365));
					 retVal = smpDtFrmt.format(vehicleFetched.getTime());
				 }
			 }
		 }

		 return retVal;
	 }
	  
	  
	  
	  /**
	   * resource i.e. drawable name to resource path 
	   * appends name to the first part of the android resource path
	   * if the name is very short like 'a' or '5' it might conflict with a system resource of
	   * the same name
	   * e.g. resourceNameToResourcePath(this, "drawable", "a", null) := "<package name>:drawable/a"
	   * -> also can be used as a primaryKey string for maps
	   * @param c          The app context
	   * @param type       'drawable' or 'string' or 'raw' etc. Constraint: must be singular not plural [i.e. 'drawable' not 'drawables']
	   * @param name       The resource name
	   * @param prefix     The resource prefix 
	   * @return           The resource path as String
	   */
	  public static String resourceNameToResourcePath(Context c, String type, String name, String prefix)
	  {
		  String prepend = c.getPackageName() + ":" + type + "/";
		  String retVal = null;
		  // An empty prefix is treated like null. With prefix "p" and name "a" the result is
		  // "<package name>:drawable/p_a".
		  if ((prefix != null) && (prefix.length() != 0))
		  {
			  retVal = prepend + prefix + "_" + name;
		  }
		  else
		  {
			  retVal = prepend + name;
			  
		  }
		  
		  return retVal;
	  }
	  
	  /**
	  *   Method that generates an Integer Array from a XML file of Resource IDs
	  *   @param r
	  *   @param typedArray
	  *   @return    int array containing all the resource IDs from a typedArray
	  */
	 public static int[] convertTypedArrayToIntArray(Resources r, int typedArray)
	 {
		 TypedArray typedArr =r.obtainTypedArray(typedArray);
		 int[] intArr = new int[typedArr.length()];
		 for (int i = 0; i < intArr.length; ++i)
		 {
			 // Entries that are not resource references read as 0.
			 intArr[i] = typedArr.getResourceId(i, 0);
		 }
		 // All entries are copied out before recycle, and the TypedArray must not be touched
		 // afterwards.
		 typedArr.recycle();
		 
		 return intArr;
	 }
	 
	 /**
	  *   Method that generates a String Array from a XML typed array resource
	  *   @param r
	  *   @param typedArray
	  *   @return    String array containing all the strings from a typedArray
	  */
	 public static String[] convertTypedArrayToStringArray(Resources r, int typedArray)
	 {
		 TypedArray typedArr =r.obtainTypedArray(typedArray);
		 String[] strArr = new String[typedArr.length()];
		 for (int i = 0; i < strArr.length; ++i)
		 {
			 strArr[i] = typedArr.getString(i);
		 }
		 typedArr.recycle();

		 return strArr;
	 }
	
	 /**
	  * Utility to get the local time of 'now' as a GMT-based date
	  * --> a user's local time converted to GMT time.
	  * --> e.g. PST = GMT-8:00 This means that 10:00 PST can be converted to 18:00 GMT
	  * --> only the raw timezone offset is used, daylight saving time is not applied
	  * @return     the GMT based date
	  */
	 public static Date currentDateInGMT()
	 {
		// current millis less the local raw timezone offset
		return new Date(System.currentTimeMillis() - TimeZone.getDefault().getRawOffset());
	 }
	 
	 /**
	  * Conversion utility to change the time relative to the user's timezone
	  * i.e. imagine we timestamped the event of vehicle data being collected
	  * at midnight and stored it in the presumed timezone GMT.  We want to
	  * reconstruct midnight relative to the user's current timezone (which is probably not GMT)
	  * 
	  * CAREFUL : IF you use this wrong and convert the data to the user's timezone and you had the timestamp wrong
	  * you will display the wrong time!!!!!!
	  * 
	  * Only the raw offset of the default timezone (TimeZone.getDefault()) is applied,
	  * daylight saving time is not taken into account.
	  * 
	  * @param d    : date in GMT supplied by an event timestamp in a machine
	  * @return     the local time based upon the presumed GMT date
	  */
	 public static Date gmtDateToLocal(Date d)
	 {
		// This is the exact inverse of localDateToGMT, because both use the same raw offset.
		return new Date(d.getTime() + TimeZone.getDefault().getRawOffset());
	 }
	 
	 /**
	  * Conversion utility to change the time from the relative user's timezone to GMT time
	  * i.e. at the moment of calling, i.e. 'now' or the point in time when a vehicle is fetched.
	  * 
	  * CAREFUL : IF you use this wrong and convert the data to GMT and you had the timestamp wrong
	  * you will display the wrong time!!!!!!
	  */
	 public static Date localDateToGMT(Date d)
	 {
		 return new Date(d.getTime() - TimeZone.getDefault().getRawOffset());
	 }
	 
	 /**
	  * Conversion utility to change the diagnosticsModule to leoVehicleModule
	  */
	 public static LeoVehicleModule diagnosticsModuleToLeoVehicleModule(DiagnosticsModule d)
	 {
		 return LeoVehicleModule.valueOf(d.getId());
	 }

    public static float formatFloatToPresicion(float number, int presicion)
    {
        double exp = Math.pow(10, presicion);
        // 3.14159 with precision 2 gives 314.159, which rounds to 314, giving 3.14. With precision
        // -1, 1234 becomes 123.4, then 123, then 1230. Math.round(float) clamps results beyond the
        // int range.
        double coeff = (double) Math.round((float) (number* exp));
        return (float) (coeff / exp);
    }
    
    public static String formatNumberAsDecimalInteger(Number number)
      {
          int intValue = number.intValue();
          // Integral values print without a fraction: 5.0 -> "5". Others print via float: 2.5 ->
          // "2.5". Values beyond the int range never equal their truncated int, so 3e9 -> "3.0E9".
          // Locale.US keeps "." as the separator.
          return (number.doubleValue() == (double)intValue) ? String.format(Locale.US, "%d", intValue) : String.format(Locale.US, "%s", number.floatValue());
      }

}
