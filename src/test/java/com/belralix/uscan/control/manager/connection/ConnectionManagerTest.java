package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.IMReadiness;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	/** What the delegate heard, in order. */
	private final List<Object> heard = new ArrayList<Object>();

	/**
	 * Overrides only the three callbacks the tests wait on. Each one appends a marker to heard, so
	 * the list holds a mix of Integer and String entries.
	 */
	private final SimpleConnectionManagerDelegate delegate = new SimpleConnectionManagerDelegate() {
		@Override
		public void connectionAttemptComplete(Integer code, VCIConnection connection, UScanDevice device) {
			heard.add(code);
		}

		@Override
		public void quickCheckComplete(LeoException taskException) {
			// String concatenation turns a null exception into "quick check null", which is what a
			// successful check asserts.
			heard.add("quick check " + taskException);
		}

		@Override
		public void cancelOperationComplete() {
			heard.add("canceled");
		}
	};

	/** The stand-in dongle (branded for this app) connected as the landing page connects it. */
	private ConnectionManager connect() throws Exception {
		Application app = Host.start(true);
		SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
		ConnectionManager manager = ConnectionManager.getManager(app);
		manager.addDelegate(delegate);
		assertTrue(manager.attemptDeviceConnectionAndReportStatus().isTaskLaunched());
		// JUnit makes a new instance for each test, so heard starts empty and this wait ends at
		// the connection-attempt code.
		Host.runUntil(() -> !heard.isEmpty());
		return manager;
	}

	@Test
	public void aQuickCheckRunsOnTheDongleAndReachesItsDelegate() throws Exception {
		ConnectionManager manager = connect();
		assertTrue(manager.runQuickCheckOnActiveConnection().isTaskLaunched());
		// This is read right after launch, before the looper runs, so the quick check is still the
		// active task.
		assertEquals(3, manager.getConnectionActivityState().getActiveTaskCode());
		Host.runUntil(() -> heard.size() > 1);
		assertEquals("quick check null", heard.get(1));
		IMReadiness readiness = new IMReadiness();
		readiness.load();
		assertTrue(readiness.getMILState());
		assertEquals(5, manager.getConnectionActivityState().getConnectionStateCode());
	}

	@Test
	public void aRunningTaskCanBeCanceled() throws Exception {
		ConnectionManager manager = connect();
		// The launch result is not asserted here; the cancelable check below shows the task is
		// running.
		manager.runQuickCheckOnActiveConnection();
		assertTrue(manager.getConnectionActivityState().isActiveTaskCancelable());
		assertTrue(manager.cancelRunningTasks());
		Host.runUntil(() -> heard.size() > 1);
		// The second event is the cancel callback, not a quick check completion.
		assertEquals("canceled", heard.get(1));
		assertEquals(5, manager.getConnectionActivityState().getConnectionStateCode());
	}
}
