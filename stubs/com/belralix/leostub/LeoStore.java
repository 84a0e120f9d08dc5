/*
 * Stand-in for the dynamic store (DVDB) inside the maker's native library LeoInterface: the
 * current vehicle and what the vehicle tasks found (codes, readiness, modules, addresses, PIDs,
 * identification), kept in memory between queries; also fills the static lookups that depend on
 * the current vehicle.
 */
package com.belralix.leostub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belralix.leolibrary.common.LeoAnalogDisplayFormat;
import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoDTCMode;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoMonitorsSupported;
import com.belralix.leolibrary.common.LeoPIDMap;
import com.belralix.leolibrary.common.LeoPIDMapData;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.common.LeoVehicleProtocol;
import com.belralix.leolibrary.database.dvdb.LeoEmissionsStatus;
import com.belralix.leolibrary.database.dvdb.LeoIMReadinessType;
import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.database.dvdb.LeoStandardDTC;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.FreezeFrame;
import com.belralix.leolibrary.entities.GlobalAddressListEntry;
import com.belralix.leolibrary.entities.IMMonitorData;
import com.belralix.leolibrary.entities.IMMonitorDataset;
import com.belralix.leolibrary.entities.IMReadiness;
import com.belralix.leolibrary.entities.IdentifixFixLevel;
import com.belralix.leolibrary.entities.IdentifixFixLevelIndicator;
import com.belralix.leolibrary.entities.IdentifixFixString;
import com.belralix.leolibrary.entities.ModuleListEntry;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.leolibrary.entities.VehicleIDModuleData;
import com.belralix.leolibrary.entities.VehicleIDModuleDataEntry;
import com.belralix.leolibrary.localization.LeoASCIIString;
import com.belralix.leolibrary.localization.LeoDatabaseString;
import com.belralix.leolibrary.localization.LeoDatabaseStringTable;
import com.belralix.leolibrary.localization.LeoSIDString;

final class LeoStore {
	/** A code a task read: the J2012 code, the module asked, the address that answered and the freeze frame it stored (or null). */
	static final class Dtc {
		final int code, address;
		final String module;
		final FreezeFrame frame;

		Dtc(int code, String module, int address, FreezeFrame frame) {
			this.code = code;
			this.module = module;
			this.address = address;
			this.frame = frame;
		}
	}

	/** The current vehicle: a vehicle of the database (null: an OBD-II vehicle of the year) and its engine. */
	private static LeoDatabase.Vehicle vehicle;
	private static int year = -1, engine;
	private static List<String> discovered;
	private static final List<Dtc> dtcs = new ArrayList<Dtc>();
	/** Service 01 PID 01 (A, B, C, D) of the last quick check. */
	private static int[] readiness;
	private static List<Integer> addresses = new ArrayList<Integer>();
	private static int address = -1;
	private static List<Integer> pidMap = new ArrayList<Integer>();
	static String readModule = "GLOBAL", eraseModule = "GLOBAL", lookupModule = "GLOBAL";
	/** The identification found by the last ID task: VIN, and per ECU {address, B, C, PIDs 01-20}; O2 sensors. */
	static String vin;
	static List<int[]> ecus;
	static int[] o2Sensors;
	/** Permanent vehicle ids and garage ids by VIN, as written to the vehicle; the block committed for that. */
	static final Map<String, int[]> ids = new HashMap<String, int[]>();
	static String committedVin;
	static int[] committedIds;

	/** A library just set up (a new process) knows no vehicle yet. */
	static synchronized void reset() {
		select(null, -1, 0);
		dtcs.clear();
		readiness = null;
		addresses = new ArrayList<Integer>();
		address = -1;
		pidMap = new ArrayList<Integer>();
		readModule = eraseModule = lookupModule = "GLOBAL";
		vin = null;
		ecus = null;
		o2Sensors = null;
		committedVin = null;
		committedIds = null;
	}

	static synchronized void select(LeoDatabase.Vehicle v, int modelYear, int engineIndex) {
		vehicle = v;
		year = modelYear;
		engine = engineIndex;
		discovered = null;
	}

	static synchronized LeoDatabase.Vehicle vehicle() {
		return vehicle;
	}

	/** The modules of the current vehicle: those found by DiscoverModulesTask, those of the database otherwise. */
	static synchronized List<String> modules() {
		return discovered != null ? discovered : vehicle != null ? vehicle.modules : new ArrayList<String>();
	}

	static synchronized void setDiscovered(List<String> modules) {
		discovered = modules;
	}

	static synchronized void setCodes(List<Dtc> codes, int[] monitors) {
		dtcs.clear();
		dtcs.addAll(codes);
		if (monitors != null)
			readiness = monitors;
	}

	static synchronized void setAddresses(List<Integer> found) {
		addresses = found;
		address = found.get(0);
	}

