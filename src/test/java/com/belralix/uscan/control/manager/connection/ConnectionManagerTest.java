package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	private final List<Integer> codes = new ArrayList<Integer>();

	private final SimpleConnectionManagerDelegate delegate = new SimpleConnectionManagerDelegate() {
		@Override
		public void connectionAttemptComplete(Integer code, VCIConnection connection, UScanDevice device) {
			codes.add(code);
		}
	};

	@Test
	public void connectsToThePairedDongleAndAsksForItsNameFirst() throws Exception {
		Application app = Host.start(true, "dongle 1234567 1 2.1");
		SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
		ConnectionManager manager = ConnectionManager.getManager(app);
		manager.addDelegate(delegate);
		assertTrue(manager.attemptDeviceConnectionAndReportStatus().isTaskLaunched());
		Host.runUntil(() -> !codes.isEmpty());
		assertEquals(2, manager.getActiveDevice().appMajor);
		manager.getActiveDevice().description = "Van";
		assertFalse(manager.attemptDeviceConnectionAndReportStatus().isTaskLaunched());
		assertEquals(Arrays.asList(7, 8), codes);
		assertEquals(5, manager.getConnectionActivityState().getConnectionStateCode());
	}

	@Test
	public void withoutAPairedDongleTheUserIsAskedToPairOne() throws Exception {
		ConnectionManager manager = ConnectionManager.getManager(Host.start(false));
		manager.addDelegate(delegate);
		assertTrue(manager.attemptDeviceConnectionAndReportStatus().isTaskLaunched());
		Host.runUntil(() -> !codes.isEmpty());
		assertEquals(Arrays.asList(1), codes);
		assertEquals(0, manager.getConnectionActivityState().getConnectionStateCode());
	}
}
