/*
 * Stand-in for the vehicle tasks of the maker's native library LeoInterface (nativeExec of the
 * com.belralix.vcicomm tasks): OBD-II requests (SAE J1979 services 01, 02, 03, 04, 09) sent inside VCI
 * vehicle-comm frames through the task's own sendMessage/getMessage, answers decoded into LeoStore.
 *
 * Request: [3F][LEN hi][LEN lo][01][comm id][target: FF all OBD ECUs, else a module address][OBD-II bytes][checksum hi][lo]
 * Reply:   [BF][LEN hi][LEN lo][01][comm id][status hi][lo] {[ECU address][n][n bytes of OBD-II answer]}... [checksum hi][lo]
 * LEN = total length - 5; checksum = 16-bit sum of the bytes before it; status 0 answered, 4 (NO_DATA) nobody answered.
 */
package com.belralix.leostub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoRawPIDData;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.FreezeFrame;
import com.belralix.leolibrary.entities.FreezeFrameEntry;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.localization.LeoDatabaseStringTable;

final class LeoTask {
	private static final int ALL = 0xFF, TIMEOUT_MS = 3000;
	private static int commId;
	private final Object task;

	LeoTask(Object task) {
		this.task = task;
	}

	void exec() throws Exception {
		switch (task.getClass().getSimpleName()) {
		case "QuickCheckTask":
			quickCheck();
			break;
		case "ReadCodesTask":
			LeoStore.setCodes(readCodes(LeoStore.readModule, true), null);
			break;
		case "EraseCodesTask":
			progress("Erasing codes");
			Map<Integer, byte[]> erased = request(target(LeoStore.eraseModule), 0x04);
			if (erased.isEmpty())
				throw new LeoException(LeoStatus.NO_DATA);
			for (byte[] r : erased.values())
				if (r.length > 1 && r[1] == 0x01)
					throw new LeoException(LeoStatus.CHECK_VSA_LIGHT);
			break;
		case "DiscoverModulesTask":
			discoverModules();
			break;
		case "RetrieveVehicleIDBlockTask":
		case "ConstructVehicleIDBlockTask":
			identify();
			break;
		case "SetPermanentVehicleIDTask":
			if (LeoStore.committedVin == null || !LeoStore.committedVin.equalsIgnoreCase(readVin()))
				throw new LeoException(LeoStatus.INVALID_REQUEST);
			LeoStore.ids.put(LeoStore.committedVin, LeoStore.committedIds);
			break;
		case "CalibrateVSATask":
			progress("Calibrating VSA");
			if (request(target("ABS"), 0x04).isEmpty())
				throw new LeoException(LeoStatus.NO_DATA);
			break;
		case "DiscoverGlobalAddressesTask":
			progress("Finding OBD-II modules");
			List<Integer> found = new ArrayList<Integer>(ecus(ALL, 0x00).keySet());
			if (found.isEmpty())
				throw new LeoException(LeoStatus.NO_DATA);
			LeoStore.setAddresses(found);
			break;
		case "ValidatePIDsTask":
			validatePids();
			break;
		case "GetLiveDataTask":
			liveData();
			break;
		}
	}

	private void quickCheck() throws Exception {
		progress("Reading monitors");
		Map<Integer, byte[]> status = ecus(ALL, 0x01);
		if (status.isEmpty())
			throw new LeoException(LeoStatus.NO_DATA);
		byte[] s = status.values().iterator().next();
		List<LeoStore.Dtc> codes = readCodes("GLOBAL", true);
		for (String module : LeoStore.modules())
			if (LeoDatabase.module(module) != null && !status.containsKey(LeoDatabase.module(module).address))
				codes.addAll(readCodes(module, false));
		LeoStore.setCodes(codes, new int[] { s[2] & 0xFF, s[3] & 0xFF, s[4] & 0xFF, s[5] & 0xFF });
	}