	static synchronized int address() {
		return address;
	}

	static synchronized void setPidMap(List<Integer> pids) {
		pidMap = pids;
	}

	static synchronized void setIdentification(String foundVin, List<int[]> foundEcus, int[] o2) {
		vin = foundVin;
		ecus = foundEcus;
		o2Sensors = o2;
	}

	/** The DVDB queries: query is the class name without "DVDBQuery". */
	static synchronized Object dvdb(String query, String method, Object a) throws Exception {
		switch (query + "." + method) {
		case "DTCs.nativeLoad":
			for (Dtc d : dtcs)
				LeoNative.invoke(a, "addDTC", dtcData(d.code, d.module, d.address, d.frame));
			return null;
		case "DTCs.nativeFlush":
			dtcs.clear();
			return null;
		case "DTCs.nativeUpdate":
			for (DTCData d : ((DTCs) a).getDTCs())
				dtcs.add(new Dtc(((LeoStandardDTC) d.getPrimaryCode()).getCode(), d.getModule().name(), d.getModuleAddr(), d.getFreezeFrame()));
			return null;
		case "ReadDTCsModuleList.nativeLoad":
		case "EraseDTCsModuleList.nativeLoad":
		case "DTCLookupModuleList.nativeLoad":
			addModules(a, "GLOBAL");
			for (String m : modules())
				addModules(a, m);
			return null;
		case "PurchasingModuleList.nativeLoad":
			for (String m : modules())
				addModules(a, m);
			return null;
		case "ReadDTCsModuleList.nativeSelect":
			readModule = moduleAt((Integer) a);
			return null;
		case "EraseDTCsModuleList.nativeSelect":
			eraseModule = moduleAt((Integer) a);
			return null;
		case "DTCLookupModuleList.nativeSelect":
			lookupModule = moduleAt((Integer) a);
			return null;
		case "IdentifixPurchaseAvailability.nativeGet":
			for (String[] fix : LeoDatabase.fixes)
				if (vehicle != null && (fix[1].equals("*") || fix[1].equals(vehicle.make)))
					return true;
			return false;
		case "GlobalAddressList.nativeLoad":
			for (int addr : addresses)
				LeoNative.invoke(a, "addData", new GlobalAddressListEntry((byte) addr, new LeoASCIIString(ecuName(addr))));
			return null;
		case "GlobalAddressList.nativeSelect":
			address = (Byte) a & 0xFF;
			return null;
		case "PIDMap.nativeLoad":
			for (int pid : pidMap)
				LeoNative.invoke(a, "addData", pidMapEntry(address, pid));
			return null;
		case "PIDMap.nativeFlush":
			pidMap = new ArrayList<Integer>();
			return null;
		case "IMReadiness.nativeLoad":
			imReadiness((IMReadiness) a);
			return null;
		case "IMReadiness.nativeFlush":
			readiness = null;
			return null;
		case "VehicleIDDataBlock.nativeLoad":
			idBlock((VehicleIDDataBlock) a);
			return null;
		case "VehicleIDDataBlock.nativeCommit":
			committedVin = ((VehicleIDDataBlock) a).getVIN();
			committedIds = new int[] { ((VehicleIDDataBlock) a).getPermanentVehicleID(), ((VehicleIDDataBlock) a).getGarageID() };
			return null;
		case "VehicleIDDataBlock.nativeFlush":
			vin = null;
			return null;
		case "VehicleProfile.nativeLoad":
			if (year < 0 && discovered == null)
				throw new LeoException(LeoStatus.NO_DATA);
			for (byte b : profile().getBytes("UTF-8"))
				LeoNative.invoke(a, "addData", Byte.valueOf(b));
			return null;
		case "VehicleProfile.nativeCommit":
		case "VehicleProfile.nativeUpdate":
			List<Byte> blob = (List<Byte>) LeoNative.invoke(a, "get");
			byte[] bytes = new byte[blob.size()];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = blob.get(i);
			setProfile(new String(bytes, "UTF-8"));
			return null;
		case "VehicleProfile.nativeFlush":
			select(null, -1, 0);
			return null;
		}
		throw new LeoException(LeoStatus.NOT_IMPLEMENTED);
	}

	/** The profile blob of the current vehicle: "line|year|engine|discovered modules". */
	private static String profile() {
		return (vehicle == null ? 0 : vehicle.line) + "|" + year + "|" + engine + "|"
				+ (discovered == null ? "" : String.join(" ", discovered));
	}

