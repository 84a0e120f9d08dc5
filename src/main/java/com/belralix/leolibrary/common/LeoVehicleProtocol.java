/*
 * Maps protocol type codes 0 to 38 to named vehicle protocols. The static block fills a lookup
 * keyed by each constant's code, and get returns null for a code outside that range, such as 39.
 */
package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * LeoVehicleProtocol represents the different communication protocol types supported on various vehicles.
 */
public enum LeoVehicleProtocol {
	OBD_II_GENERIC(0),
	OBD_II_GENERIC_CAN_29_BIT_HEADER(1),
	OBD_II_GENERIC_PWM(2),
	OBD_II_GENERIC_VPWM(3),
	OBD_II_GENERIC_KEYWORD_FAST_INIT(4),
	OBD_II_GENERIC_KEYWORD_SLOW_INIT(5),
	OBD_II_GENERIC_CAN_11_BIT_HEADER(6),
	OBD_II_GENERIC_ISO9141(7),
	OBDII_ENHANCED_KEYWORD(8),
	GM_LAN_HS(9),
	MASTER(10),
	VPWM_BIT_MAPPED_DTC(11),
	OBDII_ENHANCED_VPWM(12),
	TOYOTA_KEYWORD(13),
	FORD_SCP(14),
	FORD_CAN(15),
	FORD_CAN_ISO14229(16),
	FORD_9141_DIAG(17),
	TOYOTA_J1850(18),
	TOYOTA_ISO(19),
	TOYOTA_CAN_ISO(20),
	CHRYSLER_IO_PROTOCOL(21),
	CHEN_J2190(22),
	CHRYSLER_J1850(23),
	CHRYSLER_CAN_KWP(24),
	CHRYSLER_CCD(25),
	MITSU_ISO(26),
	HYUNDAI_K2K(27),
	HYUNDAI_CAN(28),
	HONDA_H92(29),
	HONDA_H95(30),
	HONDA_H99(31),
	HONDA_H99B(32),
	HONDA_KW_1281(33),
	HONDA_CAN(34),
	NISSAN_DDL2(35),
	NISSAN_CAN(36),
	TOYOTA_KEYWORD_ISO14230 (37),
	PROTOCOL_NA(38);
	
	private static final Map<Integer, LeoVehicleProtocol> lookup = new HashMap<Integer, LeoVehicleProtocol>();
	static {
		for (LeoVehicleProtocol p : EnumSet.allOf(LeoVehicleProtocol.class))
			lookup.put(p.getType(), p);
	}
	
	/**
	 * The constructor overwrites this initial 0 for every constant.
	 */
	private int type = 0;
	
	private LeoVehicleProtocol(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public static LeoVehicleProtocol get(int type) {
		return lookup.get(type);
	}

	/**
	 * Comparator function that checks for equivalent LeoVehicleProtocols.
	 * @param protocol The object to do a comparison check on.
	 * @return True if the LeoVehicleProtocols are equivalent.
	 */
	public boolean isEqualToProtocol(LeoVehicleProtocol protocol) {
		// Codes are distinct across the constants, so this gives the same answer as comparing the
		// constants with ==. A null argument throws NullPointerException at getType.
		return (this.type == protocol.getType());
	}
	
	@Override
	public String toString() {
		// Returns the numeric code rather than the constant name, so HONDA_CAN gives "34" while
		// name() gives "HONDA_CAN".
		return Integer.toString(type);
	}
}
