package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult.ResultState;
import com.belralix.uscan.control.webclient.entity.Transaction;
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.serviceoperation.GetNewSerialNumberOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LookupUserOperation;
import com.belralix.uscan.model.WhiteListSerialNumber;
import com.belralix.webstub.WebServiceStandIn;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belralix.uscan.testing.Host;
import org.robolectric.RobolectricTestRunner;

/** The web client against the web stand-in: manifest, login, the calls the jobs make. */
@RunWith(RobolectricTestRunner.class)
public class WebClientManagerTest {
    private Application app;
    private WebServiceStandIn server;
    private WebClientManager manager;

    @Before
    public void setUp() throws Exception {
        app = Host.start(true);
        server = WebServiceStandIn.start();
        manager = WebClientManager.getManager(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** PED log, white list into DeviceStore, black-box upload of the scan logs. */
    @Test
    public void startUpCallsLogStoreTheWhiteListAndUploadScanLogs() throws Exception {
        // The white list table is read straight from the database, so the check sees what was
        // stored and not a cached copy.
        Dao<WhiteListSerialNumber, String> whiteList =
                UScanOrmLiteDatabaseHelper.getHelper(app).getDao(WhiteListSerialNumber.class);
        // The local "111" is expected to be gone after the sync (the count must reach 2 with "222"
        // and "333"), so the service's list replaces the local one rather than merging with it.
        DeviceStore.getDeviceStore(app).replaceWhiteList(new String[] {"111"});
        server.setWhiteList("222", "333");
        // The cached scan file is what the black-box upload must send; its removal is one of the
        // two conditions waited on below.
        try (FileWriter scan = new FileWriter(new File(app.getCacheDir(), "scan-1.xml"))) {
            scan.write("<scan/>");
        }

        // As the splash screen's CreateDatabaseTask sends them.
        ServiceLogManager.getManager(app).blastInitializationWebServiceCalls();
        // Waits for both the upload (the file removed) and the white list sync (two rows), since
        // these finish separately.
        Host.runUntil(() -> !new File(app.getCacheDir(), "scan-1.xml").exists() && whiteList.countOf() == 2);

        // Manifest and login come before every other call, and each start-up call is sent once.
        assertEquals(Arrays.asList("manifest", "login", "logPED", "getWhiteListedVcis", "uploadBlackBox"), server.calls());
        assertEquals("Phone", server.received("logPED").get(0).get("deviceType").getAsString());
        assertTrue(whiteList.idExists("222") && whiteList.idExists("333"));
        // The upload body is read as a zip, and its first entry must carry the cached file's name.
        byte[] zip = server.uploads().values().iterator().next();
        assertEquals("scan-1.xml", new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
    }

    /** The dongle connected is logged, after the token of an earlier call expired: one re-login. */
    @Test
    public void expiredTokenLogsInAgainOnceAndTheCallGoesThrough() throws Exception {
        // A first call is made so the client logs in and holds a token, which is then made invalid
        // on the service.
        run(GetNewSerialNumberOperation.getId(), new VCIBrandSelection());
        server.expireTokens();
        SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
        // The log manager hears every connection (the app makes it at start).
        ServiceLogManager.getManager(app);
        ConnectionManager.getManager(app).attemptDeviceConnectionAndReportStatus();
        // Six calls are expected: manifest, login, the serial call, the refused logVCI, a new
        // login and the retried logVCI.
        Host.runUntil(() -> server.calls().size() == 6);

        assertEquals(Arrays.asList("manifest", "login", "getNewSerialNumber", "logVCI", "login", "logVCI"), server.calls());
        JsonObject logged = server.received("logVCI").get(0);
        // The dongle's serial as the app reads it (with its check digits), its brand in hex.
        assertEquals(Arrays.asList("123456755", "1", "2.1"), Arrays.asList(logged.get("serialNumber").getAsString(),
                logged.get("brand").getAsString(), logged.get("firmwareVersion").getAsString()));
    }

    /** A call the service refuses (no user owns the transactions) is sent three times, then fails. */
    @Test
    public void refusedCallIsTriedThreeTimesThenFails() {
        Transaction unknown = new Transaction();
        unknown.setTransactionID(new String[] {"GPA.none"});

        ServiceOperationResult<?> result = run(LookupUserOperation.getId(), unknown);

        assertEquals(ResultState.Failed, result.getResultState());
        assertEquals(ServiceOperationResult.ServiceOperationFailureReason.Adapter, result.getFailureReason());
        // Only one login occurs: the three tries are repeats of the refused call, not re-logins.
        assertEquals(Arrays.asList("manifest", "login", "lookupUser", "lookupUser", "lookupUser"), server.calls());
    }

    /** Executes one operation and waits for its result on the main thread. */
    private ServiceOperationResult<?> run(final int operationId, Object parameters) {
        // The one-element array lets the anonymous delegate hand its result back to this method.
        final ServiceOperationResult<?>[] done = new ServiceOperationResult<?>[1];
        manager.execute(operationId, parameters, new ServiceOperationManager.ServiceOperationManagerDelegate() {
            @Override
            public void notify(ServiceOperationAdapter<?, ?> operation, boolean inBackground) {
            }

            @Override
            public void notify(ServiceOperationResult<?> result, boolean inBackground) {
                // Only the notification given outside the background is kept; a background
                // notification does not end the wait.
                if (!inBackground) {
                    done[0] = result;
                }
            }

            @Override
            public int getServiceOperationId() {
                return operationId;
            }
        });
        // The deadline is 20 seconds; the loop ends as soon as a result is stored.
        long end = System.currentTimeMillis() + 20000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs the posted delivery of the result, and the short sleep
            // gives the background work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test with a message instead of returning null when the deadline passes with no
        // result.
        assertNotNull("no result for the call", done[0]);
        return done[0];
    }
}
