package com.belralix.leolibrary.utils;

import java.util.Locale;

public class BitMaskingUtils
{
	/******************************************************************************************
                                            Constants
  ******************************************************************************************/

	// Serial Number Constants
  private static final int CHECK_DIGIT_WEIGHT = 35;
  private static final int CHECK_DIGIT_INCREMENT = 10;
  
  private static final boolean sanity = true;
  

	/******************************************************************************************
                                             Constructor
	 ******************************************************************************************/

	private BitMaskingUtils()
	{
		// Static calls only.
	}
	
	
  /******************************************************************************************
                                         Public Methods
  ******************************************************************************************/
  
  
  public static byte[] getBytesHiLo( short value )
	{
		// Big-endian, so 0x1234 gives {0x12, 0x34}. The mask drops the sign extension from the
		// short-to-int promotion.
		byte[] byteArray = { (byte)((value & 0xFF00) >> 8),
				                 (byte)(value & 0x00FF) };
		
		return byteArray;
	}
  
  
  public static byte[] getBytesHiLo( int value )
	{
		// Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. The arithmetic shift's sign bits
		// are discarded by the byte cast.
		byte[] byteArray = { (byte)((value & 0xFF000000) >> 24),
				                 (byte)((value & 0x00FF0000) >> 16),
				                 (byte)((value & 0x0000FF00) >> 8),
				                 (byte)(value & 0x000000FF) };
		return byteArray;
	}


  public static byte[] getBytesLoHi( short value )
	{
		byte[] byteArray = new byte[2];

		// Low byte first: 0x1234 gives 0x34, then 0x12.
		byteArray[0] = (byte)(value & 0x00FF);
		byteArray[1] = (byte)((value & 0xFF00) >> 8);

		return byteArray;
	}
  
  
  public static byte[] getBytesLoHi( int value )
	{
		// Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] byteArray = { (byte)(value & 0x000000FF), 
				                 (byte)((value & 0x0000FF00) >> 8),
		                     (byte)((value & 0x00FF0000) >> 16),
				                 (byte)((value & 0xFF000000) >> 24) };
		      
