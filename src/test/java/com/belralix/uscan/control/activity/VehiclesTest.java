package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.WizardSingleTextListAdapter.SimpleLeoValue;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogEntry.LogEntryResultState;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.VehicleSelectionQueryDetails;
import com.belralix.uscan.testing.Host;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The garage's vehicles: added through the vehicle wizard, edited, and the connected
 * car (stubs/vci/vehicle.txt, VIN 1HGCM82633A004352) identified, forgotten and upgraded;
 * each from the app's launcher as a user would go.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
	private static final String VIN = "1HGCM82633A004352";
	private Application app;
	/** The activities started, the one on screen first. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	/**
	 * The vehicles in the garage (the first one selected), the EULA accepted, the app started from
	 * its launcher; when connected, it last used the paired dongle stand-in. Returns the first
	 * screen after the splash.
	 */
	private Activity start(boolean connected, Vehicle... vehicles) throws Exception {
		app = Host.start(connected);
		SharedPreferencesStore preferences = SharedPreferencesStore.getStore(app);
		preferences.setEulaAccepted(true);
		if (connected)
			preferences.setLastDeviceAddress(Host.DONGLE_ADDRESS);
		for (Vehicle vehicle : vehicles)
			VehicleStore.getVehicleStore(app).createVehicle(vehicle);
		if (vehicles.length > 0)
			preferences.setLastVehicleId(vehicles[0].getId());
		screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
		Activity first = open(null);
		// the connection attempt that the first screen starts has ended
		Host.runUntil(() -> ConnectionManager.getManager(app).getConnectionActivityState().getConnectionStateCode() != 6);
		return first;
	}

	/** Shows the next activity the app starts (of this class unless null); the one it covers pauses. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Class<T> type) throws Exception {
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (type != null)
			assertEquals(type.getName(), intent.getComponent().getClassName());
		screens.peek().pause();
		screens.push(Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		return (T) screens.peek().get();
	}

	/** The next activity the app starts is of this class. */
	private void starts(Class<? extends Activity> type) throws Exception {
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The activity on screen finishes; its result goes back to the one it uncovers. */
	private void close() throws Exception {
		Activity finished = screens.peek().get();
		Host.runUntil(finished::isFinishing);
		screens.pop().pause().stop().destroy();
		shadowOf(screens.peek().get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		screens.peek().resume();
	}

	/** Takes one of the ways to add a vehicle that the add-vehicle dialog offers. */
	private VehicleWizardActivity add(Activity screen, int way) throws Exception {
		answer(screen, way);
		return open(VehicleWizardActivity.class);
	}

	/** The view of this id in a dialog that shows on this screen, null while none shows it. */
	private static View dialog(Activity screen, int id) {
		List<Fragment> fragments = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
		for (int i = 0; fragments != null && i < fragments.size(); i++) {
			Dialog dialog = fragments.get(i) instanceof DialogFragment ? ((DialogFragment) fragments.get(i)).getDialog() : null;
			if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null)
				return dialog.findViewById(id);
		}
		return null;
	}

	/** Taps this button of a dialog once one shows it. */
	private static void answer(Activity screen, int button) throws Exception {
		Host.runUntil(() -> dialog(screen, button) != null);
		dialog(screen, button).performClick();
	}

	/** The row of this value on the wizard page shown, -1 if it lists none. */
	private static int row(VehicleWizardActivity wizard, String value) {
		ListView list = (ListView) wizard.findViewById(R.id.list_wizard);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && list.isEnabled() && list.isShown() && i < rows.getCount(); i++)
			if (((SimpleLeoValue) rows.getItem(i)).getValue().equals(value))
				return i;
		return -1;
	}

	/** Taps the row of this value once the wizard page lists it. */
	private static void pick(VehicleWizardActivity wizard, String value) throws Exception {
		Host.runUntil(() -> row(wizard, value) >= 0);
		shadowOf((ListView) wizard.findViewById(R.id.list_wizard)).performItemClick(row(wizard, value));
	}

	/** Taps the button once the wizard page shows it. */
	private static void tap(Activity screen, int button) throws Exception {
		Host.runUntil(() -> screen.findViewById(button) != null && screen.findViewById(button).isShown());
		screen.findViewById(button).performClick();
	}

	private static String attributes(Vehicle vehicle) {
		StringBuilder text = new StringBuilder();
		for (VehicleAttribute attribute : vehicle.getAttributes())
			text.append(attribute.getTitle()).append('=').append(attribute.getValue()).append(';');
		return text.toString();
	}

	private Vehicle stored() {
		return VehicleStore.getVehicleStore(app).getAllVehicles().get(0);
	}

	/** The connected car as the vehicle wizard keeps it: picked by its VIN in LEO's vehicle selection, with its LEO profile. */
	private static Vehicle accord() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VehicleSelectionQuery query = LeoInterface.getLeoInterface(app).newQuery(new VehicleSelectionQueryDetails(app.getResources()));
		query.currentStep().selIndex = 2;
		query.nextStep();
		query.setStepSelection("VIN", 0, VIN, -1);
		query.nextStep();
		query.currentStep().selIndex = 1;
		query.currentStep().selValue = "3.0L V6";
		query.nextStep();
		Vehicle car = new Vehicle(query.getPermanentVehicleId(), "Accord", "2003", "Honda", "Accord", VIN, "3.0L V6", 41000);
		VehicleProfile profile = new VehicleProfile();
		profile.load();
		car.getProfile().set(profile.get());
		return car;
	}

	/**
	 * The connected car is identified and upgraded: its first quick check ran and nothing runs
	 * on the dongle any more.
	 */
	private void settled() throws Exception {
		Host.runUntil(() -> {
			for (ActivityLogEntry entry : ActivityLogStore.getActivityLogStore(app).getAllEntries())
				if (entry.getProcess().getId().equals("QUICKCHECK") && entry.getLogEntryResultState() != LogEntryResultState.Scanning)
					return ActivityLogManager.getManager(app).getProcess() == null;
			return false;
		});
	}

	/** The text of this view of the screen, or of a dialog on it. */
	private static String text(Activity screen, int id) {
		View view = screen.findViewById(id) != null ? screen.findViewById(id) : dialog(screen, id);
		return ((TextView) view).getText().toString();
	}

	/** Nothing runs on the dongle. */
	private void idle() throws Exception {
		Host.runUntil(() -> ConnectionManager.getManager(app).getConnectionActivityState().getConnectionStateCode() == 5);
	}

	/** Adding the connected vehicle needs a dongle; without one the user is sent to the dongles. */
	@Test
	public void addingTheConnectedVehicleWithoutADongleLeadsToTheDongles() throws Exception {
		LandingPageActivity landing = (LandingPageActivity) start(false);
		landing.onAddVehicleClick(null);
		answer(landing, R.id.btn_add_via_autoid);
		Host.runUntil(() -> dialog(landing, R.id.fragment_double_button_dialog_message) != null);

		assertEquals(landing.getString(R.string.SID_MSG_VCI_UNAVAILABLE), text(landing, R.id.fragment_double_button_dialog_message));
		answer(landing, R.id.fragment_double_button_dialog_button2);
		starts(DeviceListActivity.class);
	}

	/** The VIN read from the connected car; the wizard asks only for what the VIN leaves open. */
	@Test
	public void addsTheConnectedVehicleByTheVinItReads() throws Exception {
		LandingPageActivity landing = (LandingPageActivity) start(true);
		landing.onAddVehicleClick(null);
		VehicleWizardActivity wizard = add(landing, R.id.btn_add_via_autoid);
		pick(wizard, "3.0L V6");
		tap(wizard, R.id.btn_wizard_finished);
		close();
		starts(VehicleProfileActivity.class);

		assertEquals(VIN, stored().getDataBlock().getVIN());
		assertEquals("Selection Method=Auto;VIN=" + VIN + ";Year=2003;Make=Honda;Model=Accord;Engine=3.0L V6;", attributes(stored()));
	}

	/** Year, Make, Model, Engine and the Additional choice picked page by page; a page gone back to is picked again. */
	@Test
	public void addsAVehicleByYearMakeModelEngineAndMore() throws Exception {
		LandingPageActivity landing = (LandingPageActivity) start(false);
		landing.onAddVehicleClick(null);
		VehicleWizardActivity wizard = add(landing, R.id.btn_add_via_manual);
		pick(wizard, "2010");
		pick(wizard, "Ford");
		Host.runUntil(() -> row(wizard, "F-150") >= 0);
		wizard.onBackPressed();
		pick(wizard, "Toyota");
		pick(wizard, "Camry");
		pick(wizard, "2.4L L4");
		pick(wizard, "5-Speed Automatic");
		tap(wizard, R.id.btn_wizard_finished);
		close();
		starts(VehicleProfileActivity.class);

		assertEquals("Camry 2.4L L4", stored().getNickName());
		assertEquals("Selection Method=Manual;Year=2010;Make=Toyota;Model=Camry;Engine=2.4L L4;Transmission=5-Speed Automatic;",
				attributes(stored()));
	}

	/** A typed VIN must pass the VIN check; one the vehicle database does not know gives a vehicle of its model year. */
	@Test
	public void aTypedVinIsCheckedAndAnUnknownOneGivesAVehicleOfItsYear() throws Exception {
		LandingPageActivity landing = (LandingPageActivity) start(false);
		landing.onAddVehicleClick(null);
		VehicleWizardActivity wizard = add(landing, R.id.btn_add_via_vin);
		EditText vin = (EditText) wizard.findViewById(R.id.edit_wizard_vin_add);
		vin.setText("1HGCM82633A004353");
		assertFalse(wizard.findViewById(R.id.btn_wizard_add_vin).isEnabled());
		vin.setText("WBA3A5C57CF256651");
		tap(wizard, R.id.btn_wizard_add_vin);
		tap(wizard, R.id.btn_wizard_finished);
		close();
		starts(VehicleProfileActivity.class);

		assertEquals("Selection Method=VIN;VIN=WBA3A5C57CF256651;Year=2012;Make=OBDII / EOBD Vehicle;", attributes(stored()));
	}

	/** A VIN that a vehicle of the garage has already is refused. */
	@Test
	public void aVinAlreadyInTheGarageIsRefused() throws Exception {
		VehicleProfileActivity profile = (VehicleProfileActivity) start(false, accord());
		profile.findViewById(R.id.vehicle_profile_button_garage).performClick();
		tap(profile, R.id.garage_button_add_vehicle);
		VehicleWizardActivity wizard = add(profile, R.id.btn_add_via_vin);
		((EditText) wizard.findViewById(R.id.edit_wizard_vin_add)).setText(VIN);
		tap(wizard, R.id.btn_wizard_add_vin);

		assertEquals(wizard.getString(R.string.SID_MSG_VIN_ALREADY_EXISTS), ShadowToast.getTextOfLatestToast());
		assertTrue(wizard.findViewById(R.id.edit_wizard_vin_add).isShown());
		assertEquals(1, VehicleStore.getVehicleStore(app).getAllVehicles().size());
	}

	/** The profile's edit page changes the nickname, VIN and odometer of the vehicle. */
	@Test
	public void editsTheNicknameVinAndOdometer() throws Exception {
		VehicleProfileActivity profile = (VehicleProfileActivity) start(false, accord());
		profile.findViewById(R.id.tab_content_shell_header).performClick();
		tap(profile, R.id.btn_profile_edit);
		VehicleWizardActivity wizard = open(VehicleWizardActivity.class);
		Host.runUntil(() -> wizard.findViewById(R.id.edit_wizard_nickname) != null && wizard.findViewById(R.id.edit_wizard_nickname).isShown());
		((EditText) wizard.findViewById(R.id.edit_wizard_nickname)).setText("Work");
		((EditText) wizard.findViewById(R.id.edit_wizard_vin)).setText("1FALP52U9TA303269");
		((EditText) wizard.findViewById(R.id.edit_wizard_odometer)).setText("52000");
		tap(wizard, R.id.btn_wizard_done);
		close();

		Host.runUntil(() -> text(profile, R.id.text_profile_nickname).equals("Work"));
		assertEquals("1FALP52U9TA303269", stored().getDataBlock().getVIN());
		assertEquals(52000, stored().getMileage());
		assertTrue(stored().getRecalculateServicePlan());
	}

	/** The connected car matches two garage vehicles without a VIN; the one picked gets its VIN and is offered for selection. */
	@Test
	public void anAmbiguousCarIsPickedAmongItsCandidates() throws Exception {
		Vehicle spare = new Vehicle(0, "Spare", "2003", "Honda", "Accord", "", "2.4L L4", 9000);
		VehicleProfileActivity profile = (VehicleProfileActivity) start(true, new Vehicle(0, "Daily", "2003", "Honda", "Accord", "", "3.0L V6", 41000), spare);
		SelectVehicleActivity select = open(SelectVehicleActivity.class);
		ListView candidates = (ListView) select.findViewById(R.id.select_vehicle_list);
		assertEquals(2, candidates.getAdapter().getCount());
		shadowOf(candidates).performItemClick(1);
		close();
		answer(profile, R.id.fragment_double_button_dialog_button2);

		Host.runUntil(() -> text(profile, R.id.text_profile_nickname).equals("Spare"));
		assertEquals(VIN, VehicleStore.getVehicleStore(app).getVehicleById(spare.getId()).getDataBlock().getVIN());
	}

	/** A connected car that no garage vehicle matches is offered for adding by its VIN. */
	@Test
	public void anUnknownCarIsOfferedForAdding() throws Exception {
		VehicleProfileActivity profile = (VehicleProfileActivity) start(true, new Vehicle(0, "Focus", "1996", "Ford", "Focus", "1FALP52U9TA303269", "2.0L L4", 9000));
		Host.runUntil(() -> dialog(profile, R.id.fragment_double_button_dialog_message) != null);
		assertEquals(profile.getString(R.string.SID_MSG_DETECTED_NEW_VEHICLE), text(profile, R.id.fragment_double_button_dialog_message));
		answer(profile, R.id.fragment_double_button_dialog_button2);

		assertEquals(VIN, open(VehicleWizardActivity.class).getIntent().getStringExtra(VehicleWizardActivity.EXTRA_VIN));
	}

	/** The connected car's settings forget it and identify it again. */
	@Test
	public void theConnectedCarIsForgottenAndIdentifiedAgain() throws Exception {
		VehicleProfileActivity profile = (VehicleProfileActivity) start(true, accord());
		settled();
		profile.findViewById(R.id.vehicle_profile_button_settings).performClick();
		Host.runUntil(() -> profile.findViewById(R.id.settings_list) != null && profile.findViewById(R.id.settings_list).isShown());
		ListView settings = (ListView) profile.findViewById(R.id.settings_list);
		shadowOf(settings).performItemClick(1);
		ConnectedVehicleSettingsActivity connected = open(ConnectedVehicleSettingsActivity.class);
		assertEquals("Accord", text(connected, R.id.connected_vehicle_settings_name_value));

		connected.onForgetVehicleClicked(null);
		assertEquals(connected.getString(R.string.SID_MSG_UNKNOWN), text(connected, R.id.connected_vehicle_settings_name_value));
		idle();
		connected.onIdentifyVehicleClicked(null);
		Host.runUntil(() -> text(connected, R.id.connected_vehicle_settings_name_value).equals("Accord"));
		idle();
	}

	/** The identified car, new to the app, has its modules discovered and kept with the vehicle. */
	@Test
	public void theIdentifiedCarsModulesAreDiscovered() throws Exception {
		start(true, accord());
		settled();

		StringBuilder modules = new StringBuilder();
		for (VehicleModuleXRef module : VehicleStore.getVehicleStore(app).getVehicleModules(stored()))
			modules.append(module.getModule().getId()).append(' ');
		assertEquals("GLOBAL ENGINE TRANSMISSION ABS SRS0 ", modules.toString());
		ActivityLogEntry upgrade = ActivityLogStore.getActivityLogStore(app).getAllEntries().get(0);
		assertEquals("DISCOVERMODULES " + LogEntryResultState.Complete, upgrade.getProcess().getId() + " " + upgrade.getLogEntryResultState());
	}
}
