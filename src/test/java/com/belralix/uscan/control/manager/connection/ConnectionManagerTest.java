package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	public void withoutAPairedDongleTheUserIsAskedToPairOne() throws Exception {
		ConnectionManager manager = ConnectionManager.getManager(Host.start(false));
		manager.addDelegate(delegate);
		assertTrue(manager.attemptDeviceConnectionAndReportStatus().isTaskLaunched());
		Host.runUntil(() -> !codes.isEmpty());
		assertEquals(Arrays.asList(1), codes);
		assertEquals(0, manager.getConnectionActivityState().getConnectionStateCode());
	}
}