		return byteArray;
	}
  
  
	/**
	 * Reads the first two bytes high byte first, so {0x12, 0x34} gives 0x1234 and extra bytes are
	 * ignored. A null or shorter array throws a RuntimeException from the check.
	 */
	public static short getShortValHiLo( byte[] byteArray )
	{
		// Check input parameters.
		if (false == verifyByteArrayParams( byteArray, 2 ))
			return -1;     
  
		// Return short value.
		return (short)((byteArray[1] & 0xFF) + ((byteArray[0] & 0xFF) << 8)); 
	}


	/******************************************************************************************
	                                     int getIntValHiLo()
	 ******************************************************************************************/

	public static int getIntValHiLo( byte[] byteArray )
	{
		// Check input parameters.
		if (false == verifyByteArrayParams( byteArray, 4 ))
			return -1;        

		// Build the int value.
		return ((byteArray[3] & 0xFF) + ((byteArray[2] & 0xFF) << 8)
				         + ((byteArray[1] & 0xFF) << 16)+ ((byteArray[0] & 0xFF) << 24));    
	}
	
	
  /******************************************************************************************
                                    int getSerialNumberWithCheckDigits()
	 ******************************************************************************************/
  
  public static int getSerialNumberWithCheckDigits( int nBaseSerialNumber )
  {
      // Copy the base serial number.
      int nCheckSumValue = nBaseSerialNumber;
      
      // Initialize values used in the loop below.
      int nCheckDigit = 0;
      // The least significant digit is weighted 35, and each next digit 10 more. For base 123 the
      // sum is 3*35 + 2*45 + 1*55 = 250, and 250 % 99 = 52, so the result is 12352. A base of zero
      // or below skips the loop and gives base*100. A base above 21474836 overflows int in the
      // multiply.
      int nWeight = CHECK_DIGIT_WEIGHT;
      int nWeightedSum = 0;
      
      // Loop until we have no more digits.
      while (nCheckSumValue > 0)
      {
          // Get next digit of the base serial number.
          nCheckDigit = nCheckSumValue % 10;
          
          // Apply the weight.
          nWeightedSum += nCheckDigit * nWeight;
          
          // Modulo the serial number and increase the weight in case there are more digits.
          nCheckSumValue /= 10;
          // The weight rises for each digit moving toward the most significant.
          nWeight += CHECK_DIGIT_INCREMENT;
      }
      
      // Build return value.
      //  [base-serial-number]xx
      //   "xx" characters form the check digit, calculated by a modulo 99 operation.
      return (nBaseSerialNumber * 100) + (nWeightedSum % 99);
  }
  
  
  /******************************************************************************************
                                   String getFormattedSerialNumber()
	 ******************************************************************************************/

  public static String getFormattedSerialNumber( int nSerialNumber )
  {
      // Format the serial number. Shorter strings are zero-prefixed to the size of eight.
      String strSerialNumber = Integer.toString( nSerialNumber );
          
      // Values with eight or more characters are returned as they are. Shorter ones are
      // zero-padded, so 12352 gives "00012352" and -5 gives "-0000005".
      if (strSerialNumber.length() < 8)
          strSerialNumber = String.format( Locale.US, "%08d", nSerialNumber );
          
      return strSerialNumber;
  }
    
  /******************************************************************************************
                                   short getSimpleChecksum16()
	 ******************************************************************************************/

	public static short getSimpleChecksum16( byte[] byteArray, int offset, int length )
	{
		// Input parameters.
		verifyByteArrayParams( byteArray, offset, length );
    
		// Initialize checksum.
		short checksum16 = 0x0000;
    
		// Sums unsigned byte values and wraps at 16 bits. For example, 300 bytes of 0xFF sum to
		// 76500, which wraps to 10964. An out-of-range offset or length throws before the loop.
		for(int index = offset; index < offset + length; index++)
			checksum16 += (byteArray[index] & 0xFF);
	    
		// Return short value.
		return checksum16;
	}


	/******************************************************************************************
	                                  int getSimpleChecksum32()
	 ******************************************************************************************/

	public static int getSimpleChecksum32( byte[] byteArray, int offset, int length )
	{
		// Input parameters.
		verifyByteArrayParams( byteArray, offset, length );

		// Initialize checksum.
		int checksum32 = 0x0000;

		// The int sum does not wrap for realistic lengths. verifyChecksum masks it to 16 bits so
		// it matches the checksum16 result.
		for(int index = offset; index < offset + length; index++)
			checksum32 += (byteArray[index] & 0xFF);

		// Return int value.
		return checksum32;
	}
  
	
	/******************************************************************************************
                                 boolean verifyByteArrayParams()
	******************************************************************************************/
  
  private static boolean verifyByteArrayParams( byte[] byteArray, int offset, int length )
  {
  	// Check parameters.
  	if(byteArray == null)
  		throw new RuntimeException("BitMaskingUtils: null byte array");

  	// An offset equal to the array length is accepted, but only a length of 0 then passes the next
  	// check.
  	if(offset < 0 || offset > byteArray.length)
  		throw new RuntimeException("BitMaskingUtils: bad parameter - bad offset: " + offset);

  	if(length < 0 || (offset + length) > byteArray.length)
  		throw new RuntimeException("BitMaskingUtils: bad parameter - bad length: " + length);
  	
  	// Failures always throw, so callers only ever see true.
  	return true;
  }
  
  
  private static boolean verifyByteArrayParams( byte[] byteArray, int RequiredLength )
  {
  	// Check parameters.
		if(byteArray == null)
			throw new RuntimeException("BitMaskingUtils: bad parameter - null byte array");

		// Longer arrays pass; only the leading bytes are read.
		if (byteArray.length < RequiredLength)
			throw new RuntimeException("BitMaskingUtils: bad parameter - invalid array length");
  	
  	return true;
  }


	/******************************************************************************************
                                    byte[] calculateAndAppendChecksum()
	******************************************************************************************/

	public static byte[] calculateAndAppendChecksum( byte[] byteArray )
	{
		// Return value.
		byte[] returnValue = null;

		// Verify parameters.
		if (null != byteArray)
		{
			// Allocate return array large enough for the input byte array and the appended checksum value.
			returnValue = new byte[ byteArray.length + 2 ];

			// Apply calculated checksum to the last 2 bytes.
			byte[] checksumBytes = getBytesHiLo(getSimpleChecksum16(byteArray, 0, byteArray.length));

			// Copy the input array.
			System.arraycopy(byteArray, 0, returnValue, 0, byteArray.length);

			// Append the checksum.
			System.arraycopy(checksumBytes, 0, returnValue, returnValue.length - 2, checksumBytes.length);
		}

		// Return calculated value.
		return returnValue;
	}


	/******************************************************************************************
                                       boolean verifyChecksum()
	******************************************************************************************/

	public static boolean verifyChecksum( byte[] byteArray )
	{
		// Return value.
		boolean returnValue = false;

		// Verify checksum, compared as unsigned 16-bit values like the appended checksum.
		if ((getSimpleChecksum32(byteArray, 0, byteArray.length - 2) & 0xFFFF) ==
		    (getShortValHiLo(new byte[] { byteArray[byteArray.length - 2], byteArray[byteArray.length - 1] }) & 0xFFFF))
		{
			// Reached only when the 16-bit sum of all but the last two bytes equals those two
			// bytes read high byte first, which is how calculateAndAppendChecksum writes them.
			// Arrays shorter than two bytes throw from the length check.
			returnValue = true;
		}

		// Return value.
		return returnValue;
	}


	/******************************************************************************************
                                        String toHexString()
	******************************************************************************************/

	public static String toHexString( byte[] byteArray, boolean includeAll )
	{
		// Build ASCII bytes.
		final char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Two characters per byte, plus spare room. Only the first arrayIndex characters are kept.
		char[] stringVal = new char[ byteArray.length * 2 + 4 ];

		// Either build the string with all characters; or skip the middle bytes
		// of long arrays, keeping the first 30 and the last bytes.
		int arrayIndex = 0;
		
		// Without includeAll, arrays of 49 bytes or fewer are shown whole. A 100-byte array keeps
		// indices 0-29 and 81-99, which is 49 bytes or 98 characters.
		for(int index = 0; index < byteArray.length; index++)
		{
			// Only include bytes outside the skipped middle range.
			if (     index < 30
				   || index > (byteArray.length - 20)
			     || includeAll )
			{
				// Mask out the sign extension of the byte.
				int v = byteArray[index] & 0xFF;

				// Convert to the appropriate character.
				stringVal[arrayIndex++] = hexArray[ v >>> 4 ];
				// High nibble first, then the low nibble, so 0x5A gives "5A".
				stringVal[arrayIndex++] = hexArray[ v & 0x0F ];
			}
		}

		// Return the hex string.
		return new String( Utils.copyOfArray(stringVal, arrayIndex) );
	}


	/******************************************************************************************
                                       boolean isBitZero()
	******************************************************************************************/

	public static boolean isBitZero( int bitBlock, int bitNumber )
	{
		// Bit 0 is the least significant. Java takes the shift count mod 32, so bitNumber 32 tests
		// bit 0.
		return ((1 << bitNumber) & bitBlock) == 0;
	}
	
	
	/**
	 * Keeps the low bits, so bits=4 on 0xAB gives 0xB. Because the shift count is taken mod 32,
	 * bits of 0 and 32 both give 0.
	 */
	public static int extractValueOfFirstNBits(int srcValue, int bits)
	{
		// Form a mask for the desired bits.
		int mask = ~(0xFFFFFFFF << bits);
		
		// Use the mask to extract the original value.
		return mask & srcValue;
	}
}
