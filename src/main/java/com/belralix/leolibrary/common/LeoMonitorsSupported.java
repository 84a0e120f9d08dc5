package com.belralix.leolibrary.common;

import java.io.Serializable;

/**
 * LeoMonitorsSupported object holds the bit information concerning which monitors are supported for a vehicle.
 * Monitors can be grouped into two categories: continuous and non-continuous.
 * Continuous monitors are always monitored during normal vehicle operation.  Non-continuous monitors;
 * in general, must meet certain criteria, such as engine temperature and speed, in order to
 * run their tests and set their pending and/or confirmed flags.\n
 * 
 * <p><b>Continuous</b>
 * <p>Misfire\n
 * Fuel system\n
 * Components\n
 * 
 * <p><b>Non-continuous</b>
 * <p>Catalyst\n
 * Heated catalyst\n
 * Evaporative system\n
 * Secondary air\n
 * A/C refrigerant\n
 * Oxygen sensor\n
 * Oxygen sensor heater\n
 * EGR system\n
 * @see LeoSupportedMonitor
 */
public class LeoMonitorsSupported implements Serializable {

	/**
	 * Fixed UID keeps serialized forms readable while the fields stay byte, byte.
	 */
	private static final long serialVersionUID = -5322994638544144003L;

	public LeoMonitorsSupported(byte byteB, byte byteC) {
		this.byteB = byteB;
		this.byteC = byteC;
	}
	
	public byte getByteB() {
		return byteB;
	}

	public byte getByteC() {
		return byteC;
	}
	
	/*
	 *  Checks to see if the Monitors Supported object is equal to the one specified
	 *  by matching B and C bytes.
	 *  @param monitors LeoMonitorsSupported object to compare with.
	 *  @return True if equal, false otherwise.
	 */
	public boolean isEqualToMonitors(LeoMonitorsSupported monitors) {
		// Equal means both bytes match. null is never equal. equals() is not overridden, so
		// collections still compare by identity.
		boolean isEqual = false;
		if(monitors != null) {
			if(this == monitors)
				isEqual = true;
			else if(byteB == monitors.getByteB() && byteC == monitors.getByteC()) 
				isEqual = true;	
		}
		return isEqual;
	}
	
	/*
	 * Function to convert all member variables and type to string format.
	 */	
	@Override
	public String toString() {
		// Byte.toString is signed, so 0xFF prints as "-1".
		String str = "\nB: " + Byte.toString(byteB) + "\nC: " + Byte.toString(byteC);
		return str;
	}

	private byte byteB = 0;

	private byte byteC = 0;
}