	private static void setProfile(String profile) throws LeoException {
		String[] f = profile.split("\\|", -1);
		if (f.length != 4)
			throw new LeoException(LeoStatus.INVALID_DATA);
		int line = Integer.parseInt(f[0]);
		select(line == 0 ? null : LeoDatabase.vehicles.get(line - 1), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		discovered = f[3].isEmpty() ? null : Arrays.asList(f[3].split(" "));
	}

	private static String moduleAt(int index) {
		return index == 0 ? "GLOBAL" : modules().get(index - 1);
	}

	private static void addModules(Object list, String module) throws Exception {
		LeoVehicleModule m = LeoVehicleModule.valueOf(module);
		ModuleListEntry entry = new ModuleListEntry();
		LeoNative.invoke(entry, "setModule", m);
		LeoNative.invoke(entry, "setModuleString", new LeoDatabaseString(LeoDatabaseStringTable.MODULE_NAME, m.getModule()));
		LeoNative.invoke(list, "addData", entry);
	}

	static String ecuName(int addr) {
		LeoDatabase.Module m = LeoDatabase.moduleAt(addr);
		return String.format("%s ($%02X)", m == null ? "ECU" : m.acronym, addr);
	}

	static DTCData dtcData(int code, String module, int addr, FreezeFrame frame) throws Exception {
		LeoStandardDTC dtc = new LeoStandardDTC(code, LeoDTCDisplayFormat.J2012);
		String text = dtc.getDisplayString();
		int definition = LeoDatabase.definition(text, vehicle == null ? null : vehicle.make);
		LeoVehicleModule m = LeoVehicleModule.valueOf(module);
		LeoDTCLicenseCategory license = m == LeoVehicleModule.GLOBAL ? LeoDTCLicenseCategory.GLOBAL
				: LeoVehicleModule.doesModuleRequireABSLicensing(m) ? LeoDTCLicenseCategory.ABS
				: LeoVehicleModule.doesModuleRequireSRSLicensing(m) ? LeoDTCLicenseCategory.SRS : LeoDTCLicenseCategory.POWERTRAIN;
		return new DTCData(dtc, null,
				definition < 0 ? new LeoSIDString(11) : new LeoDatabaseString(LeoDatabaseStringTable.DTC_DEFINITION, definition),
				new LeoASCIIString(""), LeoDTCMode.MODE_STORED_DTC, new LeoSIDString(10), m,
				new LeoDatabaseString(LeoDatabaseStringTable.MODULE_NAME, m.getModule()), text.charAt(1) == '0', addr,
				license, definition >= 0, frame);
	}

	static PIDMapEntry pidMapEntry(int addr, int pid) throws Exception {
		LeoDatabase.Pid p = LeoDatabase.pids.get(pid);
		return new PIDMapEntry(addr, pid, true, PIDValueType.ANALOG,
				new LeoDatabaseString(LeoDatabaseStringTable.PID_LONG_TEXT, pid),
				new LeoDatabaseString(LeoDatabaseStringTable.PID_SHORT_TEXT, pid),
				new LeoDatabaseString(LeoDatabaseStringTable.PID_ENGLISH_UNITS, pid),
				new LeoDatabaseString(LeoDatabaseStringTable.PID_METRIC_UNITS, pid), new LeoAnalogDisplayFormat(8, p.decimals));
	}

	/** MIL, emissions status and monitors from service 01 PID 01 (SAE J1979, spark ignition). */
	private static void imReadiness(IMReadiness im) throws Exception {
		if (readiness == null)
			throw new LeoException(LeoStatus.NO_DATA);
		int b = readiness[1], c = readiness[2], d = readiness[3];
		IMMonitorDataset set = new IMMonitorDataset(LeoIMReadinessType.SINCE_DTCS_CLEARED, true);
		boolean incomplete = false;
		for (int i = 0; i < 11; i++) {
			// misfire, fuel, components in B (supported bits 0-2, incomplete bits 4-6); the others in C and D
			boolean supported = i < 3 ? (b >> i & 1) != 0 : (c >> (i - 3) & 1) != 0;
			boolean done = i < 3 ? (b >> (i + 4) & 1) == 0 : (d >> (i - 3) & 1) == 0;
			LeoMonitorStatus status = !supported ? LeoMonitorStatus.NOT_SUPPORTED : done ? LeoMonitorStatus.READY : LeoMonitorStatus.NOT_READY;
			incomplete |= status == LeoMonitorStatus.NOT_READY;
			set.addMonitorData(new IMMonitorData(new LeoSIDString(i < 3 ? 30 + i : 37 + i),
					new LeoSIDString(20 + status.getStatus()), status));
		}
		boolean mil = (readiness[0] & 0x80) != 0;
		im.setMILState(mil);
		im.setEmissionsStatus(mil ? LeoEmissionsStatus.NOT_READY : incomplete ? LeoEmissionsStatus.INCOMPLETE : LeoEmissionsStatus.READY);
		im.addMonitorDataset(set);
	}

	private static void idBlock(VehicleIDDataBlock block) throws Exception {
		if (vin == null)
			throw new LeoException(LeoStatus.NO_DATA);
		int[] id = ids.get(vin);
		block.setVIN(vin);
		block.setPermanentVehicleID(id == null ? VehicleIDDataBlock.INVALID_PERMANENT_VEHICLE_ID : id[0]);
		block.setGarageID(id == null ? VehicleIDDataBlock.INVALID_GARAGE_ID : id[1]);
		block.setLinkedToVehicle(id != null);
		block.setModuleCount(ecus.size());
		VehicleIDModuleData data = new VehicleIDModuleData();
		for (int[] ecu : ecus) {
			LeoDatabase.Module m = LeoDatabase.moduleAt(ecu[0]);
			data.addData(new VehicleIDModuleDataEntry((byte) ecu[0], new LeoMonitorsSupported((byte) ecu[1], (byte) ecu[2]),
					pidMap(Arrays.copyOfRange(ecu, 3, ecu.length)), m == null ? "ECU" : m.acronym));
		}
		block.setModuleData(data);
		block.setO2MonitorMap(pidMap(o2Sensors));
		block.setVehicleProtocol(LeoVehicleProtocol.OBD_II_GENERIC);
	}

	private static LeoPIDMap pidMap(int[] bytes) {
		LeoPIDMap map = new LeoPIDMap();
		for (int b : bytes)
			map.addData(new LeoPIDMapData((byte) b));
		return map;
	}

	/** SVDBQueryDTCLookup: the definition of a code typed by the user, for the current vehicle. */
	static synchronized void lookup(String code, Object lookup) throws Exception {
		if (code == null || !code.matches("[PCBU][0-3][0-9A-F]{3}"))
			throw new LeoException(LeoStatus.NOT_A_CODE);
		int value = "PCBU".indexOf(code.charAt(0)) << 14 | Integer.parseInt(code.substring(1), 16);
		if (LeoDatabase.definition(code, vehicle == null ? null : vehicle.make) >= 0) {
			LeoDatabase.Module m = LeoDatabase.module(lookupModule);
			LeoNative.invoke(LeoNative.invoke(lookup, "get"), "addDTC", dtcData(value, lookupModule, m == null ? 0 : m.address, null));
		}
	}

	/** SVDBQueryPIDValues: a reading converted with the PID's formula into metric and English values. */
	static void pidValues(Object reading, Object values) throws Exception {
		PIDData data = (PIDData) reading;
		LeoDatabase.Pid p = LeoDatabase.pids.get(data.getSVDBKey());
		List<Byte> raw = data.getRawData().get();
		if (p == null || raw.size() < p.bytes)
			throw new LeoException(LeoStatus.INVALID_DATA);
		long n = 0;
		for (int i = 0; i < p.bytes; i++)
			n = n << 8 | raw.get(i) & 0xFF;
		double metric = n * p.scale + p.offset;
		double english = metric * p.englishScale + p.englishOffset;
		setValue(LeoNative.field(values, "metricValue"), metric, p.decimals);
		setValue(LeoNative.field(values, "englishValue"), english, p.decimals);
	}

	private static void setValue(Object value, double v, int decimals) throws Exception {
		LeoNative.invoke(value, "setValue", (float) v);
		LeoNative.invoke(value, "setString", new LeoASCIIString(String.format("%8." + decimals + "f", v)));
	}

	/** SVDBQueryIdentifixFixes: the CodeConnect fixes of a code for the current vehicle, by level. */
	static synchronized void fixes(Object fixes, Object dtc) throws Exception {
		String code = ((LeoStandardDTC) dtc).getDisplayString();
		for (IdentifixFixLevelIndicator level : IdentifixFixLevelIndicator.values()) {
			IdentifixFixLevel fixLevel = null;
			for (int i = 0; i < LeoDatabase.fixes.size(); i++) {
				String[] fix = LeoDatabase.fixes.get(i);
				if (!fix[0].equals(code) || !fix[2].equals(level.name())
						|| !(fix[1].equals("*") || vehicle != null && fix[1].equals(vehicle.make)))
					continue;
				if (fixLevel == null) {
					fixLevel = new IdentifixFixLevel();
					LeoNative.invoke(fixLevel, "setLevelName", new LeoDatabaseString(LeoDatabaseStringTable.IDFX_FIX_LEVEL, level.getValue()));
					LeoNative.invoke(fixLevel, "setLevelIndicator", level);
					LeoNative.invoke(fixes, "addFixLevel", fixLevel);
				}
				LeoNative.invoke(fixLevel, "addFixString", new IdentifixFixString(
						new LeoDatabaseString(LeoDatabaseStringTable.IDFX_FIX_ACTION, i),
						new LeoDatabaseString(LeoDatabaseStringTable.IDFX_FIX_ELEMENT, i)));
			}
		}
	}
}
