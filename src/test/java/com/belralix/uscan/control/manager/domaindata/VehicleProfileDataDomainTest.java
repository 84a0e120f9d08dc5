package com.belralix.uscan.control.manager.domaindata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.LandingPageActivity;
import com.belralix.uscan.control.activity.VehicleProfileActivity;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductCategory;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleNavigationState;
import com.belralix.uscan.testing.Host;
import com.belralix.uscan.util.UScanImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The garage through DomainDataManager (the vehicle profile domain, its garage sub-domain) and the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class VehicleProfileDataDomainTest {
    private Application app;
    private VehicleProfileDataDomain domain;
    private int updates;
    private final Vehicle civic = new Vehicle(1001, "Civic", "2010", "Honda", "Civic", "1HGFA16599L000001", "1.8L", 42000);
    private final Vehicle truck = new Vehicle(1002, "Truck", "2012", "Ford", "F-150", "1FTFW1EF5CFA00002", "5.0L", 30000);

    /** The profile shows the vehicle; removing the last one (button, then dialog) leads to the landing page. */
    @Test
    public void removingTheLastVehicleLeadsBackToTheLandingPage() throws Exception {
        start(false);
        after(() -> domain.addVehicle(civic));
        // As Splash does before any other screen.
        UScanImageLoader.initializeCache(app);
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class).setup().get();
        Host.runUntil(() -> "Civic".contentEquals(((TextView) profile.findViewById(R.id.text_profile_nickname)).getText()));

        profile.findViewById(R.id.btn_profile_remove).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_remove_veh_diag).performClick();

        Host.runUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LandingPageActivity.class.getName());
        });
        assertFalse(domain.getResultState());
        assertEquals(-1, SharedPreferencesStore.getStore(app).getLastVehicleId());
    }

    /** A vehicle may use ABS once its ABS product is owned; the base features always. */
    @Test
    public void navigationPermissionsFollowWhatIsOwned() throws Exception {
        start(false);
        after(() -> domain.addVehicle(civic));
        assertFalse(after(() -> domain.addVehicle(truck)).getSelectedVehicle().getNavigationState().doesVehicleHaveThisNavigationPermission(0));

        ProductCatalog catalog = ProductManager.getManager(app).getProductCatalog();
        ProductRecord record = new ProductRecord();
        record.setProductID(catalog.getAvailableProductsForVehicle(1002, ProductCategory.CATEGORY_ABS).getSpecificProduct().getProductID());
        record.setGoogleID("N/A");
        record.setVehicleID("1002");
        catalog.addFreePurchaseProduct(record);
        VehicleProfileDataDomain.Data data = after(() -> DomainDataManager.initiateRefresh(VehicleProfileDataDomain.KEY));

        for (Vehicle v : data.getAvailableVehicles()) {
            VehicleNavigationState state = v.getNavigationState();
            assertEquals(v.getId() == truck.getId(), state.doesVehicleHaveThisNavigationPermission(0));
            assertFalse(state.doesVehicleHaveThisNavigationPermission(1));
            assertTrue(state.doesVehicleHaveThisNavigationPermission(2) && state.doesVehicleHaveThisNavigationPermission(3));
        }
    }

    /** The profile counts the common and OEM codes of the vehicle's last quick check. */
    @Test
    public void profileCountsTheCodesOfTheLastQuickCheck() throws Exception {
        start(true);
        Vehicle selected = after(() -> domain.addVehicle(civic)).getSelectedVehicle();
        SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
        ConnectionManager connection = ConnectionManager.getManager(app);
        connection.attemptDeviceConnectionAndReportStatus();
        // Once connected, the car is identified (its VIN is not the Civic's) before anything else runs.
        VehicleIdentificationManager identification = VehicleIdentificationManager.getManager(app);
        Host.runUntil(() -> identification.getActiveVehicleIDDataBlock() != null
                && connection.getConnectionActivityState().getConnectionStateCode() == 5);

        ActivityLogManager.getManager(app).startProcess("QUICKCHECK", selected, "QUICK CHECK", null);
        Host.runUntil(() -> {
            ActivityLogEntry entry = domain.getData().getSelectedVehicle().getLastLogQuickCheckLogEntry();
            return entry != null && entry.getLogEntryResultState() != ActivityLogEntry.LogEntryResultState.Scanning;
        });

        // The car's OBD ECU holds P0301 and P0420; its OEM ECUs do not answer a global quick check.
        assertEquals(2, domain.getData().getCommonCount());
        assertEquals(0, domain.getData().getOEMCount());
    }

    /** As at start-up (Splash): the identification manager, with the connection and domain managers. */
    private void start(boolean paired) throws Exception {
        app = Host.start(paired, "dongle 1234567 1 2.1");
        VehicleIdentificationManager.getManager(app);
        DomainDataManager manager = DomainDataManager.getDomainDataManager(app);
        domain = (VehicleProfileDataDomain) manager.getDataDomain(VehicleProfileDataDomain.KEY);
        manager.registerDelegate(new DomainDataManagerDelegate() {
            @Override
            public void update(KeyedDataDomain<?> dataDomain) {
                updates++;
            }

            @Override
            public String getDataDomainKey() {
                return VehicleProfileDataDomain.KEY;
            }
        });
    }

    /** Makes the call and runs the main looper until the domain's delegates hear of it. */
    private VehicleProfileDataDomain.Data after(Runnable call) throws Exception {
        int before = updates;
        call.run();
        Host.runUntil(() -> updates > before);
        return domain.getData();
    }
}
