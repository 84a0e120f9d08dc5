/*
 * Checks Vehicle Identification Numbers and reads their model year. validate tests the format,
 * then recomputes the check digit: each character becomes a number through transliterateMap, is
 * multiplied by its position's weight and summed, and the sum mod 11 must match the character at
 * index 8. getYearFromVIN picks a year table by whether index 6 is a digit and looks up index 9.
 */
package com.belralix.leolibrary.utils;

import java.util.HashMap;
import java.util.Map;

public class VINValidator
{
	// VIN constants
	public static final int VINLength = 17;
	/**
	 * Index 8 is never assigned and stays 0, so the check digit adds nothing to the sum it is
	 * tested against.
	 */
	private static int[] digitWeight = new int[VINLength];
	/**
	 * Maps each allowed character to its number; I, O and Q have no entry.
	 */
	private static Map<Character, Integer> transliterateMap;
	/**
	 * Year-code tables for two 30-year cycles; neither has entries for I, O, Q, U, Z or 0.
	 */
	private static Map<Character,String> pre2010Years;
	private static Map<Character,String> gteq2010Years;
	

	static
	{
		digitWeight[0] = 8;
		digitWeight[1] = 7;
		digitWeight[2] = 6;
		digitWeight[3] = 5;
		digitWeight[4] = 4;
		digitWeight[5] = 3;
		digitWeight[6] = 2;
		digitWeight[7] = 10;
		// Skip index 8
		digitWeight[9] = 9;
		digitWeight[10] = 8;
		digitWeight[11] = 7;
		digitWeight[12] = 6;
		digitWeight[13] = 5;
		digitWeight[14] = 4;
		digitWeight[15] = 3;
		digitWeight[16] = 2;
	}
	
