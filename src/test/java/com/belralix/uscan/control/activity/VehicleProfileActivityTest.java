/*
 * Exercises the vehicle profile screen under Robolectric by storing vehicles and preferences,
 * building the splash activity, then building whichever activity it starts from that very intent.
 * The start helper waits for the profile's nickname before returning, and next takes started
 * activities one at a time from the application's queue, so a test can follow each screen the app
 * opens. Later steps wait on view state with Host.runUntil rather than expecting clicks to take
 * effect at once. Each test then checks both the screen and the stores: vehicle store, shared
 * preferences or product catalog.
 */
package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ProductCategory;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleSelectionQueryDetails;
import com.belralix.uscan.testing.Host;
import com.belralix.uscan.view.SearchEditText;
import com.belralix.uscan.view.SlidingCoverStackLayout;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The vehicle profile and its settings, garage and mart screens, reached from the launcher with
 * vehicles in the garage.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleProfileActivityTest {

	private Application app;

	/**
	 * Stores the vehicles (the first one selected, the EULA accepted) and starts the app from its
	 * launcher, offline; when connected, the app last used the paired dongle stand-in.
	 */
	private VehicleProfileActivity start(boolean connected, Vehicle... vehicles) throws Exception {
		// Assigned to the field first because next() reads the application's started-activity
		// queue through it.
		app = Host.start(connected);
		// Offline: no web stand-in runs here, and the start's web calls must not reach a later test's.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SharedPreferencesStore preferences = SharedPreferencesStore.getStore(app);
		if (connected)
			preferences.setLastDeviceAddress(Host.DONGLE_ADDRESS);
		for (Vehicle vehicle : vehicles)
			VehicleStore.getVehicleStore(app).createVehicle(vehicle);
		preferences.setEulaAccepted(true);
		preferences.setLastVehicleId(vehicles[0].getId());
		// The splash is only set up, not kept; next() reads the activity it starts and checks that
		// it is the profile, which is built from that same intent so it sees whatever extras the
		// splash passed.
		Robolectric.buildActivity(SplashActivity.class).setup();
		VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, next(VehicleProfileActivity.class)).setup().get();
		// Returns only once the nickname text is non-empty, so every test begins on a profile that
		// shows the selected vehicle.
		Host.runUntil(() -> text(profile, R.id.text_profile_nickname).length() > 0);
		return profile;
	}

	/** The next activity the app starts, of this class unless null. */
	private Intent next(Class<? extends Activity> type) throws Exception {
		// peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
		// getNextStartedActivity then removes it, so successive calls yield started activities in
		// order.
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A null type skips the class check, as for the share chooser, whose intent the test
		// checks by its action instead.
		if (type != null)
			assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen the profile's sliding stack shows. */
	private static View screen(Activity profile) {
		SlidingCoverStackLayout stack = (SlidingCoverStackLayout) profile.findViewById(R.id.activity_vehicle_profile_stack_layout);
		// The stack holds the profile's screens as children and the selected child index picks the
		// one shown: the garage after its button is tapped, the tab host again after a vehicle is
		// picked.
		return stack.getChildAt(stack.getSelectedChildIndex());
	}

	private static Vehicle daily() {
		return new Vehicle(0, "Daily", "2009", "ACURA", "TL", "19UUA86509A000001", "3.5L V6", 41000);
	}

	private static Vehicle spare() {
		return new Vehicle(0, "Spare", "2011", "FORD", "FOCUS", "1FAHP3FN1BW000002", "2.0L", 9000);
	}

	@Test
	public void theProfileShowsTheSelectedVehicle() throws Exception {
		VehicleProfileActivity profile = start(false, daily(), spare());

		assertEquals("Daily", text(profile, R.id.text_profile_nickname));
		assertEquals("3.5L V6", text(profile, R.id.text_profile_trim));
		assertEquals("41000", text(profile, R.id.text_profile_odometer));
		assertEquals("19UUA86509A000001", text(profile, R.id.text_profile_vin));
	}

	@Test
	public void removingTheSelectedVehicleShowsTheOtherOne() throws Exception {
		Vehicle spare = spare();
		VehicleProfileActivity profile = start(false, daily(), spare);

		// The header opens the edit/remove bar.
		profile.findViewById(R.id.tab_content_shell_header).performClick();
		assertTrue(profile.findViewById(R.id.btn_profile_remove).isShown());
		profile.findViewById(R.id.btn_profile_remove).performClick();
		// The remove dialog is a support DialogFragment found by its tag; its view holds the
		// nickname and the confirm button.
		Host.runUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("REMOVE_VEHICLE_DIALOG_TAG") != null);
		View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("REMOVE_VEHICLE_DIALOG_TAG")).getView();
		assertEquals("Daily", ((TextView) dialog.findViewById(R.id.text_remove_veh_diag_nickname)).getText().toString());
		dialog.findViewById(R.id.btn_confirm_remove_veh_diag).performClick();

		// Removing the selected Daily leaves Spare, which the profile switches to; the store then
		// holds one vehicle and the last vehicle id follows Spare.
		Host.runUntil(() -> text(profile, R.id.text_profile_nickname).equals("Spare"));
		assertEquals(1, VehicleStore.getVehicleStore(app).getAllVehicles().size());
		assertEquals(spare.getId(), SharedPreferencesStore.getStore(app).getLastVehicleId());
	}

	@Test
	public void theGarageIsSearchedAndATappedVehicleBecomesTheSelectedOne() throws Exception {
		Vehicle spare = spare();
		VehicleProfileActivity profile = start(false, daily(), spare);

		profile.findViewById(R.id.vehicle_profile_button_garage).performClick();
		// The garage list is looked up inside the stack's selected child, so this waits until the
		// stack has switched to the garage.
		Host.runUntil(() -> screen(profile).findViewById(R.id.garage_list) != null);
		ListView list = (ListView) profile.findViewById(R.id.garage_list);
		// Both stored vehicles must be listed before filtering, or the drop to one below would
		// prove nothing.
		Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		((SearchEditText) profile.findViewById(R.id.garage_search)).setSearchText("Fo");
		// Only Spare, a FORD FOCUS, is expected to match "Fo"; Daily, an ACURA TL, drops out.
		Host.runUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(spare.getId(), ((Vehicle) list.getAdapter().getItem(0)).getId());

		shadowOf(list).performItemClick(0);
		Host.runUntil(() -> text(profile, R.id.text_profile_nickname).equals("Spare"));
		// Picking a vehicle leaves the garage: the selected screen is the tab host again.
		assertSame(profile.findViewById(R.id.activity_vehicle_profile_fragment_tab_host), screen(profile));
		assertEquals(spare.getId(), SharedPreferencesStore.getStore(app).getLastVehicleId());
	}

	@Test
	public void aQuickCheckIsLoggedAndItsEntryOpensInDiagnostics() throws Exception {
		// The car behind the dongle has this VIN and the codes P0301 and P0420.
		VehicleProfileActivity profile = start(true, new Vehicle(0, "Accord", "2003", "HONDA", "ACCORD", "1HGCM82633A004352", "2.4L", 120000));

		profile.findViewById(R.id.vehicle_profile_tab_radio_button_activity_log).performClick();
		Host.runUntil(() -> profile.findViewById(R.id.list_activity_log) != null);
		ListView log = (ListView) profile.findViewById(R.id.list_activity_log);
		// No check is started by hand here; the wait is for the single log entry from the
		// connected start to end in the Failed state, as the car's two codes lead it to.
		Host.runUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() == 1
				&& ((ActivityLogEntry) log.getAdapter().getItem(0)).getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Failed);
		// The entry's description lists the codes joined by a comma and a space.
		assertEquals("P0301, P0420", ((ActivityLogEntry) log.getAdapter().getItem(0)).getDescription());

		// Tapping the entry switches to the diagnostics tab and shows the quick check there.
		shadowOf(log).performItemClick(0);
		Host.runUntil(() -> profile.findViewById(R.id.expandable_quickcheck) != null && profile.findViewById(R.id.expandable_quickcheck).isShown());
		assertTrue(((RadioButton) profile.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics)).isChecked());
	}

	/** The mart's ABS page offers every vehicle at the Play price; bought unpaid, it says so and stays on offer. */
	@Test
	public void theMartOffersAbsAndAnUnpaidPurchaseSaysSo() throws Exception {
		// A 2003 Accord (it has an ABS module) as the vehicle wizard leaves it: its LEO profile picked by VIN.
		app = Host.start(false);
		// The selection query is stepped as the wizard would: each selection is set on the current
		// step before nextStep moves on.
		VehicleSelectionQuery query = LeoInterface.getLeoInterface(app).newQuery(new VehicleSelectionQueryDetails(app.getResources()));
		query.currentStep().selIndex = 2;
		query.nextStep();
		query.setStepSelection("VIN", 0, "1HGCM82633A004352", -1);
		query.nextStep();
		query.currentStep().selValue = "2.4L L4";
		query.nextStep();
		// The completed query's permanent vehicle id becomes this vehicle's id.
		Vehicle accord = new Vehicle(query.getPermanentVehicleId(), "Accord", "2003", "Honda", "Accord", "1HGCM82633A004352", "2.4L L4", 41000);
		VehicleProfile leoProfile = new VehicleProfile();
		leoProfile.load();
		accord.getProfile().set(leoProfile.get());
		VehicleProfileActivity profile = start(false, accord);

		profile.findViewById(R.id.vehicle_profile_tab_radio_button_mart).performClick();
		Host.runUntil(() -> profile.findViewById(R.id.fragment_market_code_content_all_vehicles_purchase) != null
				&& profile.findViewById(R.id.fragment_market_code_content_all_vehicles_purchase).isShown());
		// The first page is ABS.
		assertEquals(profile.getString(R.string.SID_TITLE_SCREEN_SHOT_ABS), text(profile, R.id.fragment_market_code_content_title_text));
		TextView all = (TextView) profile.findViewById(R.id.fragment_market_code_content_all_vehicles_purchase);
		// The all-vehicles button formats the Play price into its label, here "$14.99".
		assertEquals(profile.getString(R.string.SID_BUTTON_ALL_VEHICLES, "$14.99"), all.getText().toString());
		assertEquals(profile.getString(R.string.SID_MSG_PRODUCT_MAY_BE_SUPPORTED), text(profile, R.id.fragment_market_code_content_purchase_warning_text));

		all.performClick();
		// The failure appears in a single-button dialog, so the wait is for the latest dialog to
		// have its message view.
		Host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fragment_single_button_dialog_message) != null);
		assertEquals(profile.getString(R.string.SID_MSG_PURCHASE_FAILURE),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_single_button_dialog_message)).getText().toString());
		// An unpaid purchase leaves the offer on screen and the catalog without any ABS product.
		assertTrue(all.isShown());
		assertFalse(ProductManager.getManager(app).getProductCatalog().doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_ABS));
	}

	@Test
	public void aScreenshotOfTheProfileIsShared() throws Exception {
		VehicleProfileActivity profile = start(false, daily());

		profile.findViewById(R.id.vehicle_profile_button_share).performClick();
		// The share button starts a chooser rather than an activity of the app, so next is given
		// null.
		Intent chooser = next(null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The intent being shared sits inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// a file's own path would be refused on Android 7 and later: it is served by the app
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		byte[] png;
		try (InputStream shared = profile.getContentResolver().openInputStream(uri)) {
			png = shared.readAllBytes();
		}
		// A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
		// identify the image format.
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
	}
}
