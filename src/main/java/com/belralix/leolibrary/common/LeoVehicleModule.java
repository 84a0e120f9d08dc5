/*
 * Maps module codes 0 to 13 to vehicle modules and groups modules by the license they need. get
 * looks a code up in a map built at class load and returns null for unknown codes. The three
 * static checks compare by identity, so a null module returns false from each.
 */
package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* Enumeration for Vehicle Modules.
*/
public enum LeoVehicleModule {
	GLOBAL(0),
	ENGINE(1),
	ENGINE_TRANSMISSION(2),
	TRANSMISSION(3),
	TRANSFERCASE(4),
	HYBRID (5),
	SRS0(6),
	SRS1(7),
	SRS2(8),
	SRS3(9),
	SRS4(10),
	ABS(11),
	NA(12),
	ALL(13);
	
	private static final Map<Integer, LeoVehicleModule> lookup = new HashMap<Integer, LeoVehicleModule>();
	static {
		for(LeoVehicleModule c : EnumSet.allOf(LeoVehicleModule.class))
		lookup.put(c.getModule(), c);
	}
	
	private int module;
	
	private LeoVehicleModule(int module) {
		this.module = module;
	}
	
	public int getModule() {
		return this.module;
	}
	
	public static LeoVehicleModule get(int module) {
		return lookup.get(module);
	}
	
	public static boolean doesModuleRequireABSLicensing(LeoVehicleModule module) {
		return (module == LeoVehicleModule.ABS);
	}
	
	/**
	 * GLOBAL, NA and ALL match none of the three licensing checks, so each check returns false for
	 * them.
	 */
	public static boolean doesModuleRequirePowertrainLicensing(LeoVehicleModule module) {
		return (module == LeoVehicleModule.ENGINE
			|| module == LeoVehicleModule.ENGINE_TRANSMISSION
			|| module == LeoVehicleModule.HYBRID
			|| module == LeoVehicleModule.TRANSMISSION
			|| module == LeoVehicleModule.TRANSFERCASE) ;
	}
	
	public static boolean doesModuleRequireSRSLicensing(LeoVehicleModule module) {
		return (module == LeoVehicleModule.SRS0
			|| module == LeoVehicleModule.SRS1
			|| module == LeoVehicleModule.SRS2
			|| module == LeoVehicleModule.SRS3
			|| module == LeoVehicleModule.SRS4);
	}
}