	static
	{
		transliterateMap = new HashMap<Character, Integer>(35);
		pre2010Years = new HashMap<Character, String>(35);
		gteq2010Years = new HashMap<Character, String>(35);


		// Letters map to 1-9 in runs: A-H to 1-8, J-R to 1-9 with gaps at 6 and 8, S-Z to 2-9;
		// digits keep their own value.
		transliterateMap.put('A', 1);
		transliterateMap.put('B', 2);
		transliterateMap.put('C', 3);
		transliterateMap.put('D', 4);
		transliterateMap.put('E', 5);
		transliterateMap.put('F', 6);
		transliterateMap.put('G', 7);
		transliterateMap.put('H', 8);
		//no I
		transliterateMap.put('J', 1);
		transliterateMap.put('K', 2);
		transliterateMap.put('L', 3);
		transliterateMap.put('M', 4);
		transliterateMap.put('N', 5);
		//no O
		transliterateMap.put('P', 7);
		//no Q
		transliterateMap.put('R', 9);
		transliterateMap.put('S', 2);
		transliterateMap.put('T', 3);
		transliterateMap.put('U', 4);
		transliterateMap.put('V', 5);
		transliterateMap.put('W', 6);
		transliterateMap.put('X', 7);
		transliterateMap.put('Y', 8);
		transliterateMap.put('Z', 9);
		transliterateMap.put('1', 1);
		transliterateMap.put('2', 2);
		transliterateMap.put('3', 3);
		transliterateMap.put('4', 4);
		transliterateMap.put('5', 5);
		transliterateMap.put('6', 6);
		transliterateMap.put('7', 7);
		transliterateMap.put('8', 8);
		transliterateMap.put('9', 9);
		transliterateMap.put('0', 0);


		pre2010Years.put('A', "1980");
		pre2010Years.put('B', "1981");
		pre2010Years.put('C', "1982");
	    pre2010Years.put('D', "1983");
	    pre2010Years.put('E', "1984");
	    pre2010Years.put('F', "1985");
	    pre2010Years.put('G', "1986");
	    pre2010Years.put('H', "1987");
	  //no I
	    pre2010Years.put('J', "1988");
	    pre2010Years.put('K', "1989");
	    pre2010Years.put('L', "1990");
	    pre2010Years.put('M', "1991");
	    pre2010Years.put('N', "1992");
	  //no O
	    pre2010Years.put('P', "1993");
	  //no Q
	    pre2010Years.put('R', "1994");
	    pre2010Years.put('S', "1995");
	    pre2010Years.put('T', "1996");
	  //no U
	    pre2010Years.put('V', "1997");
	    pre2010Years.put('W', "1998");
	    pre2010Years.put('X', "1999");
	    pre2010Years.put('Y', "2000");
	    pre2010Years.put('1', "2001");
	    pre2010Years.put('2', "2002");
	    pre2010Years.put('3', "2003");
	    pre2010Years.put('4', "2004");
	    pre2010Years.put('5', "2005");
	    pre2010Years.put('6', "2006");
	    pre2010Years.put('7', "2007");
	    pre2010Years.put('8', "2008");
	    pre2010Years.put('9', "2009");
	    
	    gteq2010Years.put('A', "2010");
	    gteq2010Years.put('B', "2011");
	    gteq2010Years.put('C', "2012");
	    gteq2010Years.put('D', "2013");
	    gteq2010Years.put('E', "2014");
	    gteq2010Years.put('F', "2015");
	    gteq2010Years.put('G', "2016");
	    gteq2010Years.put('H', "2017");
	  //no I
	    gteq2010Years.put('J', "2018");
	    gteq2010Years.put('K', "2019");
	    gteq2010Years.put('L', "2020");
	    gteq2010Years.put('M', "2021");
	    gteq2010Years.put('N', "2022");
	  //no O
	    gteq2010Years.put('P', "2023");
	  //no Q
	    gteq2010Years.put('R', "2024");
	    gteq2010Years.put('S', "2025");
	    gteq2010Years.put('T', "2026");
	  //no U
	    gteq2010Years.put('V', "2027");
	    gteq2010Years.put('W', "2028");
	    gteq2010Years.put('X', "2029");
	    gteq2010Years.put('Y', "2030");
	    gteq2010Years.put('1', "2031");
	    gteq2010Years.put('2', "2032");
	    gteq2010Years.put('3', "2033");
	    gteq2010Years.put('4', "2034");
	    gteq2010Years.put('5', "2035");
	    gteq2010Years.put('6', "2036");
	    gteq2010Years.put('7', "2037");
	    gteq2010Years.put('8', "2038");
	    gteq2010Years.put('9', "2039");
	}

		
	/**
	 * Checks run in order: case, characters, length, then I/O/Q. The length test keeps charAt
	 * within 0-16, and the I/O/Q test must come before the loop, since getValue would unbox a
	 * missing map entry and throw. Example: a weighted sum of 351 gives 351 % 11 = 10, so index 8
	 * must hold 'X'.
	 */
	public static boolean validate(String vin)
	{
		// Check for valid VIN format. VINs should be uppercase,
		// alpha-numeric, and exactly 17 characters in length.
		if (!vin.equals(vin.toUpperCase())) return false;
		if (!isAlphaNumericOnly(vin)) return false;
		if (vin.length() != VINLength) return false;

		// Some characters are not used (I, O, Q). 
		if(vin.indexOf('I') != -1) return false;
		if(vin.indexOf('O') != -1) return false;
		if(vin.indexOf('Q') != -1) return false;
		
		// Validate the VIN check digit
		int weightedSum = 0;

		// Calculate total weight of the VIN.
		for (int i = 0; i < 17; i++)
			weightedSum += getValue(vin.charAt(i), false) * digitWeight[i]; 

		// Check digit is at position 8.
		if (getValue(vin.charAt(8), true) != (weightedSum % 11))
			return false;
		else
			return true;
	}
	
	
	/**
	 * Does not validate; any string of at least 10 characters is read after uppercasing, and a
	 * shorter one makes charAt throw.
	 */
	public static String getYearFromVIN(String vin)
	{
		vin = vin.toUpperCase();
		
		Character yearCharacter = vin.charAt(9);
		String returnValue;
		
		// With 'A' at index 9, a '5' at index 6 gives "1980" and a 'K' gives "2010". Codes missing
		// from the chosen table, such as 'U', return null.
		if (Character.isDigit(vin.charAt(6)))
		{
			returnValue = pre2010Years.get(yearCharacter);
		}
		else
		{
			returnValue = gteq2010Years.get(yearCharacter);
		}
		
		return returnValue;
	}
	
	
	/**
	 * At the check position, 'X' stands for 10 to match a remainder of 10, and other characters go
	 * through Character.getNumericValue. Elsewhere the value comes from transliterateMap.
	 */
	private static int getValue(char vinCharacter, boolean isItTheCheckDigit)
	{
		int returnValue;
		
		if (isItTheCheckDigit)
		{
			if (vinCharacter == 'X')
			{
				returnValue = 10;
			}
			else
			{
				returnValue = Character.getNumericValue(vinCharacter);
			}
		}
		else
		{
			returnValue = transliterateMap.get(vinCharacter);
		}
		
		return returnValue;
	}
	
	
	private static boolean isAlphaNumericOnly(String vin)
	{
	    // Accepts only ASCII letters and digits; an empty string also matches, and validate's
	    // length check then rejects it.
	    return vin.matches("^[a-zA-Z0-9]*$");
	}
}
