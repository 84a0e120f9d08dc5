package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult.ResultState;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.PEDLogEntry;
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;
import com.belralix.uscan.control.webclient.entity.Transaction;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.entity.VCILogEntry;
import com.belralix.uscan.control.webclient.entity.VCISerialNumber;
import com.belralix.uscan.control.webclient.serviceoperation.GetAllPurchasedProductsOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetNewSerialNumberOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetWhiteListedVcisOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogPEDOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogVCIOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LookupUserOperation;
import com.belralix.uscan.control.webclient.serviceoperation.PurchaseProductOperation;
import com.belralix.uscan.control.webclient.serviceoperation.RegisterUserOperation;
import com.belralix.uscan.control.webclient.serviceoperation.UploadBlackBoxOperation;
import com.belralix.uscan.model.WhiteListSerialNumber;
import com.belralix.webstub.WebServiceStandIn;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belralix.uscan.testing.Host;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web client against the web stand-in: manifest, login, the calls the jobs make. */
@RunWith(RobolectricTestRunner.class)
public class WebClientManagerTest {
    private Application app;
    private WebServiceStandIn server;
    private WebClientManager manager;

    @Before
    public void setUp() throws Exception {
        Host.dropSingletons();
        app = RuntimeEnvironment.getApplication();
        server = WebServiceStandIn.start();
        manager = WebClientManager.getManager(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A3: PED log, white list into DeviceStore, black-box upload of the scan logs. */
    @Test
    public void startUpCallsLogStoreTheWhiteListAndUploadScanLogs() throws Exception {
        Dao<WhiteListSerialNumber, String> whiteList =
                UScanOrmLiteDatabaseHelper.getHelper(app).getDao(WhiteListSerialNumber.class);
        DeviceStore.getDeviceStore(app).replaceWhiteList(new String[] {"111"});
        server.setWhiteList("222", "333");
        try (FileWriter scan = new FileWriter(new File(app.getCacheDir(), "scan-1.xml"))) {
            scan.write("<scan/>");
        }

        manager.execute(LogPEDOperation.getId(), new PEDLogEntry());
        manager.execute(GetWhiteListedVcisOperation.getId(), new Empty());
        assertEquals(ResultState.Completed, run(UploadBlackBoxOperation.getId(), new Empty()).getResultState());

        assertEquals(Arrays.asList("manifest", "login", "logPED", "getWhiteListedVcis", "uploadBlackBox"), server.calls());
        assertEquals("Phone", server.received("logPED").get(0).get("deviceType").getAsString());
        assertEquals(2, whiteList.countOf());
        assertTrue(whiteList.idExists("222") && whiteList.idExists("333"));
        byte[] zip = server.uploads().values().iterator().next();
        assertEquals("scan-1.xml", new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
        assertFalse(new File(app.getCacheDir(), "scan-1.xml").exists());
    }

    /** B7 then B8: a new serial for the brand, then the VCI logged after its token expired (one re-login). */
    @Test
    public void expiredTokenLogsInAgainOnceAndTheCallGoesThrough() {
        VCIBrandSelection brand = new VCIBrandSelection();
        brand.setByteOffset(26);
        ServiceOperationResult<?> serial = run(GetNewSerialNumberOperation.getId(), brand);
        server.expireTokens();
        VCILogEntry entry = new VCILogEntry();
        entry.setBrand("1a");
        entry.setFirmwareVersion("3.12");
        entry.setSerialNumber(((VCISerialNumber) serial.getData()).getSerialNumber());

        assertEquals(ResultState.Completed, run(LogVCIOperation.getId(), entry).getResultState());
        assertEquals(Arrays.asList("manifest", "login", "getNewSerialNumber", "logVCI", "login", "logVCI"), server.calls());
        assertEquals(26, server.received("getNewSerialNumber").get(0).get("brand").getAsInt());
        assertEquals(entry.getSerialNumber(), server.received("logVCI").get(0).get("serialNumber").getAsString());
    }

    /** A call the service refuses (no user owns the transactions) is sent three times, then fails. */
    @Test
    public void refusedCallIsTriedThreeTimesThenFails() {
        Transaction unknown = new Transaction();
        unknown.setTransactionID(new String[] {"GPA.none"});

        ServiceOperationResult<?> result = run(LookupUserOperation.getId(), unknown);

        assertEquals(ResultState.Failed, result.getResultState());
        assertEquals(ServiceOperationResult.ServiceOperationFailureReason.Adapter, result.getFailureReason());
        assertEquals(Arrays.asList("manifest", "login", "lookupUser", "lookupUser", "lookupUser"), server.calls());
    }

    /** F2-F5: a purchase saved gives the user, who is looked up by it, owns it, and loses it by a refund. */
    @Test
    public void purchaseIsSavedLookedUpListedAndRefunded() {
        AppStorePurchase purchase = new AppStorePurchase();
        purchase.setProductID("CP9599-01");
        purchase.setTransactionID("GPA.1");
        purchase.setPrice("4.99");
        purchase.setVehicleID("ALL");
        String userId = ((User) run(PurchaseProductOperation.getId(), purchase).getData()).getUserId();
        Transaction transaction = new Transaction();
        transaction.setTransactionID(new String[] {"GPA.1"});
        User user = (User) run(LookupUserOperation.getId(), transaction).getData();

        assertEquals(userId, user.getUserId());
        ProductList owned = (ProductList) run(GetAllPurchasedProductsOperation.getId(), user).getData();
        assertEquals("CP9599-01", owned.getProducts()[0].getProductID());
        assertEquals("4.99", owned.getProducts()[0].getCost());
        purchase.setUserID(userId);
        purchase.setPrice("-4.99");
        run(PurchaseProductOperation.getId(), purchase);
        assertArrayEquals(new Object[0], ((ProductList) run(GetAllPurchasedProductsOperation.getId(), user).getData()).getProducts());
    }

    /** H2 (web half): the registration reaches the service. */
    @Test
    public void registrationReachesTheService() {
        RegisteredUser registration = new RegisteredUser();
        registration.setName("Ann Lee");
        registration.setEmail("ann@example.org");

        assertEquals(ResultState.Completed, run(RegisterUserOperation.getId(), registration).getResultState());
        assertEquals("ann@example.org", server.received("registerUser").get(0).get("email").getAsString());
    }

    /** Executes one operation and waits for its result on the main thread. */
    private ServiceOperationResult<?> run(final int operationId, Object parameters) {
        final ServiceOperationResult<?>[] done = new ServiceOperationResult<?>[1];
        manager.execute(operationId, parameters, new ServiceOperationManager.ServiceOperationManagerDelegate() {
            @Override
            public void notify(ServiceOperationAdapter<?, ?> operation, boolean inBackground) {
            }

            @Override
            public void notify(ServiceOperationResult<?> result, boolean inBackground) {
                if (!inBackground) {
                    done[0] = result;
                }
            }

            @Override
            public int getServiceOperationId() {
                return operationId;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result for the call", done[0]);
        return done[0];
    }
}
