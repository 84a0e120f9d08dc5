package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belralix.uscan.control.activity.LocalFileInterfaceFragmentActivity;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.webstub.WebServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B6: the dongle's firmware, from the app's assets or the web service, flashed or deferred. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final List<Object> heard = new ArrayList<Object>();
    private Application app;
    private ConnectionManager manager;

    private final SimpleConnectionManagerDelegate delegate = new SimpleConnectionManagerDelegate() {
        @Override
        public void connectionAttemptComplete(Integer code, VCIConnection connection, UScanDevice device) {
            heard.add(code);
        }

        @Override
        public void loadProgramComplete(boolean success, boolean programRequired) {
            heard.add("flashed " + success);
        }
    };

    /** The stand-in dongle with this firmware, connected; the firmware on offer set up first. */
    private void connect() throws Exception {
        SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
        FirmwareManager.getManager(app);
        manager = ConnectionManager.getManager(app);
        manager.addDelegate(delegate);
        manager.attemptDeviceConnectionAndReportStatus();
        Host.runUntil(() -> !heard.isEmpty());
    }

    @Test
    public void requiredUpdateFlashesTheDongleWhichComesBackWithTheNewVersion() throws Exception {
        app = Host.start(true, "dongle 1234567 1 1.4");
        connect();
        assertEquals(Arrays.<Object>asList(6), heard);

        LocalFileInterfaceFragmentActivity files = Robolectric.buildActivity(LocalFileInterfaceFragmentActivity.class).create().get();
        assertTrue(manager.loadProgramOntoActiveDevice(files).isTaskLaunched());
        Host.runUntil(() -> heard.size() > 1);
        Host.runUntil(() -> heard.size() > 2);

        assertEquals(Arrays.<Object>asList(6, "flashed true", 7), heard);
        assertEquals(Arrays.asList(2, 0), Arrays.asList(manager.getActiveDevice().appMajor, manager.getActiveDevice().appMinor));
    }

    @Test
    public void optionalUpdateFromTheServiceIsDeferred() throws Exception {
        app = Host.start(true, "dongle 1234567 1 2.0");
        WebServiceStandIn server = WebServiceStandIn.start();
        try {
            server.setFirmware("2.1", "ram21.hex", ":04010000A0A1A2A375\n:00000001FF\n", "rom21.hex", ":020000000201FB\n:00000001FF\n");
            final SharedPreferencesStore prefs = SharedPreferencesStore.getStore(app);
            FirmwareManager.getManager(app).enable("2.0");
            Host.runUntil(() -> prefs.getAvailableFirmwareUpdateInfo().location == 2);
            assertEquals(1, prefs.getAvailableFirmwareUpdateInfo().minor);
        } finally {
            server.stop();
        }
        connect();
        assertEquals(Arrays.<Object>asList(5), heard);

        manager.deferLoadProgramOnActiveDevice(false);
        manager.attemptDeviceConnectionAndReportStatus();

        assertEquals(Arrays.<Object>asList(5, 7), heard);
        UScanDevice stored = DeviceStore.getDeviceStore(app).getDeviceByAddress(Host.DONGLE_ADDRESS);
        assertEquals(Arrays.asList(true, 2, 1), Arrays.asList(stored.updateDeferred, stored.deferredAppMajor, stored.deferredAppMinor));
    }
}
