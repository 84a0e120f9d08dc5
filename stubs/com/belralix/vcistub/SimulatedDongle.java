/*
 * Stand-in for the VCI dongle (the Bluetooth OBD-II interface) and the car behind it, described by
 * a small file (see stubs/vci/vehicle.txt). Each connect() gives the app a pair of streams, as a
 * Bluetooth socket would; a thread reads the app's frames from them and answers:
 * - app mode [3F][LEN hi][LEN lo][group][command][...][checksum hi][lo], LEN = length - 5, checksum =
 *   16-bit sum of the bytes before it; answers [BF][LEN][group][command echo][status hi][lo][...][checksum].
 *   Group 0: 00 ping, 01 enter program mode, 02 tool data, 03 write serial, 04 write brand,
 *   07 version info, 08 power (time left before a low-power shutdown in ms), 09 disarm low-power
 *   shutdown, 12 disconnect (answered, then the VCI shuts down: the link drops). Group 01: vehicle
 *   communication, [01][comm id][target: FF every OBD ECU, else a module address][OBD-II request]
 *   answered [01][comm id][status: 0, or 4 when nobody answered]{[ECU address][n][n bytes]}...
 *   OBD ECUs answer services 01 (current data), 02 (freeze frame 0), 03, 04 and 09 PID 02.
 * - the single byte 00 (raw set-program-mode): restart into the boot loader;
 * - boot loader [command 01-21][LEN hi][LEN lo][LEN bytes][checksum hi][lo], answered
 *   [command | C0][00][00][status, 1 = ACK] or [FF][00][00][error]. 01 ping, 02 reset, 03 product
 *   info, 04 erase application, 05 set complete, 06 product id, 07 transfer control, 14 write ROM,
 *   15 write RAM, 21 set brand. The firmware version after a flash is the two bytes at the lowest
 *   ROM address (major, minor).
 */
