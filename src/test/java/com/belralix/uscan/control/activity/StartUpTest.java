package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.testing.Host;
import com.belralix.webstub.WebServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start routes through the licence, which must be accepted first. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private WebServiceStandIn web;
	private Application app;

	@Before
	public void setUp() throws Exception {
		web = WebServiceStandIn.start();
		app = Host.start(true);
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		web.stop();
	}

	@Test
	public void acceptingTheLicenceOpensTheLandingPageAndIsRemembered() throws Exception {
		Host.launch();
		assertTrue(Host.next() instanceof LicenseAgreementActivity);
		Host.tap("Accept");
		assertTrue(Host.next() instanceof LandingPageActivity);

		// Starting the host again and launching a second time checks that the acceptance is kept:
		// the licence screen is skipped.
		Host.start(true);
		Host.launch();
		assertTrue(Host.next() instanceof LandingPageActivity);
	}

	@Test
	public void decliningTheLicenceLeavesTheApp() throws Exception {
		Host.launch();
		Host.next();
		Host.tap("Decline");
		// The test takes a null from Host.back as the app having been left.
		assertNull(Host.back());

		Host.start(true);
		Host.launch();
		// A declined licence is not remembered, so the next start shows it again.
		assertTrue(Host.next() instanceof LicenseAgreementActivity);
	}

	@Test
	public void aStoredVehicleOpensItsProfile() throws Exception {
		Vehicle van = new Vehicle(7, "Van", "2009", "ACURA", "MDX", "2HNYD28269H500000", "3.7L", 30000);
		VehicleStore.getVehicleStore(app).createVehicle(van);
		SharedPreferencesStore preferences = SharedPreferencesStore.getStore(app);
		preferences.setEulaAccepted(true);
		// With the licence accepted and this id stored, the start is expected to skip the landing
		// page and open this vehicle's profile.
		preferences.setLastVehicleId(van.getId());

		Host.launch();
		assertTrue(Host.next() instanceof VehicleProfileActivity);
		Host.runUntil(() -> Host.texts().contains("Van"));
	}
}
