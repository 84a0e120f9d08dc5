package com.belralix.uscan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The host's part, for the tests and the start: Bluetooth on, the dongle stand-in paired, the
 * main looper run while background work goes on. The shadows below are listed in
 * robolectric.properties.
 */
public final class Host {

	public static final String DONGLE_ADDRESS = "00:0A:3A:55:43:01";

	/** App singletons keep the Application of the run that made them; each start drops them. */
	private static final String[] SINGLETONS = {
			"com.belralix.uscan.control.manager.connection.ConnectionManager",
			"com.belralix.uscan.control.manager.connection.DeviceManager",
			"com.belralix.uscan.control.manager.connection.DataStreamManager",
			"com.belralix.uscan.control.storage.DeviceStore",
			"com.belralix.uscan.control.storage.SharedPreferencesStore",
			"com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper" };

	private Host() {
	}

	/** Starts the host with Bluetooth on; with pairDongle the dongle stand-in is bonded. */
	public static Application start(boolean pairDongle) throws Exception {
		for (String name : SINGLETONS)
			for (Field field : Class.forName(name).getDeclaredFields())
				if (Modifier.isStatic(field.getModifiers()) && (field.getType().getName().equals(name))) {
					field.setAccessible(true);
					field.set(null, null);
				}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		if (pairDongle) {
			BluetoothDevice device = adapter.getRemoteDevice(DONGLE_ADDRESS);
			shadowOf(device).setName(app.getString(com.belralix.uscan.R.string.dongle_prefix) + " VCI");
			shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		}
		return app;
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 30 s. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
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
}