	/** Service 03 of one module (GLOBAL: every OBD ECU): two bytes per code after the count; each with its ECU's freeze frame if it stored it. */
	private List<LeoStore.Dtc> readCodes(String module, boolean required) throws Exception {
		progress("Reading codes: " + LeoDatabase.text(LeoDatabaseStringTable.MODULE_NAME, LeoVehicleModule.valueOf(module).getModule()));
		Map<Integer, byte[]> answers = request(target(module), 0x03);
		if (answers.isEmpty() && required)
			throw new LeoException(LeoStatus.NO_DATA);
		List<LeoStore.Dtc> codes = new ArrayList<LeoStore.Dtc>();
		for (Map.Entry<Integer, byte[]> a : answers.entrySet()) {
			byte[] r = a.getValue();
			int count = r[0] == 0x43 ? r[1] & 0xFF : 0;
			// the code that stored the ECU's freeze frame (service 02 PID 02), asked once per ECU with codes
			byte[] stored = count > 0 ? answers(a.getKey(), 0x02, 0x02).get(a.getKey()) : null;
			int storedCode = stored == null || stored.length < 5 ? -1 : (stored[3] & 0xFF) << 8 | stored[4] & 0xFF;
			for (int i = 0; i < count; i++) {
				int code = (r[2 + 2 * i] & 0xFF) << 8 | r[3 + 2 * i] & 0xFF;
				codes.add(new LeoStore.Dtc(code, module, a.getKey(), code == storedCode ? freezeFrame(a.getKey()) : null));
			}
		}
		return codes;
	}

	/** Freeze frame 0 of an ECU (service 02): its PIDs read as live data's. */
	private FreezeFrame freezeFrame(int address) throws Exception {
		FreezeFrame frame = new FreezeFrame();
		for (int pid : supportedPids(0x02, address)) {
			byte[] r = answers(address, 0x02, pid).get(address);
			if (r != null)
				LeoNative.invoke(frame, "addData", new FreezeFrameEntry(LeoStore.pidMapEntry(address, pid), reading(address, pid, r, 3)));
		}
		return frame;
	}

	private void discoverModules() throws Exception {
		progress("Discovering modules");
		List<String> found = new ArrayList<String>();
		for (int address : ecus(ALL, 0x00).keySet()) {
			LeoDatabase.Module m = LeoDatabase.moduleAt(address);
			if (m != null)
				found.add(m.module);
		}
		LeoDatabase.Vehicle v = LeoStore.vehicle();
		for (String module : v == null ? new ArrayList<String>() : v.modules)
			if (!found.contains(module) && !request(target(module), 0x03).isEmpty())
				found.add(module);
		if (found.isEmpty())
			throw new LeoException(LeoStatus.NO_DATA);
		LeoStore.setDiscovered(found);
	}

	/** VIN (service 09 PID 02) and per OBD ECU the monitors (01 PID 01) and PIDs supported (01 PID 00). */
	private void identify() throws Exception {
		progress("Identifying vehicle");
		Map<Integer, byte[]> supported = ecus(ALL, 0x00);
		if (supported.isEmpty())
			throw new LeoException(LeoStatus.NO_DATA);
		List<int[]> ecus = new ArrayList<int[]>();
		int[] o2 = {};
		for (Map.Entry<Integer, byte[]> e : supported.entrySet()) {
			byte[] p = e.getValue(), s = ecus(e.getKey(), 0x01).get(e.getKey());
			ecus.add(new int[] { e.getKey(), s == null ? 0 : s[3] & 0xFF, s == null ? 0 : s[4] & 0xFF,
					p[2] & 0xFF, p[3] & 0xFF, p[4] & 0xFF, p[5] & 0xFF });
			byte[] sensors = (p[4] & 0x20) != 0 && o2.length == 0 ? ecus(e.getKey(), 0x13).get(e.getKey()) : null;
			if (sensors != null)
				o2 = new int[] { sensors[2] & 0xFF };
		}
		LeoStore.setIdentification(readVin(), ecus, o2);
	}

	private String readVin() throws Exception {
		for (byte[] r : request(ALL, 0x09, 0x02).values())
			if (r.length >= 20 && r[0] == 0x49)
				return new String(r, 3, 17, "US-ASCII");
		return "";
	}

	/** The PIDs of the selected ECU that it reports supported (01 PIDs 00, 20, 40) and the database knows. */
	private void validatePids() throws Exception {
		progress("Validating PIDs");
		List<Integer> pids = supportedPids(0x01, LeoStore.address());
		if (pids.isEmpty())
			throw new LeoException(LeoStatus.NO_DATA);
		LeoStore.setPidMap(pids);
	}

	/** The PIDs an ECU reports supported in service 01 or in freeze frame 0 (PIDs 00, 20, 40) that the database knows. */
	private List<Integer> supportedPids(int service, int address) throws Exception {
		int at = service + 1;
		List<Integer> pids = new ArrayList<Integer>();
		for (int base = 0; base < 0x60; base += 0x20) {
			byte[] r = answers(address, service, base).get(address);
			if (r == null || r.length < at + 4)
				break;
			for (int bit = 0; bit < 32; bit++)
				if ((r[at + bit / 8] >> (7 - bit % 8) & 1) != 0 && LeoDatabase.pids.containsKey(base + bit + 1))
					pids.add(base + bit + 1);
			if ((r[at + 3] & 1) == 0)
				break;
		}
		return pids;
	}

