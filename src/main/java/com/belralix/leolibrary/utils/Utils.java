package com.belralix.leolibrary.utils;

import android.util.Log;

import java.util.Date;

/**
 * Static helpers. A null array or date passed to them throws NullPointerException.
 */
public class Utils
{
	/******************************************************************************************
                                             chill()
	******************************************************************************************/

	public static void chill(int ms)
	{
		// Pause execution.
		try	{ Thread.sleep(ms); } catch (Throwable th) {}
	}
  
    
  /**
   * True only when the date is more than 86,400,000 ms before now. Future dates give false.
   */
  public static boolean isMoreThanADayAgo( Date date )
  {
  	boolean ret = false;
  	
  	if ( date.getTime() < (System.currentTimeMillis() - 1000L * 60 * 60 * 24) )
  		ret = true;
  	
  	return ret;
  }
  
  public static double weeksSinceDate( Date date)
  {
      // The long division truncates before widening to double, so 13 days gives 1.0, never 1.86.
      final long week = 1000l * 60l * 60l * 24l * 7l;
      
      double ret = 0.0;
      long now = System.currentTimeMillis();
      
      // Dates at or after now give 0.0.
      if ( date.getTime() < now )
      {
          // Whole weeks only.
          ret = (now - date.getTime()) / week;
          
          if ( ret < 1 )
          {
          	ret = 0.0;
          }
      }
      
      return ret;
  }
    
    
	/******************************************************************************************
                                        logSeparator()
	******************************************************************************************/

	public static void logSeparator()
	{
		// Display a line of 80 '*' characters.
		StringBuffer sdb = new StringBuffer(80);
		for( int index = 0; index < 80; index++)
			sdb.append('*');

		// Logged with an empty tag.
		Log.i("", sdb.toString());
	}


	/******************************************************************************************
	                               byte[] copyOfArray()
	 ******************************************************************************************/

	public static byte[] copyOfArray( byte[] src, int newLength )
	{
		// Allocate the destination array.
		byte[] dest = new byte[ newLength ];
		
		// Copy the array range of the source.
		System.arraycopy( src, 0, dest, 0, newLength );
		
		// Return the byte array.
		return dest;
	}


  /******************************************************************************************
                            char[] copyOfArray()
 ******************************************************************************************/

	public static char[] copyOfArray( char[] src, int newLength )
	{
		// Allocate the destination array.
		char[] dest = new char[ newLength ];
		
		// Copy the array range of the source.
		System.arraycopy( src, 0, dest, 0, newLength );
		
		// Return the char array.
		return dest;
	}
	
	
  /******************************************************************************************
                            byte[] copyOfRange()
 ******************************************************************************************/

	public static byte[] copyOfRange( byte[] original, int from, int to )
	{
		// Define a temp array large enough to hold the range copy.
		int originalLength = original.length;  
	  // Bytes past the source end are left zero. With from 2 and to 10 on a 5-byte array, 8 bytes
	  // come back with 3 copied. A to below from throws NegativeArraySizeException.
	  int rangeLength = to - from;  
	  int copyLength = Math.min(rangeLength, originalLength - from);  
	  
	  // Copy the range.
	  byte[] copy = new byte[rangeLength];  
	  System.arraycopy(original, from, copy, 0, copyLength);  
	  
	  // Return the new array.
	  return copy;
	}
}
