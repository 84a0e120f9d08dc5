package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.FirmwareManager;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.webstub.WebServiceStandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The landing page (no vehicle in the garage) with the last used dongle: its firmware update
 * offered, accepted or declined, and an unbranded dongle given a brand and serial.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

	private Application app;
	private WebServiceStandIn server;
	private LandingPageActivity landing;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	/** The dongle stand-in paired, with this line; the web stand-in runs when online. */
	private void host(String dongle, boolean online) throws Exception {
		app = Host.start(true, dongle);
		if (online)
			server = WebServiceStandIn.start();
		else
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SharedPreferencesStore.getStore(app).setEulaAccepted(true);
	}

	/** Starts from the launcher with the dongle last used: it connects and goes on to the landing page. */
	private void launch() throws Exception {
		SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
		Robolectric.buildActivity(SplashActivity.class).setup();
		landing = Robolectric.buildActivity(LandingPageActivity.class, next(LandingPageActivity.class)).setup().get();
	}

	/**
	 * Starts from the launcher without a last used dongle, which goes on to the landing page; the
	 * dongle is then picked as the device list leaves it, so the landing page connects.
	 */
	private void launchThenPickDongle() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent intent = next(LandingPageActivity.class);
		SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
		landing = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
	}

	private Intent next(Class<? extends Activity> type) throws Exception {
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private DialogFragment dialog(String tag) throws Exception {
		Host.runUntil(() -> landing.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Waits for the connect button to read this, then taps it. */
	private void tapConnect(int label) throws Exception {
		Button connect = (Button) landing.findViewById(R.id.landing_page_button_connect);
		Host.runUntil(() -> connect.getText().toString().equals(app.getString(label)));
		connect.performClick();
	}

	private UScanDevice stored() {
		return DeviceStore.getDeviceStore(app).getDeviceByAddress(Host.DONGLE_ADDRESS);
	}

	/** A dongle below the required firmware is flashed with the bundled one when the user accepts. */
	@Test
	public void requiredUpdateAcceptedFlashesTheDongle() throws Exception {
		host("dongle 1234567 1 1.4", false);
		launch();
		tapConnect(R.string.SID_BUTTON_UPDATE);
		dialog("UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG").getView().findViewById(R.id.fragment_double_button_dialog_button2).performClick();

		dialog("UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG");
		// It reconnects with the new version and asks for a name.
		tapConnect(R.string.SID_BUTTON_SET_NAME);
		assertEquals(Arrays.asList(2, 0), Arrays.asList(stored().appMajor, stored().appMinor));
	}

	/** Newer firmware from the web service is offered as optional; declining defers that version. */
	@Test
	public void optionalUpdateDeclinedIsDeferred() throws Exception {
		host("dongle 1234567 1 2.0", true);
		server.setFirmware("2.1", "ram21.hex", ":04010000A0A1A2A375\n:00000001FF\n", "rom21.hex", ":020000000201FB\n:00000001FF\n");
		// What the launcher's firmware check (its debug button) starts.
		FirmwareManager.getManager(app).enable("2.0");
		Host.runUntil(() -> SharedPreferencesStore.getStore(app).getAvailableFirmwareUpdateInfo().location == 2);
		launch();
		tapConnect(R.string.SID_BUTTON_UPDATE);
		dialog("UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG").getView().findViewById(R.id.fragment_double_button_dialog_button1).performClick();

		tapConnect(R.string.SID_BUTTON_SET_NAME);
		assertEquals(Arrays.asList(true, 2, 1), Arrays.asList(stored().updateDeferred, stored().deferredAppMajor, stored().deferredAppMinor));
	}

	/** An unbranded dongle gets the app's brand and the serial the web service hands out, then is logged. */
	@Test
	public void unbrandedDongleIsRebranded() throws Exception {
		host("dongle -1 -1 2.1", true);
		// (From the launcher with the dongle stored, the launcher waits its 10 s for a vehicle
		// identification the rebrand defers.)
		launchThenPickDongle();
		// The rebrand asks the brand screen, which answers at once with the app's brand.
		Intent brandRequest = next(SelectBrandActivity.class);
		// Android skips the start of an activity that finishes while it is created.
		Activity select = Robolectric.buildActivity(SelectBrandActivity.class, brandRequest).create().get();
		shadowOf(landing).receiveResult(brandRequest, shadowOf(select).getResultCode(), null);

		Host.runUntil(() -> !server.received("logVCI").isEmpty());
		assertEquals(1, server.received("getNewSerialNumber").get(0).get("brand").getAsInt());
		assertEquals(Arrays.asList(1, "10000085"), Arrays.asList(stored().brand, stored().serialNum));
		assertEquals("10000085", server.received("logVCI").get(0).get("serialNumber").getAsString());
	}
}