	private void liveData() throws Exception {
		while (!canceled()) {
			PIDMapEntry e = (PIDMapEntry) LeoNative.invoke(task, "getNextPID");
			byte[] r = ecus(e.getModuleID(), e.getSVDBKey()).get(e.getModuleID());
			LeoNative.invoke(task, "reportPIDData", reading(e.getModuleID(), e.getSVDBKey(), r, 2));
			LeoNative.invoke(task, "taskWait", 100L);
		}
	}

	/** A PID's reading: the answer's data bytes from index from on (no answer: no data). */
	private static PIDData reading(int address, int pid, byte[] r, int from) throws Exception {
		LeoRawPIDData raw = new LeoRawPIDData();
		for (int i = from; r != null && i < r.length; i++)
			LeoNative.invoke(raw, "addData", Byte.valueOf(r[i]));
		return new PIDData(r == null ? LeoStatus.NO_DATA : LeoStatus.DONE, address, pid, raw);
	}

	/** Service 01 PID pid: the answers [41][pid][data...] by ECU address. */
	private Map<Integer, byte[]> ecus(int target, int pid) throws Exception {
		return answers(target, 0x01, pid);
	}

	/** Service 01 PID pid, or 02 PID pid of frame 0: the answers [41][pid][data...] or [42][pid][0][data...] by ECU address. */
	private Map<Integer, byte[]> answers(int target, int service, int pid) throws Exception {
		Map<Integer, byte[]> answers = service == 0x01 ? request(target, service, pid) : request(target, service, pid, 0);
		answers.values().removeIf(r -> r.length < 2 || r[0] != 0x40 + service || (r[1] & 0xFF) != pid);
		return answers;
	}

	private int target(String module) {
		LeoDatabase.Module m = LeoDatabase.module(module);
		return m == null ? ALL : m.address;
	}

	/** Sends one OBD-II request and waits for its reply frame: the answers by ECU address, none if nobody answered. */
	private Map<Integer, byte[]> request(int target, int... obd) throws Exception {
		if (canceled())
			throw new LeoException(LeoStatus.CANCEL);
		int id;
		synchronized (LeoTask.class) {
			id = commId = (commId + 1) & 0xFF;
		}
		byte[] frame = new byte[8 + obd.length];
		frame[0] = 0x3F;
		frame[2] = (byte) (frame.length - 5);
		frame[3] = 0x01;
		frame[4] = (byte) id;
		frame[5] = (byte) target;
		for (int i = 0; i < obd.length; i++)
			frame[6 + i] = (byte) obd[i];
		int sum = 0;
		for (int i = 0; i < frame.length - 2; i++)
			sum += frame[i] & 0xFF;
		frame[frame.length - 2] = (byte) (sum >> 8);
		frame[frame.length - 1] = (byte) sum;
		LeoNative.invoke(task, "sendMessage", (Object) frame);
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			while ((Integer) LeoNative.invoke(task, "availableMessageBytes") == 0) {
				if (canceled())
					throw new LeoException(LeoStatus.CANCEL);
				if (System.currentTimeMillis() > end)
					throw new LeoException(LeoStatus.VEH_COMM_TRANSACTION_TIMEOUT);
				LeoNative.invoke(task, "taskWait", 10L);
			}
			byte[] m = (byte[]) LeoNative.invoke(task, "getMessage");
			if (m == null || m.length < 9 || m[0] != (byte) 0xBF || m[3] != 0x01 || (m[4] & 0xFF) != id)
				continue;
			Map<Integer, byte[]> answers = new LinkedHashMap<Integer, byte[]>();
			for (int i = 7; m[5] == 0 && m[6] == 0 && i + 1 < m.length - 2; i += 2 + (m[i + 1] & 0xFF))
				answers.put(m[i] & 0xFF, Arrays.copyOfRange(m, i + 2, i + 2 + (m[i + 1] & 0xFF)));
			return answers;
		}
	}

	private boolean canceled() throws Exception {
		return (Boolean) LeoNative.field(task, "wasNativeCanceled");
	}

	private void progress(String text) throws Exception {
		LeoNative.invoke(task, "progress", text);
	}
}
