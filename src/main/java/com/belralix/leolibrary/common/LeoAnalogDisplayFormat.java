package com.belralix.leolibrary.common;

/**
 * A LeoAnalogDisplayFormat object contains the display format for analog data. 
 * @see LeoAnalogData 
 */
public class LeoAnalogDisplayFormat {

	
	/*
	 * Provides functions as well as member variables to store all data related to the class.
	 * Instantiates this object with the given width and precision.
	 */
	public LeoAnalogDisplayFormat(int width, int precision) {	
		// No range check; any int is stored. With width 6 and precision 2, "123.45" fills the
		// width exactly.
		this.width = width;
		this.precision = precision;
	}
	
	/*
	 * Function to get the display width of an analog value.
	 * This value may or may not be set.
	 */
	public int getWidth() {
		return width;
	}
	
	public int getPrecision() {
		return precision;
	}
	
	/**
	 * Both fields are ints, so the copy shares no state with this object.
	 */
	public LeoAnalogDisplayFormat deepCopy() {
		return new LeoAnalogDisplayFormat(width,precision);
	}

	/*
	 * Total number of characters in the numeric display.
	 * Used width may be less.
	 */
	private int width = 0;
	
	/*
	 * The number of fractional digits.
	 */
	private int precision = 0;

}
