package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.webstub.WebServiceStandIn;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the landing page offers a user who accepted the licence before. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

	private WebServiceStandIn web;
	/**
	 * Set by host; shows and tap resolve their strings through it, so host has to run before
	 * either of them.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		web = WebServiceStandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		web.stop();
	}

	/** The host (its car's lines as in Host.start), and the app's preferences as an earlier run left them. */
	private void host(boolean paired, String lastDevice, String... carLines) throws Exception {
		app = Host.start(paired, carLines);
		// Both values are written before launch, where the app reads them; a null lastDevice
		// stores no address from an earlier run.
		SharedPreferencesStore.getStore(app).setEulaAccepted(true);
		SharedPreferencesStore.getStore(app).setLastDeviceAddress(lastDevice);
	}

	/** Starts the app; it reaches the landing page. */
	private void landingPage() throws Exception {
		Host.launch();
		// The first activity the app starts has to be the landing page; any other activity fails
		// the test here.
		assertTrue(Host.next() instanceof LandingPageActivity);
	}

	/** Waits until the screen shows the text. */
	private void shows(int text) throws Exception {
		Host.runUntil(() -> Host.texts().contains(app.getString(text)));
	}

	private void tap(int text) throws Exception {
		Host.tap(app.getString(text));
	}

	@Test
	public void bluetoothOffIsTurnedOn() throws Exception {
		host(true, null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The shadow adapter is switched off before launch, so the landing page opens on the
		// Bluetooth title.
		shadowOf(adapter).setEnabled(false);
		landingPage();
		shows(R.string.SID_TITLE_BLUETOOTH);
		tap(R.string.SID_BUTTON_ENABLE);
		Intent asked = Host.started();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
		// The adapter is turned on before the result is returned, so the app already finds
		// Bluetooth on when RESULT_OK reaches it.
		shadowOf(adapter).setEnabled(true);
		Host.result(asked, Activity.RESULT_OK);
		shows(R.string.SID_TITLE_SELECT_USCAN);
	}

	@Test
	public void withoutAPairedDongleTheUserPairsOne() throws Exception {
		host(false, null);
		landingPage();
		shows(R.string.SID_TITLE_PAIR);
		tap(R.string.SID_BUTTON_PAIR);
		Intent settings = Host.started();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
		// Pairing happens while the settings screen is open; the test returns RESULT_CANCELED and
		// still expects the selection title.
		Host.pair();
		Host.result(settings, Activity.RESULT_CANCELED);
		shows(R.string.SID_TITLE_SELECT_USCAN);
	}

	/** The paired dongle chosen connects, after the add-vehicle wizard's "not connected" prompt (its own, not the landing page's) was answered. */
	@Test
	public void thePairedDongleChosenIsConnected() throws Exception {
		host(true, null);
		landingPage();
		shows(R.string.SID_TITLE_SELECT_USCAN);
		Host.tap("Add Vehicle");
		tap(R.string.SID_BUTTON_AUTOID);
		shows(R.string.SID_MSG_VCI_UNAVAILABLE);
		// No answers the wizard's prompt, and Select then opens the device list.
		tap(R.string.SID_BUTTON_NO);
		tap(R.string.SID_BUTTON_SELECT);
		assertTrue(Host.next() instanceof SelectDeviceActivity);
		// The list entry reads as the dongle prefix string, a space, then "VCI".
		Host.tap(app.getString(R.string.dongle_prefix) + " VCI");
		assertTrue(Host.back() instanceof LandingPageActivity);
		shows(R.string.SID_TITLE_USCAN_NAME);
		// Choosing the dongle stores its address as the last device, the same state that
		// host(true, Host.DONGLE_ADDRESS) sets up directly in the next test.
		assertEquals(Host.DONGLE_ADDRESS, SharedPreferencesStore.getStore(app).getLastDeviceAddress());
	}

	@Test
	public void theDongleOfTheLastRunConnectsAtStartAndIsNamed() throws Exception {
		host(true, Host.DONGLE_ADDRESS);
		landingPage();
		shows(R.string.SID_TITLE_USCAN_NAME);
		tap(R.string.SID_BUTTON_SET_NAME);
		Host.type("Van");
		tap(R.string.SID_BUTTON_OKAY);
		shows(R.string.SID_HEADER_SELECTED_VCI);
		// The typed name "Van" now appears among the screen's texts under the selected-VCI header.
		assertTrue(Host.texts().contains("Van"));
	}

	@Test
	public void findRetailerShowsTheDemoScreenshots() throws Exception {
		host(true, null);
		landingPage();
		Host.tap("Find a Retailer");
		Activity screens = Host.next();
		shows(R.string.SID_TITLE_SCREEN_SHOT_DEMO);
		shows(R.string.screen_shot_demo_desc_1);
		((ViewPager) screens.findViewById(R.id.activity_screen_shot_view_pager)).setCurrentItem(1);
		shows(R.string.screen_shot_demo_desc_2);
		tap(R.string.SID_BUTTON_DONE);
		assertTrue(Host.back() instanceof LandingPageActivity);
	}

	/** The dongle of the last run connects on a car whose battery is low; its warning counts down from above zero. */
	private void lowBatteryWarning() throws Exception {
		// on a phone set to a zone half an hour off UTC, as India's, the 30 s are still 00:30 or less
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// The car line reports 10.5, the same value that is formatted into the expected
			// warning below.
			host(true, Host.DONGLE_ADDRESS, "battery 10.5");
			landingPage();
			String warning = String.format(app.getString(R.string.SID_MSG_VEHICLE_BATTERY_LOW), 10.5f);
			Host.runUntil(() -> Host.texts().contains(warning));
			// The countdown is taken as the second text after the warning in the order Host.texts
			// lists them.
			String countdown = Host.texts().get(Host.texts().indexOf(warning) + 2);
			// "00:30" passes; "00:00" or "01:00" fails, and the countdown itself becomes the
			// failure message.
			assertTrue(countdown, countdown.matches("00:\\d\\d") && !countdown.equals("00:00"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void lowBatteryWarningCancelledKeepsTheDongleOnWithoutFurtherWarnings() throws Exception {
		lowBatteryWarning();
		tap(R.string.SID_BUTTON_CANCEL);
		// The resource value is added to milliseconds, so a value of 5000 would give a 10 s
		// window.
		long end = System.currentTimeMillis() + 2 * app.getResources().getInteger(R.integer.vci_connection_ping_long_sleep);
		// Stops as soon as Shut Down shows again, or when the window ends.
		Host.runUntil(() -> Host.texts().contains("Shut Down") || System.currentTimeMillis() > end);
		assertFalse(Host.texts().contains("Shut Down"));
		// The connection is still at state code 5, the same code the connected state is checked
		// against elsewhere.
		assertEquals(5, ConnectionManager.getManager(app).getConnectionActivityState().getConnectionStateCode());
	}

	@Test
	public void lowBatteryWarningShutDownTurnsTheDongleOff() throws Exception {
		lowBatteryWarning();
		Host.tap("Shut Down");
		// Waits until the connection state code drops to 0 after the tap.
		Host.runUntil(() -> ConnectionManager.getManager(app).getConnectionActivityState().getConnectionStateCode() == 0);
	}
}
