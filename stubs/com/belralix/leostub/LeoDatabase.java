/*
 * Stand-in for the static vehicle database (SVDB) inside the maker's native library LeoInterface:
 * vehicles, modules, trouble code definitions, PIDs, CodeConnect fixes and texts, read from the
 * small files in stubs/leo/.
 */
package com.belralix.leostub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belralix.leolibrary.localization.LeoDatabaseStringTable;

final class LeoDatabase {
	static final class Vehicle {
		int line, from, to;
		String make, model;
		List<String> makerCodes, engines, modules;
		/** The choices asked after the engine: the step's title, then its items. */
		List<List<String>> additional = new ArrayList<List<String>>();
	}

	static final class Module {
		String module, acronym, name;
		int address;
	}

	static final class Pid {
		int pid, bytes, decimals;
		double scale, offset, englishScale, englishOffset;
		String metricUnits, englishUnits, shortName, longName;
	}

	static char releaseLetter;
	static int releaseVersion;
	static final List<Vehicle> vehicles = new ArrayList<Vehicle>();
	static final List<Module> modules = new ArrayList<Module>();
	static final List<String[]> dtcs = new ArrayList<String[]>();
	static final List<String[]> fixes = new ArrayList<String[]>();
	static final Map<Integer, Pid> pids = new HashMap<Integer, Pid>();
	private static final Map<Integer, String> sids = new HashMap<Integer, String>();

	static synchronized void load() throws Exception {
		if (!vehicles.isEmpty())
			return;
		for (String line : lines("vehicles.txt")) {
			String[] w = line.split(" ", 5);
			if (w[0].equals("release")) {
				releaseLetter = w[1].charAt(0);
				releaseVersion = Integer.parseInt(w[2]);
			} else if (w[0].equals("module")) {
				Module m = new Module();
				m.module = w[1];
				m.address = Integer.parseInt(w[2], 16);
				m.acronym = w[3];
				m.name = w[4];
				modules.add(m);
			} else {
				String[] f = line.substring(8).split("\\|");
				Vehicle v = new Vehicle();
				v.line = vehicles.size() + 1;
				v.make = f[0];
				v.makerCodes = Arrays.asList(f[1].split(" "));
				v.model = f[2];
				v.from = Integer.parseInt(f[3].substring(0, 4));
				v.to = Integer.parseInt(f[3].substring(5));
				v.engines = Arrays.asList(f[4].split(", "));
				v.modules = Arrays.asList(f[5].split(" "));
				for (int i = 6; i < f.length; i++)
					v.additional.add(Arrays.asList(f[i].split(": |, ")));
				vehicles.add(v);
			}
		}
		for (String line : lines("dtcs.txt"))
			dtcs.add(line.split("\\|"));
		for (String line : lines("fixes.txt"))
			fixes.add(line.split("\\|"));
		for (String line : lines("pids.txt")) {
			String[] f = line.split("\\|");
			Pid p = new Pid();
			p.pid = Integer.parseInt(f[0], 16);
			p.bytes = Integer.parseInt(f[1]);
			p.scale = Double.parseDouble(f[2]);
			p.offset = Double.parseDouble(f[3]);
			p.metricUnits = f[4];
			p.englishScale = Double.parseDouble(f[5]);
			p.englishOffset = Double.parseDouble(f[6]);
			p.englishUnits = f[7];
			p.decimals = Integer.parseInt(f[8]);
			p.shortName = f[9];
			p.longName = f[10];
			pids.put(p.pid, p);
		}
		for (String line : lines("strings.txt")) {
			String[] w = line.split(" ", 2);
			sids.put(Integer.parseInt(w[0]), w[1]);
		}
	}

	private static List<String> lines(String file) throws Exception {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				LeoDatabase.class.getResourceAsStream("/leo/" + file), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			if (!line.isEmpty() && !line.startsWith("#"))
				lines.add(line);
		in.close();
		return lines;
	}

	static String sid(int id) {
		return sids.get(id);
	}

	/** A record of a database string table: its index is the line (or code) it was made from. */
	static String text(LeoDatabaseStringTable table, int record) {
		switch (table) {
		case DTC_DEFINITION:
			return dtcs.get(record)[2];
		case MODULE_NAME:
			Module m = module(record);
			return m == null ? sid(60) : m.name;
		case PID_SHORT_TEXT:
			return pids.get(record).shortName;
		case PID_LONG_TEXT:
			return pids.get(record).longName;
		case PID_METRIC_UNITS:
			return pids.get(record).metricUnits;
		case PID_ENGLISH_UNITS:
			return pids.get(record).englishUnits;
		case IDFX_FIX_LEVEL:
			return sid(50 + record);
		case IDFX_FIX_ACTION:
			return fixes.get(record)[3];
		case IDFX_FIX_ELEMENT:
			return fixes.get(record)[4];
		default:
			return null;
		}
	}

	/** The module of a LeoVehicleModule code, null for GLOBAL and modules no vehicle has. */
	static Module module(int code) {
		for (Module m : modules)
			if (com.belralix.leolibrary.common.LeoVehicleModule.valueOf(m.module).getModule() == code)
				return m;
		return null;
	}

	static Module module(String name) {
		for (Module m : modules)
			if (m.module.equals(name))
				return m;
		return null;
	}

	static Module moduleAt(int address) {
		for (Module m : modules)
			if (m.address == address)
				return m;
		return null;
	}

	/** The line of the code's definition for the make, a definition for every make otherwise; -1 if none. */
	static int definition(String code, String make) {
		int any = -1;
		for (int i = 0; i < dtcs.size(); i++)
			if (dtcs.get(i)[0].equals(code)) {
				if (dtcs.get(i)[1].equals(make))
					return i;
				if (dtcs.get(i)[1].equals("*"))
					any = i;
			}
		return any;
	}

	/** The model year of a VIN (10th character; a letter as 7th character means 2010 or later), or 0. */
	static int year(String vin) {
		int i = "ABCDEFGHJKLMNPRSTVWXY123456789".indexOf(Character.toUpperCase(vin.charAt(9)));
		if (i < 0)
			return 0;
		return Character.isLetter(vin.charAt(6)) ? 2010 + i : 1980 + i;
	}
}
