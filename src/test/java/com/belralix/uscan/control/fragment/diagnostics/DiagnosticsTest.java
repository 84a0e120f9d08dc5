package com.belralix.uscan.control.fragment.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.SplashActivity;
import com.belralix.uscan.control.activity.VehicleProfileActivity;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogEntry.LogEntryResultState;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleSelectionQueryDetails;
import com.belralix.uscan.testing.Host;
import com.belralix.uscan.view.SearchEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The diagnostics tab on the simulated car of the dongle stand-in (stubs/vci/vehicle.txt:
 * P0301, with its freeze frame, and P0420 in the engine module, C0035 in the ABS module, catalyst and
 * evap monitors not ready), each job from the app's launcher as a user would go.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
	private static final String VIN = "1HGCM82633A004352";
	private ActivityController<VehicleProfileActivity> screen;
	private VehicleProfileActivity profile;

	/**
	 * The car in the garage as the vehicle wizard leaves it (its VIN picked in LEO's vehicle
	 * selection), the dongle paired, the app started from its launcher: the profile shows once the
	 * connected car's modules are found and its first quick check ran by itself (and ended).
	 */
	private void start(String... carLines) throws Exception {
		Application app = Host.start(true, carLines);
		VehicleSelectionQuery query = LeoInterface.getLeoInterface(app).newQuery(new VehicleSelectionQueryDetails(app.getResources()));
		query.currentStep().selIndex = 2;
		query.nextStep();
		query.setStepSelection("VIN", 0, VIN, -1);
		query.nextStep();
		query.currentStep().selValue = "2.4L L4";
		query.nextStep();
		Vehicle car = new Vehicle(query.getPermanentVehicleId(), "Accord", "2003", "Honda", "Accord", VIN, "2.4L L4", 52000);
		VehicleProfile leoProfile = new VehicleProfile();
		leoProfile.load();
		car.getProfile().set(leoProfile.get());
		car.setIsUpgradeRequired(true);
		VehicleStore.getVehicleStore(app).createVehicle(car);
		SharedPreferencesStore preferences = SharedPreferencesStore.getStore(app);
		preferences.setEulaAccepted(true);
		preferences.setLastVehicleId(car.getId());
		preferences.setLastDeviceAddress(Host.DONGLE_ADDRESS);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		screen = Robolectric.buildActivity(VehicleProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		profile = screen.get();
		// Its process is let go on the main looper after its entry is stored; till then no new one starts.
		Host.runUntil(() -> texts(profile.getWindow().getDecorView()).contains("[Emissions: Fail]") && dialog().isEmpty()
				&& ActivityLogManager.getManager(app).getProcess() == null);
	}

	/** The user leaves the app: its screen pauses (the diagnostics shell stops taking navigation). */
	@After
	public void leave() throws Exception {
		settle();
		screen.pause().stop();
	}

	/** Lets the app's background work and the main looper run for about a second. */
	private static void settle() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	private static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		if (view != null && view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView)
				texts.append("[").append(((TextView) view).getText()).append("]");
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private View shell() {
		return profile.findViewById(R.id.frame_diagnostics_shell);
	}

	private void click(View view) throws Exception {
		view.performClick();
		settle();
	}

	private void back() throws Exception {
		profile.onBackPressed();
		settle();
	}

	/** The names in the diagnostics list on screen. */
	private String items() {
		AdapterView<?> list = (AdapterView<?>) shell().findViewById(R.id.list_diagnostics);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			names.append("[").append(((DiagnosticsItem) list.getItemAtPosition(i)).getName()).append("]");
		return names.toString();
	}

	private void tap(String name) throws Exception {
		AdapterView<?> list = (AdapterView<?>) shell().findViewById(R.id.list_diagnostics);
		int i = 0;
		while (!((DiagnosticsItem) list.getItemAtPosition(i)).getName().equals(name))
			i++;
		list.performItemClick(null, i, i);
		settle();
	}

	/** The groups and their rows of an expandable list on screen. */
	private String tree(int listId) {
		ExpandableListAdapter adapter = ((ExpandableListView) shell().findViewById(listId)).getExpandableListAdapter();
		StringBuilder tree = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			tree.append(((DiagnosticsItem) adapter.getGroup(g)).getName()).append(":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				tree.append(" ").append(((DiagnosticsItem) adapter.getChild(g, c)).getName());
			tree.append("; ");
		}
		return tree.toString();
	}

	/** Taps a row of a group of an expandable list (its groups open, as they are on screen). */
	private void tapRow(int listId, int group, int row) throws Exception {
		ExpandableListView list = (ExpandableListView) shell().findViewById(listId);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			list.expandGroup(g);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, row));
		list.performItemClick(null, position, 0);
		settle();
	}

	/** The dialog on screen, shown last. */
	private DialogFragment shownDialog() {
		DialogFragment last = null;
		for (Fragment fragment : profile.getSupportFragmentManager().getFragments())
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing())
				last = (DialogFragment) fragment;
		return last;
	}

	/** The texts of the dialog on screen. */
	private String dialog() {
		return shownDialog() == null ? "" : texts(shownDialog().getView());
	}

	/** Answers the dialog on screen with the button of this text. */
	private void answer(String button) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		shownDialog().getView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
	}

	/** The quick checks of the activity log that ended. */
	private int quickChecks() {
		int count = 0;
		for (ActivityLogEntry entry : ActivityLogStore.getActivityLogStore(profile).getAllEntries())
			if (entry.getProcess().getId().equals("QUICKCHECK") && entry.getLogEntryResultState() != LogEntryResultState.Scanning)
				count++;
		return count;
	}

	@Test
	public void theMenuOffersReadEraseLiveDataAndLookUp() throws Exception {
		start();
		click(profile.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics));
		assertEquals("[Read Codes][Erase Codes][Live Data][Look Up a Code]", items());
	}

	/** The status light in this part of the screen. */
	private ImageView light(int containerId) {
		return (ImageView) profile.findViewById(containerId).findViewById(R.id.image_led_status);
	}

	/** By itself once the car is connected (no quick check yet), then by the run button; its light on the profile and its page. */
	@Test
	public void aQuickCheckRunsByItselfOnceConnectedAndAgainOnATap() throws Exception {
		start();
		assertEquals(1, quickChecks());
		assertEquals("3", ((TextView) profile.findViewById(R.id.text_profile_common_code_count)).getText().toString());
		settle();
		assertNotNull(light(R.id.container_profile_scan_led_display).getDrawable());
		click(profile.findViewById(R.id.container_profile_scan_led_display));
		assertNotNull(light(R.id.container_quickcheck_led_status_display).getDrawable());
		click(shell().findViewById(R.id.btn_quickcheck_runscan));
		Host.runUntil(() -> quickChecks() == 2);
	}

	@Test
	public void quickCheckResultsLeadToTheMonitors() throws Exception {
		start();
		click(profile.findViewById(R.id.container_profile_scan_led_display));
		assertEquals("MIL Status: On; I/M Monitors: 2 tests incomplete; Generic Codes: P0301 P0420 ABS Code; "
				+ "Manufacturer Codes: No codes found; ", tree(R.id.expandable_quickcheck));
		tapRow(R.id.expandable_quickcheck, 1, 0);
		AdapterView<?> list = (AdapterView<?>) shell().findViewById(R.id.list_diagnostics);
		StringBuilder monitors = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			DiagnosticsItem monitor = (DiagnosticsItem) list.getItemAtPosition(i);
			monitors.append(monitor.getName()).append(" ").append(monitor.getStatus()).append("; ");
		}
		assertEquals("Misfire Complete; Fuel System Complete; Comprehensive Components Complete; Catalyst Incomplete; "
				+ "Heated Catalyst NotAvailable; Evaporative System Incomplete; ", monitors.toString());
	}

	/** The module's codes are read from the car when the module is picked. */
	@Test
	public void readsTheCodesOfAModule() throws Exception {
		start();
		click(profile.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics));
		tap("Read Codes");
		assertEquals("[Global OBD-II][Engine Control Module][Transmission Control Module][Anti-lock Brake System]"
				+ "[Supplemental Restraint System][Quick Check]", items());
		tap("Engine Control Module");
		Host.runUntil(() -> tree(R.id.expandable_diagnostics_general).equals("Last run: Just now: P0301 P0420; "));
		assertTrue(texts(shell()).contains("[P0420][Catalyst System Efficiency Below Threshold (Bank 1)]"));
	}

	/** A generic code's pages (the freeze frame its ECU stored with it); an ABS code (ABS not bought) shows its market page. */
	@Test
	public void aCodeShowsItsDescriptionFreezeFrameAndFixesAndAnUnboughtOneItsMarketPage() throws Exception {
		start();
		click(profile.findViewById(R.id.container_profile_scan_led_display));
		tapRow(R.id.expandable_quickcheck, 2, 0);
		assertTrue(texts(shell()).contains("[P0301][Description][Freeze Frame][Code Connect][Module][Global OBD-II][Status][Stored][Info][Cylinder 1 Misfire Detected]"));
		click(shell().findViewById(R.id.single_code_tab_radio_button_freezeframe));
		assertTrue(texts(shell()).endsWith("[Global OBD-II][ECT][Engine Coolant Temperature][     194 °F][RPM][Engine RPM][    2100 rpm]"
				+ "[VSS][Vehicle Speed][      45 mph][TP][Absolute Throttle Position][    30.2 %]"));
		click(shell().findViewById(R.id.single_code_tab_radio_button_codeconnect));
		assertTrue(texts(shell()).contains("[Top Fix][Replace Spark plug, cylinder 1][Frequent Fix][Replace Ignition coil, cylinder 1]"));
		back();
		tapRow(R.id.expandable_quickcheck, 2, 2);
		assertTrue(texts(shell()).contains("[ABS Code][Description][Freeze Frame][Code Connect][Screenshots][ABS Codes][Read and erase ABS (anti-lock brake) codes][All Vehicles $14.99]"));
	}

	/** ABS refused (not bought); the engine module erased after the engine-off prompt, the VSA light calibrated. */
	@Test
	public void erasesAModuleOnceTheEngineIsOffAndCalibratesTheVsaLight() throws Exception {
		start("vsa on");
		click(profile.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics));
		tap("Erase Codes");
		tap("Anti-lock Brake System");
		assertEquals("[Purchase ABS codes to erase ABS codes.][OK]", dialog());
		answer("OK");
		tap("Engine Control Module");
		assertEquals("[Please turn the engine off, leaving the key on, before erasing codes.][OK]", dialog());
		answer("OK");
		Host.runUntil(() -> dialog().contains("[Codes were erased.\n\nIs the VSA light on? Calibrate VSA now?]"));
		answer("Yes");
		Host.runUntil(() -> dialog().isEmpty() && ConnectionManager.getManager(profile).getConnectionActivityState().getConnectionStateCode() == 5);
	}

	@Test
	public void looksUpATypedCodeAndRefusesAnEmptyOrMalformedOne() throws Exception {
		start();
		click(profile.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics));
		tap("Look Up a Code");
		tap("Engine Control Module");
		click(shell().findViewById(R.id.btn_diagnostics_codelookup));
		assertTrue(texts(shell()).endsWith("[Code Lookup][][Look Up a Code]"));
		((SearchEditText) shell().findViewById(R.id.search_diagnostics_codelookup)).setSearchText("P03");
		click(shell().findViewById(R.id.btn_diagnostics_codelookup));
		assertTrue(texts(shell()).endsWith("[Info][No definition is available for this code.]"));
		back();
		((SearchEditText) shell().findViewById(R.id.search_diagnostics_codelookup)).setSearchText(" p0420 ");
		click(shell().findViewById(R.id.btn_diagnostics_codelookup));
		assertTrue(texts(shell()).endsWith("[P0420][Description][Module][Engine Control Module][Info][Catalyst System Efficiency Below Threshold (Bank 1)]"));
	}
}