package com.belralix.vcistub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SimulatedDongle {
	private static final List<String> MONITORS = Arrays.asList("misfire", "fuel", "components",
			"catalyst", "heatedcatalyst", "evap", "secondaryair", "ac", "o2", "o2heater", "egr");
	private static final int SHUTDOWN_MS = 30000;
	private static final int LINK_DELAY_MS = 10;

	private static final class Ecu {
		int address;
		boolean obd;
		List<Integer> codes = new ArrayList<Integer>();
		Map<Integer, byte[]> pids = new TreeMap<Integer, byte[]>();
		/** Freeze frame 0: PID 02 the code that stored it, the other PIDs their values then. */
		Map<Integer, byte[]> frame = new TreeMap<Integer, byte[]>();
	}

	private final Map<Integer, Ecu> ecus = new LinkedHashMap<Integer, Ecu>();
	private String vin;
	private double battery;
	private int serial, brand, major, minor;
	/** Monitors: supported and not yet complete, as bits (misfire bit 0 ... egr bit 10). */
	private int supported, incomplete;
	private boolean bootLoader, disarmed, vsa, off;
	private long lowSince;
	private final TreeMap<Integer, byte[]> rom = new TreeMap<Integer, byte[]>();
	private boolean erased;

	public SimulatedDongle(File vehicleFile) throws IOException {
		for (String line : Files.readAllLines(vehicleFile.toPath(), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+");
			if (line.trim().isEmpty() || w[0].startsWith("#"))
				continue;
			switch (w[0]) {
			case "vin":
				vin = w[1];
				break;
			case "battery":
				battery = Double.parseDouble(w[1]);
				break;
			case "dongle":
				serial = Integer.parseInt(w[1]);
				brand = Integer.parseInt(w[2]);
				major = Integer.parseInt(w[3].split("\\.")[0]);
				minor = Integer.parseInt(w[3].split("\\.")[1]);
				break;
			case "ecu":
				Ecu ecu = new Ecu();
				ecu.address = Integer.parseInt(w[1], 16);
				ecu.obd = w[2].equals("obd");
				for (int i = 3; i < w.length; i++)
					ecu.codes.add(code(w[i]));
				ecus.put(ecu.address, ecu);
				break;
			case "freeze":
				Map<Integer, byte[]> frame = ecus.get(Integer.parseInt(w[1], 16)).frame;
				frame.put(0x02, new byte[] { (byte) (code(w[2]) >> 8), (byte) code(w[2]) });
				for (int i = 3; i < w.length; i++) {
					String hex = w[i].split(":")[1];
					byte[] value = new byte[hex.length() / 2];
					for (int j = 0; j < value.length; j++)
						value[j] = (byte) Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
					frame.put(Integer.parseInt(w[i].split(":")[0], 16), value);
				}
				break;
			case "pid":
				byte[] data = new byte[w.length - 3];
				for (int i = 3; i < w.length; i++)
					data[i - 3] = (byte) Integer.parseInt(w[i], 16);
				ecus.get(Integer.parseInt(w[1], 16)).pids.put(Integer.parseInt(w[2], 16), data);
				break;
			case "monitors":
			case "incomplete":
				int bits = 0;
				for (int i = 1; i < w.length; i++)
					bits |= 1 << MONITORS.indexOf(w[i]);
				if (w[0].equals("monitors"))
					supported = bits;
				else
					incomplete = bits;
				break;
			case "vsa":
				vsa = w[1].equals("on");
				break;
			default:
				throw new IOException("Unknown line: " + line);
			}
		}
	}

	/** A code as J2012 writes it (P0301) in its two bytes. */
	private static int code(String code) {
		return "PCBU".indexOf(code.charAt(0)) << 14 | Integer.parseInt(code.substring(1), 16);
	}

	/** The two ends of one connection, as the app's socket gives them. */
	public static final class Link {
		private final Pipe toApp = new Pipe(), fromApp = new Pipe();

		public InputStream getInputStream() {
			return toApp.input();
		}

		public OutputStream getOutputStream() {
			return fromApp.output();
		}

		public void close() {
			toApp.close();
			fromApp.close();
		}
	}

	/** A new connection, served on its own thread until either side closes it. */
	public Link connect() {
		final Link link = new Link();
		off = false;
		Thread serve = new Thread("SimulatedDongle") {
			public void run() {
				try {
					InputStream in = link.fromApp.input();
					while (true) {
						byte[] reply = answer(in);
						if (reply != null) {
							// the radio link's delay: an answer never comes back before the app waits for it
							Thread.sleep(LINK_DELAY_MS);
							link.toApp.output().write(reply);
						}
						if (off)
							throw new IOException("shut down");
					}
				} catch (IOException | InterruptedException closed) {
					link.close();
				}
			}
		};
		serve.setDaemon(true);
		serve.start();
		return link;
	}

	/** Reads one frame of the app and gives the answer, null for none. */
	private byte[] answer(InputStream in) throws IOException {
		int first = read(in);
		if (first == 0x00) {
			bootLoader = true;
			return null;
		}
		if (first != 0x3F && (first < 0x01 || first > 0x21))
			return null;
		byte[] frame = new byte[3];
		frame[0] = (byte) first;
		frame[1] = (byte) read(in);
		frame[2] = (byte) read(in);
		frame = Arrays.copyOf(frame, 3 + ((frame[1] & 0xFF) << 8 | frame[2] & 0xFF) + 2);
		for (int i = 3; i < frame.length; i++)
			frame[i] = (byte) read(in);
		boolean checksumOk = sum(frame, frame.length - 2) == ((frame[frame.length - 2] & 0xFF) << 8 | frame[frame.length - 1] & 0xFF);
		synchronized (this) {
			if (bootLoader)
				return first == 0x3F ? bootAnswer(0xFF, 9) : checksumOk ? bootLoader(frame) : bootAnswer(0xFF, 3);
			if (first != 0x3F || !checksumOk)
				return null;
			return frame[3] == 0x01 ? vehicle(frame) : app(frame[4] & 0xFF, frame);
		}
	}

	private static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0)
			throw new IOException("closed");
		return b;
	}

	private byte[] app(int command, byte[] frame) {
		byte[] r;
		switch (command) {
		case 0x00: // ping
		case 0x09: // disarm low-power shutdown
		case 0x12: // disconnect
			disarmed |= command == 0x09;
			off = command == 0x12;
			return appAnswer(command, new byte[11]);
		case 0x01: // enter program mode: answered, then the boot loader runs
			bootLoader = true;
			return appAnswer(command, new byte[11]);
		case 0x03: // write serial
			serial = (frame[5] & 0xFF) << 24 | (frame[6] & 0xFF) << 16 | (frame[7] & 0xFF) << 8 | frame[8] & 0xFF;
			return appAnswer(command, new byte[11]);
		case 0x04: // write brand
			brand = frame[5];
			return appAnswer(command, new byte[11]);
		case 0x02: // tool data
			r = new byte[56];
			put(r, 9, serial, 4);
			r[13] = 1; // product id
			r[14] = 20; // burn date and location, boot version, software id and board id of this VCI
			r[15] = 5;
			r[16] = 14;
			r[17] = 3;
			r[18] = 4;
			put(r, 35, 1001, 4);
			r[39] = 2;
			r[40] = (byte) brand;
			r[41] = (byte) major;
			r[42] = (byte) minor;
			r[43] = 1; // application id
			return appAnswer(command, r);
		case 0x07: // version info
			r = new byte[29];
			r[9] = (byte) major;
			r[10] = (byte) minor;
			byte[] text = (major + "." + minor).getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(text, 0, r, 12, text.length);
			return appAnswer(command, r);
		case 0x08: // power: voltage, and the shutdown pending once the battery is below 11 V
			r = new byte[18];
			boolean low = battery < 11.0;
			if (!low)
				lowSince = 0;
			else if (lowSince == 0)
				lowSince = System.currentTimeMillis();
			put(r, 9, (int) Math.round(battery * 10), 2);
			r[11] = (byte) (low ? 0 : 1);
			r[13] = (byte) (!low ? 0 : disarmed ? 2 : 1);
			put(r, 14, low ? Math.max(0, SHUTDOWN_MS - (int) (System.currentTimeMillis() - lowSince)) : 0, 2);
			return appAnswer(command, r);
		default:
			return null;
		}
	}

	/** An OBD-II request to one module or every OBD ECU (FF): each ECU that knows it answers (SAE J1979). */
	private byte[] vehicle(byte[] frame) {
		int target = frame[5] & 0xFF;
		byte[] request = Arrays.copyOfRange(frame, 6, frame.length - 2);
		List<Byte> blocks = new ArrayList<Byte>();
		Ecu main = null;
		for (Ecu ecu : ecus.values())
			if (ecu.obd && main == null)
				main = ecu;
		for (Ecu ecu : ecus.values()) {
			if (target == 0xFF ? !ecu.obd : ecu.address != target)
				continue;
			byte[] a = obd(ecu, request, ecu == main);
			if (a == null)
				continue;
			blocks.add((byte) ecu.address);
			blocks.add((byte) a.length);
			for (byte b : a)
				blocks.add(b);
		}
		byte[] r = new byte[7 + blocks.size() + 2];
		r[3] = 0x01;
		r[4] = frame[4];
		r[6] = (byte) (blocks.isEmpty() ? 4 : 0);
		for (int i = 0; i < blocks.size(); i++)
			r[7 + i] = blocks.get(i);
		return frame(r);
	}

	/** One ECU's answer to a request, null if it does not answer; the first OBD ECU has the monitors and the VIN. */
	private byte[] obd(Ecu ecu, byte[] request, boolean main) {
		int service = request.length > 0 ? request[0] & 0xFF : -1;
		if (service == 0x03) {
			byte[] r = new byte[2 + 2 * ecu.codes.size()];
			r[0] = 0x43;
			r[1] = (byte) ecu.codes.size();
			for (int i = 0; i < ecu.codes.size(); i++)
				put(r, 2 + 2 * i, ecu.codes.get(i), 2);
			return r;
		}
		if (service == 0x04) {
			ecu.codes.clear();
			ecu.frame.clear();
			if (main)
				incomplete = supported;
			return vsa ? new byte[] { 0x44, 0x01 } : new byte[] { 0x44 };
		}
		if (service == 0x09 && request.length == 2 && request[1] == 0x02 && main && vin != null) {
			byte[] r = Arrays.copyOf(new byte[] { 0x49, 0x02, 0x01 }, 20);
			System.arraycopy(vin.getBytes(StandardCharsets.US_ASCII), 0, r, 3, 17);
			return r;
		}
		// 01 PID: [41][PID][data]; 02 PID frame: [42][PID][frame 0][data as it was then]
		if (service != 0x01 && service != 0x02 || request.length != service + 1 || !ecu.obd)
			return null;
		int pid = request[1] & 0xFF;
		Map<Integer, byte[]> values = service == 0x01 ? ecu.pids : ecu.frame;
		byte[] head = Arrays.copyOf(request, service + 1);
		head[0] += 0x40;
		List<Integer> pids = new ArrayList<Integer>(values.keySet());
		if (service == 0x01)
			pids.add(0x01);
		if (pid % 0x20 == 0) {
			// which PIDs pid+1 .. pid+0x20 are supported; the last bit says a later range follows
			int bits = 0, last = 0;
			for (int p : pids)
				last = Math.max(last, p);
			for (int p : pids)
				if (p > pid && p <= pid + 0x20)
					bits |= 1 << (pid + 0x20 - p);
			if (last > pid + 0x20)
				bits |= 1;
			if (pid > 0 && last <= pid)
				return null;
			byte[] r = Arrays.copyOf(head, head.length + 4);
			put(r, head.length, bits, 4);
			return r;
		}
		if (service == 0x01 && pid == 0x01) {
			int mil = ecu.codes.isEmpty() ? 0 : 0x80;
			int s = main ? supported : 0, n = main ? incomplete & supported : 0;
			return new byte[] { 0x41, 0x01, (byte) (mil | ecu.codes.size()), (byte) (s & 7 | (n & 7) << 4),
					(byte) (s >> 3), (byte) (n >> 3) };
		}
		byte[] data = values.get(pid);
		if (data == null)
			return null;
		byte[] r = Arrays.copyOf(head, head.length + data.length);
		System.arraycopy(data, 0, r, head.length, data.length);
		return r;
	}

	private byte[] bootLoader(byte[] frame) {
		int command = frame[0] & 0xFF;
		byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 2);
		int status = 1;
		switch (command) {
		case 0x14: // write ROM at the block's offset
			rom.put((payload[0] & 0xFF) << 24 | (payload[1] & 0xFF) << 16 | (payload[2] & 0xFF) << 8 | payload[3] & 0xFF,
					Arrays.copyOfRange(payload, 4, payload.length));
			break;
		case 0x04: // erase the application
			rom.clear();
			erased = true;
			break;
		case 0x21: // set brand
			brand = payload[0];
			break;
		case 0x05: // set complete: a ROM image must be there
			status = rom.isEmpty() ? 8 : 1;
			break;
		case 0x02: // reset: the application runs again, with the version of the flashed image
			if (!rom.isEmpty() && rom.firstEntry().getValue().length >= 2) {
				major = rom.firstEntry().getValue()[0];
				minor = rom.firstEntry().getValue()[1];
			}
			bootLoader = erased && rom.isEmpty();
			break;
		case 0x01: // ping
		case 0x15: // write RAM (the loader that writes the ROM)
		case 0x03: // product info
		case 0x06: // product id
		case 0x07: // transfer control
			break;
		default:
			return bootAnswer(0xFF, 2);
		}
		return bootAnswer(command | 0xC0, status);
	}

	private static byte[] bootAnswer(int first, int status) {
		return new byte[] { (byte) first, 0, 0, (byte) status };
	}

	/** An app-mode answer: r is the whole frame, status 0; header, echo and checksum are set here. */
	private static byte[] appAnswer(int command, byte[] r) {
		r[4] = (byte) command;
		return frame(r);
	}

	private static byte[] frame(byte[] r) {
		r[0] = (byte) 0xBF;
		put(r, 1, r.length - 5, 2);
		put(r, r.length - 2, sum(r, r.length - 2), 2);
		return r;
	}

	private static int sum(byte[] b, int n) {
		int sum = 0;
		for (int i = 0; i < n; i++)
			sum += b[i] & 0xFF;
		return sum & 0xFFFF;
	}

	private static void put(byte[] b, int at, int value, int n) {
		for (int i = 0; i < n; i++)
			b[at + i] = (byte) (value >> 8 * (n - 1 - i));
	}

	/** One direction of a connection: what is written can be read; once closed both sides fail as a dead socket does. */
	private static final class Pipe {
		private final ArrayDeque<Byte> bytes = new ArrayDeque<Byte>();
		private boolean closed;

		synchronized void close() {
			closed = true;
			notifyAll();
		}

		InputStream input() {
			return new InputStream() {
				public int read() throws IOException {
					byte[] b = new byte[1];
					read(b, 0, 1);
					return b[0] & 0xFF;
				}

				public int read(byte[] b, int off, int len) throws IOException {
					synchronized (Pipe.this) {
						while (bytes.isEmpty() && !closed)
							try {
								Pipe.this.wait();
							} catch (InterruptedException e) {
								throw new IOException(e);
							}
						if (closed)
							throw new IOException("closed");
						int n = 0;
						while (n < len && !bytes.isEmpty())
							b[off + n++] = bytes.poll();
						return n;
					}
				}

				public void close() {
					Pipe.this.close();
				}
			};
		}

		OutputStream output() {
			return new OutputStream() {
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					synchronized (Pipe.this) {
						if (closed)
							throw new IOException("closed");
						for (int i = 0; i < len; i++)
							bytes.add(b[off + i]);
						Pipe.this.notifyAll();
					}
				}

				public void close() {
					Pipe.this.close();
				}
			};
		}
	}
}
