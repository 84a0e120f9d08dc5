package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import com.android.vending.billing.util.PlayStore;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ViewPurchasesActivity;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.manager.domaindata.diagnostics.DefaultAdapter;
import com.belralix.uscan.control.manager.product.SyncPurchasesAlarmHandler;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductCategory;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.ProductsAvailable;
import com.belralix.uscan.model.SettingsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.testing.Host;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.webstub.WebServiceStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Purchases through ProductManager and its workflows, with the billing and web stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProductManagerTest {
    private WebServiceStandIn server;
    private Activity activity;
    private ProductManager manager;
    private ProductCatalog catalog;
    private final List<Boolean> attempts = new ArrayList<Boolean>();
    /** What the test bought in Play, refunded after it, even when it fails: the next test owns none of it. */
    private final List<String> bought = new ArrayList<String>();
    private int updates;

    @Before
    public void setUp() throws Exception {
        Host.start(false);
        // The web client's operation factory is kept apart from the singletons: it goes too.
        Field factory = ServiceOperationManagerBase.class.getDeclaredField("oFactory");
        factory.setAccessible(true);
        factory.set(null, null);
        server = WebServiceStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made at start, the manager sets its catalog up (Play prices, sync with the service).
        manager = ProductManager.getManager(activity);
        catalog = manager.getProductCatalog();
        manager.addDelegate(new ProductManagerDelegate() {
            @Override
            public void productsUpdated() {
                updates++;
            }

            @Override
            public void productPurchaseAttemptComplete(boolean success) {
                attempts.add(success);
            }
        });
        Host.runUntil(() -> updates > 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (String sku : bought)
            PlayStore.refund(sku);
    }

    /** A purchase the test paid for owns ABS for every vehicle (its codes unmasked) and is saved to the service. */
    @Test
    public void paidPurchaseUnlocksItsCategory() throws Exception {
        VehicleStore.getVehicleStore(activity).createVehicle(new Vehicle(42, "Car", "2010", "Honda", "Civic", "", "1.8", 1000));
        assertEquals(activity.getString(R.string.SID_MSG_ABS_CODE_MASK), absCodeAsShown());
        buyAll(ProductCategory.CATEGORY_ABS);

        assertEquals(Arrays.asList(true), attempts);
        assertTrue(catalog.doesUserOwnCategoryCompletely(ProductCategory.CATEGORY_ABS));
        assertFalse(catalog.getAvailableProductsForVehicle(42, ProductCategory.CATEGORY_ABS).areAnyProductsAvailable());
        assertEquals("CP9599-01A", server.received("purchaseProduct").get(0).get("productID").getAsString());
        assertEquals("C0035", absCodeAsShown());
    }

    /** With one vehicle's product owned, the rest of the category is offered as an upgrade. */
    @Test
    public void ownedVehicleProductTurnsTheOfferIntoAnUpgrade() throws Exception {
        buy(catalog.getAvailableProductsForVehicle(42, ProductCategory.CATEGORY_ABS).getSpecificProduct(), "42");

        ProductsAvailable forOwner = catalog.getAvailableProductsForVehicle(42, ProductCategory.CATEGORY_ABS);
        assertEquals("$9.99", forOwner.getUpgradeProduct().getCost());
        assertFalse(forOwner.areUpgradeAndSpecificProductsAvailable() || forOwner.isUpgradeExclusive());
        // The one-vehicle product is taken: another vehicle is offered only the upgrade.
        assertTrue(catalog.getAvailableProductsForVehicle(7, ProductCategory.CATEGORY_ABS).isUpgradeExclusive());
        assertEquals("2010 Honda Civic",
                catalog.getOwnedSpecificProductsInCategory(ProductCategory.CATEGORY_ABS).get(0).record.getVehicleDisplayMakeModel());
    }

    /** The free powertrain grant owns the manufacturer category, as any catalog sees it, and no other. */
    @Test
    public void powertrainGrantOwnsTheManufacturerCategoryOnly() throws Exception {
        catalog.purchasePowerTrain();

        ProductCatalog fresh = new ProductCatalog(activity);
        assertTrue(fresh.doesUserOwnCategoryCompletely(ProductCategory.CATEGORY_MANUFACTURER));
        assertFalse(fresh.doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_ABS));
        assertFalse(fresh.doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_SRS));
    }

    /** The active dongle counts as white-listed only while its serial is on the white list. */
    @Test
    public void activeDongleIsWhiteListedOnlyWhenItsSerialIsListed() throws Exception {
        SharedPreferencesStore.getStore(activity).setActiveDeviceSerialNumber("555");
        DeviceStore.getDeviceStore(activity).replaceWhiteList(new String[] {"111"});
        assertFalse(catalog.isCurrentActiveDeviceWhiteListed());

        DeviceStore.getDeviceStore(activity).replaceWhiteList(new String[] {"111", "555"});
        assertTrue(catalog.isCurrentActiveDeviceWhiteListed());
    }

    /** The sync alarm finds a refund in Play, drops the product and reports it with a negative price. */
    @Test
    public void refundedProductIsRemovedBySyncAlarm() throws Exception {
        ProductDescription all = buyAll(ProductCategory.CATEGORY_SRS);
        PlayStore.refund(all.getGoogleID());

        SyncPurchasesAlarmHandler.scheduleSyncPurchasesAlarm(activity);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Host.runUntil(() -> !catalog.doesUserOwnAnyOfCategory(ProductCategory.CATEGORY_SRS));

        Host.runUntil(() -> server.received("purchaseProduct").size() == 2);
        assertEquals("-14.99", server.received("purchaseProduct").get(1).get("price").getAsString());
    }

    /** The purchases screen's sync reports each purchase the service lacks (one bought offline, the powertrain grant). */
    @Test
    public void syncReportsEveryPurchaseTheServiceLacks() throws Exception {
        server.stop();
        buyAll(ProductCategory.CATEGORY_ABS);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        catalog.purchasePowerTrain();
        server = WebServiceStandIn.start();

        UScanImageLoader.initializeCache(activity);
        ViewPurchasesActivity screen = Robolectric.buildActivity(ViewPurchasesActivity.class).setup().get();
        screen.onSyncPurchasesClicked(null);
        Host.runUntil(() -> updates > 2);

        List<String> reported = new ArrayList<String>();
        for (com.google.gson.JsonObject purchase : server.received("purchaseProduct")) {
            reported.add(purchase.get("productID").getAsString());
        }
        assertTrue(reported.containsAll(Arrays.asList("CP9599-01A", "CP9599-03")));
        assertTrue(catalog.getUnreportedProducts().isEmpty());
        ListView rows = (ListView) screen.findViewById(R.id.activity_view_purchases_list);
        assertEquals(activity.getString(R.string.SID_MSG_PRODUCT_INSTALLED_ALL_VEHICLES),
                ((SettingsItem) rows.getAdapter().getItem(1)).getDisplayString());
    }

    /** An ABS code as the diagnostics get it for the garage's vehicle, its permissions set by the profile domain. */
    private String absCodeAsShown() {
        VehicleProfileDataDomain profile = new VehicleProfileDataDomain();
        profile.doInBackground(activity);
        DiagnosticsItem code = new DiagnosticsItem("C0035", "Wheel speed sensor", DesiredDestination.SingleCode);
        code.setLicenseCategory(LeoDTCLicenseCategory.ABS.toString());
        new DefaultAdapter().setDataPermissionLevels(activity.getResources(), new DiagnosticsItemDataDomain.Data(profile, code, null), code);
        return code.getName();
    }

    private ProductDescription buyAll(int category) throws Exception {
        return buy(catalog.getAvailableProductsForVehicle(42, category).getAllProduct(), "ALL");
    }

    /** Pays for the product in Play, buys it for the vehicle id (or "ALL") and waits for the end. */
    private ProductDescription buy(ProductDescription product, String vehicle) throws Exception {
        PlayStore.pay(product.getGoogleID());
        bought.add(product.getGoogleID());
        manager.requestPurchaseProduct(activity, product, vehicle, "2010 Honda Civic", 3);
        Host.runUntil(() -> !attempts.isEmpty());
        return product;
    }
}
