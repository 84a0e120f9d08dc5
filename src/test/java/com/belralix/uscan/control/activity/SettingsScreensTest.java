package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.mileage.ServiceAlarmReceiver;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.UScanUserStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.SettingsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.testing.Host;
import com.belralix.uscan.view.SlidingCoverStackLayout;
import com.belralix.webstub.WebServiceStandIn;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens the settings list of the vehicle profile opens, the service tab the MOTOR licence
 * gates and the daily service alarm, from the launcher with a 2003 Accord in the garage.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Set by start, or directly by the tests that build their own host without start.
	 */
	private Application app;
	private WebServiceStandIn server;
	/**
	 * Set only in start; the boot and notification tests, which skip start, leave it null.
	 */
	private SharedPreferencesStore preferences;
	/**
	 * Replaced on each launch, so after a relaunch it points to the new profile instance.
	 */
	private VehicleProfileActivity profile;
	/**
	 * Read from the vehicle after createVehicle and used for every later store lookup.
	 */
	private int vehicleId;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	/** Stores the Accord (1000 miles a month) as the last vehicle, then starts from the launcher. */
	private void start(boolean connected) throws Exception {
		// connected reaches Host.start and also decides whether a last device address is stored.
		app = Host.start(connected);
		preferences = SharedPreferencesStore.getStore(app);
		if (connected)
			preferences.setLastDeviceAddress(Host.DONGLE_ADDRESS);
		// The LEO stand-in's permanent id of a 2003 Accord 2.4L, which motor.db has a schedule for.
		Vehicle accord = new Vehicle(120030, "Accord", "2003", "HONDA", "ACCORD", "1HGCM82633A004352", "2.4L L4", 41000);
		accord.setAverageMiles(1000);
		// Unit code 1 goes with the 1000; the boot test pairs 700 with unit code 0 instead.
		accord.setAverageMilesUnit(1);
		VehicleStore.getVehicleStore(app).createVehicle(accord);
		vehicleId = accord.getId();
		preferences.setEulaAccepted(true);
		// With this id stored, launch expects the splash to start the vehicle profile.
		preferences.setLastVehicleId(vehicleId);
		launch();
	}

	private void launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The profile is built from the splash's own started intent, so whatever extras the splash
		// put on it reach the profile.
		profile = Robolectric.buildActivity(VehicleProfileActivity.class, next(VehicleProfileActivity.class)).setup().get();
		// An empty nickname means the vehicle is not shown yet, so the test waits until it has
		// text.
		Host.runUntil(() -> text(profile, R.id.text_profile_nickname).length() > 0);
	}

	/** The next activity the app starts, which must be of this class. */
	private Intent next(Class<? extends Activity> type) throws Exception {
		// Peeks first, because getNextStartedActivity removes the intent it returns.
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Compares class names, so a different next activity fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Slides to the settings list, taps the row that opens the activity and starts it. */
	private <T extends Activity> ActivityController<T> openSetting(Class<T> type) throws Exception {
		profile.findViewById(R.id.vehicle_profile_button_settings).performClick();
		SlidingCoverStackLayout stack = (SlidingCoverStackLayout) profile.findViewById(R.id.activity_vehicle_profile_stack_layout);
		// Waits until the card the stack has selected contains the settings list, since the slide
		// does not finish at once.
		Host.runUntil(() -> stack.getChildAt(stack.getSelectedChildIndex()).findViewById(R.id.settings_list) != null);
		ListView list = (ListView) profile.findViewById(R.id.settings_list);
		int row = 0;
		// Rows are matched by their activity string, which has to equal the class's full name.
		while (!((SettingsItem) list.getItemAtPosition(row)).getActivityString().equals(type.getName()))
			row++;
		shadowOf(list).performItemClick(row);
		// Built from the started intent so the opened screen gets the extras the row put on it.
		return Robolectric.buildActivity(type, next(type)).setup();
	}

	/**
	 * The view with this id has to be a TextView, or the cast fails.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Metric chosen and left with Done is what the app reads; the screen shows it again. */
	@Test
	public void unitsChosenInPreferencesAreKept() throws Exception {
		start(false);
		ActivityController<UserPreferencesActivity> controller = openSetting(UserPreferencesActivity.class);
		UserPreferencesActivity preferencesScreen = controller.get();
		// English is checked before any change, on a freshly started host.
		assertTrue(((RadioButton) preferencesScreen.findViewById(R.id.radio_user_preferences_english)).isChecked());

		preferencesScreen.findViewById(R.id.radio_user_preferences_metric).performClick();
		preferencesScreen.findViewById(R.id.button_user_preferences_done).performClick();
		// Done finishes the screen, which is then taken through its lifecycle to destroy.
		assertTrue(preferencesScreen.isFinishing());
		controller.pause().stop().destroy();

		// The choice is read back from the preferences store, not from the screen.
		assertEquals(LeoConversionUnits.METRIC, preferences.getSystemOfUnits());
		// Reopening the screen from the settings list shows metric checked again.
		assertTrue(((RadioButton) openSetting(UserPreferencesActivity.class).get().findViewById(R.id.radio_user_preferences_metric)).isChecked());
	}

	/** A form without a name, or before any purchase, is refused; then it is sent and kept. */
	@Test
	public void registrationNeedsANameAndAPurchase() throws Exception {
		start(false);
		// Started after start, only for this test, and stopped by tearDown.
		server = WebServiceStandIn.start();
		RegisterUserActivity register = openSetting(RegisterUserActivity.class).get();
		// Waits for the status text the screen fills in before any tap.
		Host.runUntil(() -> !text(register, R.id.text_register_user_status).isEmpty());
		View done = register.findViewById(R.id.button_register_user_done);

		done.performClick();
		// Tapping with an empty name only shows a toast.
		assertEquals(app.getString(R.string.SID_MSG_NAME_IS_REQUIRED), ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.edit_register_user_name)).setText("Pat Driver");
		((EditText) register.findViewById(R.id.edit_register_user_email)).setText("pat@example.com");
		done.performClick();
		assertEquals(app.getString(R.string.SID_MSG_CANNOT_REGISTER_WITHOUT_PURCHASE), ShadowToast.getTextOfLatestToast());
		// With a name but no product user id, registerUser is never called.
		assertFalse(server.calls().contains("registerUser"));

		// What a purchase stores.
		preferences.setProductUserId("user7");
		// With a product user id stored, the same tap sends the form.
		done.performClick();
		Host.runUntil(() -> text(register, R.id.text_register_user_status).equals(app.getString(R.string.SID_HEADER_USER_IS_REGISTERED)));
		// The body of the first registerUser call carries the typed name, the email and the
		// product user id.
		JsonObject sent = server.received("registerUser").get(0);
		assertEquals("Pat Driver", sent.get("name").getAsString());
		assertEquals("pat@example.com", sent.get("email").getAsString());
		assertEquals("user7", sent.get("userID").getAsString());
		// The user store records the registration as well as the screen's status.
		assertTrue(UScanUserStore.getUserStore(app).getUser().getIsRegistered());
	}

	/** About and Contact show their texts; the privacy policy is loaded into its web view. */
	@Test
	public void aboutContactAndPrivacyPolicyShowTheirTexts() throws Exception {
		start(false);
		AboutActivity about = openSetting(AboutActivity.class).get();
		// About and Contact are checked against their string resources, through the shared title
		// and content views.
		assertEquals(app.getString(R.string.SID_TITLE_ABOUT), text(about, R.id.text_merge_settings_longtext_scroll_with_links_title));
		assertEquals(app.getString(R.string.SID_MSG_ABOUT), text(about, R.id.text_merge_settings_longtext_scroll_with_links_content));
		ContactActivity contact = openSetting(ContactActivity.class).get();
		assertEquals(app.getString(R.string.SID_MSG_CONTACT), text(contact, R.id.text_merge_settings_longtext_scroll_with_links_content));

		PrivacyPolicyActivity privacy = openSetting(PrivacyPolicyActivity.class).get();
		WebView page = (WebView) privacy.findViewById(R.id.html_merge_settings_content);
		// Waits until the web view has been given data, since loading is not immediate.
		Host.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Privacy Policy</h3>"));
	}

	/** Declining the MOTOR licence asks once more, then stores the refusal. */
	@Test
	public void declinedMotorLicenceIsConfirmedAndStored() throws Exception {
		start(false);
		// Accepted first, so that the test can show the refusal switching it off.
		preferences.setMotorAccepted(true);
		LicenseAgreementMotorActivity licence = openSetting(LicenseAgreementMotorActivity.class).get();

		licence.findViewById(R.id.btn_MOTOR_reject).performClick();
		Host.runUntil(() -> licence.getSupportFragmentManager().findFragmentByTag("MotorDialogEULA") != null);
		View dialog = ((DialogFragment) licence.getSupportFragmentManager().findFragmentByTag("MotorDialogEULA")).getView();
		// Still accepted while the confirmation shows; only the confirming button writes the
		// refusal.
		assertTrue(preferences.getMotorAccepted());
		// The first custom button confirms the refusal, after which the app starts the landing
		// page.
		dialog.findViewById(R.id.fragment_double_button_dialog_custom_button1).performClick();

		next(LandingPageActivity.class);
		assertFalse(preferences.getMotorAccepted());
	}

	/**
	 * Without the MOTOR licence the service tab shows only its notice; once it is accepted
	 * in settings, a service recorded 6000 miles on resets the plan from motor.db's schedule.
	 */
	@Test
	public void acceptedMotorLicenceLetsAServiceBeRecorded() throws Exception {
		start(false);
		// A dongle was connected in an earlier run.
		preferences.setDongleConnected(true);
		profile.findViewById(R.id.vehicle_profile_tab_radio_button_service).performClick();
		Host.runUntil(() -> profile.findViewById(R.id.service_eula_not_agreed) != null);
		// Without the licence, the notice is visible and the header info button is gone.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.service_eula_not_agreed).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.btn_diagnostics_header_info).getVisibility());

		// Accepting in settings also sends the app to the landing page.
		openSetting(LicenseAgreementMotorActivity.class).get().findViewById(R.id.btn_MOTOR_accept).performClick();
		next(LandingPageActivity.class);
		assertTrue(preferences.getMotorAccepted());

		// The profile is relaunched so that its service tab reads the new acceptance.
		launch();
		profile.findViewById(R.id.vehicle_profile_tab_radio_button_service).performClick();
		Host.runUntil(() -> profile.findViewById(R.id.service_list) != null && ((ListView) profile.findViewById(R.id.service_list)).getAdapter() != null);
		assertEquals(View.GONE, profile.findViewById(R.id.service_eula_not_agreed).getVisibility());
		// The header info button opens the edit form whose fields are filled next.
		profile.findViewById(R.id.btn_diagnostics_header_info).performClick();
		((EditText) profile.findViewById(R.id.service_edit_title_edit)).setText("Wiper blades");
		((EditText) profile.findViewById(R.id.service_edit_mileage)).setText("47000");
		profile.findViewById(R.id.service_edit_save).performClick();
		// The confirmation dialog has an empty tag; its second button is then clicked.
		Host.runUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("") != null);
		((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("")).getView()
				.findViewById(R.id.fragment_double_button_dialog_button2).performClick();

		// Waits until saving at 47000 raises the stored mileage from 41000.
		Host.runUntil(() -> VehicleStore.getVehicleStore(app).getVehicleById(vehicleId).getMileage() == 47000);
		Vehicle accord = VehicleStore.getVehicleStore(app).getVehicleById(vehicleId);
		assertEquals("Wiper blades", accord.getServiceRecords().iterator().next().getRecordDescription());
		List<String> plan = new ArrayList<String>();
		for (ServicePlanEntry entry : accord.getServicePlan())
			plan.add(entry.getDescription() + " " + entry.getMileage());
		// The oil filter goes with the oil change; each service three times from the new mileage.
		assertEquals(9, plan.size());
		// Only three of the nine entries are checked, by description and mileage; their order is
		// not checked.
		assertTrue(plan.containsAll(Arrays.asList("Change Engine Oil 50000", "Rotate Tires 52500", "Replace Engine Air Filter 60000")));
		((RadioGroup) profile.findViewById(R.id.service_type)).getChildAt(1).performClick();
		// Switching to the second option of the service type group leaves a single row in the
		// list.
		Host.runUntil(() -> ((ListView) profile.findViewById(R.id.service_list)).getAdapter().getCount() == 1);
	}

	/** The VCI list shows the paired dongle; its settings show what it reported, and a new name is kept. */
	@Test
	public void dongleFromTheDeviceListIsRenamed() throws Exception {
		start(true);
		ListView devices = (ListView) openSetting(DeviceListActivity.class).get().findViewById(R.id.device_list_uscan_list);
		// Only the one paired dongle is listed.
		assertEquals(1, devices.getCount());
		shadowOf(devices).performItemClick(0);
		DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class, next(DeviceSettingsActivity.class)).setup().get();
		// The dongle's reported serial number, brand and firmware are compared as the screen
		// formats them.
		assertEquals(Arrays.asList("Serial number: 123456755", "Brand: 1", "Firmware: 2.1"), Arrays.asList(text(settings, R.id.device_settings_serial),
				text(settings, R.id.device_settings_brand), text(settings, R.id.device_settings_firmware)));

		settings.findViewById(R.id.device_settings_set_name).performClick();
		// The name dialog is found by its tag once it has been added.
		Host.runUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("NAME_DEVICE_DIALOG_TAG") != null);
		View dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("NAME_DEVICE_DIALOG_TAG")).getView();
		((EditText) dialog.findViewById(R.id.fragment_name_device_dialog_input)).setText("Garage dongle");
		dialog.findViewById(R.id.fragment_name_device_dialog_ok_button).performClick();
		assertEquals("Garage dongle", text(settings, R.id.device_settings_name));
		// The new name is written to the device store, keyed by the dongle's address, as well as
		// shown.
		assertEquals("Garage dongle", DeviceStore.getDeviceStore(app).getDeviceByAddress(Host.DONGLE_ADDRESS).description);
	}

	/** The start sets a daily alarm at 16:00; when it goes off, the odometer gains a day's miles. */
	@Test
	public void dailyServiceAlarmAdvancesTheOdometer() throws Exception {
		start(false);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The launch in start has already scheduled this alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// 16 is checked in the default zone's hours, and the time has to lie ahead of now.
		assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
		// The alarm's pending intent targets the service alarm receiver.
		assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Robolectric fires no alarms by itself, so the test fires this one and waits for 41000 +
		// 32 = 41032.
		shadowOf(alarms).fireAlarm(alarm);
		// 1000 miles a month is 32.85 a day, counted as 32.
		Host.runUntil(() -> VehicleStore.getVehicleStore(app).getVehicleById(vehicleId).getMileage() == 41032);
	}

	/** After a reboot, the boot broadcast sets the alarm again, and it runs in a process the user did not start. */
	@Test
	public void bootSetsTheServiceAlarmAgain() throws Exception {
		// No launcher run and no licence: only the boot broadcast schedules the alarm here.
		app = Host.start(false);
		Vehicle accord = new Vehicle(120030, "Accord", "2003", "HONDA", "ACCORD", "1HGCM82633A004352", "2.4L L4", 41000);
		accord.setAverageMiles(700);
		accord.setAverageMilesUnit(0);
		VehicleStore.getVehicleStore(app).createVehicle(accord);

		// Sent to the app's own package so that its boot receiver gets it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		// Waits for an alarm to be scheduled before firing it.
		Host.runUntil(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// One firing at 700 with unit 0 takes 41000 to 41100, a gain of 100.
		Host.runUntil(() -> VehicleStore.getVehicleStore(app).getVehicleById(accord.getId()).getMileage() == 41100);
	}

	/** The "uScan running" notification of a connection opens the trampoline, which closes itself. */
	@Test
	public void connectionNotificationOpensTheTrampoline() throws Exception {
		app = Host.start(true);
		SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
		SharedPreferencesStore.getStore(app).setEulaAccepted(true);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash with a stored dongle address leads to a connection notification.
		Host.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification running = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's content text is the connecting message.
		assertEquals(app.getString(R.string.SID_MSG_NOTIFICATION_CONNECTING), shadowOf(running).getContentText().toString());

		Intent tapped = shadowOf(running.contentIntent).getSavedIntent();
		// The activity is built from the intent behind the notification's tap and has to finish at
		// once.
		Activity trampoline = Robolectric.buildActivity(NotificationLaunchActivity.class, tapped).setup().get();
		assertTrue(trampoline.isFinishing());
	}
}
