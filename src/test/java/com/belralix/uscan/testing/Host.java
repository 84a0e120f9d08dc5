package com.belralix.uscan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcistub.SimulatedDongle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

/**
 * The host's part, for the tests and the start: storage mounted, Bluetooth on, the dongle stand-in paired (its
 * RFCOMM socket is a connection to it), the main looper run while background work goes on. The
 * shadows below are listed in robolectric.properties.
 */
public final class Host {

	public static final String DONGLE_ADDRESS = "00:0A:3A:55:43:01";

	private static SimulatedDongle dongle;
	private static SimulatedDongle.Link link;

	private Host() {
	}

	/**
	 * Starts the host with Bluetooth on. With paired, the dongle stand-in is bonded, its car from
	 * stubs/vci/vehicle.txt with carLines put in place of the file's lines of the same keyword.
	 */
	public static Application start(boolean paired, String... carLines) throws Exception {
		dropSingletons();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The device's shared storage (shared screenshots go there).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		if (paired) {
			List<String> car = new ArrayList<String>();
			for (String line : Files.readAllLines(new File("stubs/vci/vehicle.txt").toPath())) {
				for (String replacement : carLines)
					if (line.split(" ")[0].equals(replacement.split(" ")[0]))
						line = replacement;
				car.add(line);
			}
			File file = File.createTempFile("vehicle", ".txt");
			file.deleteOnExit();
			Files.write(file.toPath(), car);
			dongle = new SimulatedDongle(file);
			BluetoothDevice device = adapter.getRemoteDevice(DONGLE_ADDRESS);
			shadowOf(device).setName(app.getString(R.string.dongle_prefix) + " VCI");
			shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		}
		return app;
	}

	/**
	 * Robolectric keeps the statics of one test for the next, with a new Application: the app's
	 * singletons (and cached objects of its own types) are dropped so each run starts as a fresh
	 * process would.
	 */
	public static void dropSingletons() throws Exception {
		endBackgroundWork();
		try (Stream<Path> files = Files.walk(Paths.get("target/classes/com/belralix"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = file.toString().replaceFirst("^target/classes/", "").replace('/', '.');
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader());
				for (Field field : type.getDeclaredFields())
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
							&& field.getType().getName().startsWith("com.belralix.") && !field.getType().isEnum()) {
						field.setAccessible(true);
						// a receiver made when its class loads (DiagnosticsNavigationEvent's) is made anew:
						// the last run's one still holds its listener and an undelivered navigation
						if (BroadcastReceiver.class.isAssignableFrom(field.getType())) {
							Constructor<?> made = field.getType().getDeclaredConstructor();
							made.setAccessible(true);
							field.set(null, made.newInstance());
						} else
							field.set(null, null);
					}
			}
		}
	}

	/**
	 * The last run's background work ends first, as it would with its process: its dongle link drops
	 * (its app side closes), and the tasks still running on the AsyncTask pool and on the app's own
	 * parallel executor (LEO tasks, web calls, whose results would reach the next run's main looper and
	 * start more) are let finish while the main looper runs.
	 */
	private static void endBackgroundWork() throws Exception {
		if (link != null)
			link.close();
		link = null;
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || parallelTasksRunning()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Whether UScanParallelAsyncTaskExecutor still runs or holds tasks. */
	private static boolean parallelTasksRunning() throws Exception {
		Object parallel = field(UScanParallelAsyncTaskExecutor.class, "oExecutor", null);
		ReentrantLock lock = (ReentrantLock) field(UScanParallelAsyncTaskExecutor.class, "mLock", parallel);
		lock.lock();
		try {
			if (!((List<?>) field(UScanParallelAsyncTaskExecutor.class, "mWaitingQueue", parallel)).isEmpty())
				return true;
			for (Object thread : (List<?>) field(UScanParallelAsyncTaskExecutor.class, "mExecutingQueue", parallel))
				if (((Thread) thread).isAlive())
					return true;
		} finally {
			lock.unlock();
		}
		return false;
	}

	private static Object field(Class<?> type, String name, Object owner) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 30 s. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** BluetoothDevice's insecure RFCOMM socket, which Robolectric does not shadow. */
	@Implements(BluetoothDevice.class)
	public static class DeviceShadow extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	/** An RFCOMM socket whose connect() opens a connection to the dongle stand-in. */
	@Implements(BluetoothSocket.class)
	public static class SocketShadow extends ShadowBluetoothSocket {
		private SimulatedDongle.Link socketLink;

		@Implementation
		protected void connect() throws IOException {
			socketLink = link = dongle.connect();
		}

		@Implementation
		protected InputStream getInputStream() {
			return socketLink.getInputStream();
		}

		@Implementation
		protected OutputStream getOutputStream() {
			return socketLink.getOutputStream();
		}

		@Implementation
		protected void close() {
			socketLink.close();
		}
	}
}
