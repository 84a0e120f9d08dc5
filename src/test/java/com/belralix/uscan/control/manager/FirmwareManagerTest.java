package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belralix.uscan.Singletons;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;
import com.belralix.uscan.testing.Host;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.webstub.WebServiceStandIn;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest {
    private static final String RAM = ":04010000A0A1A2A375\n:00000001FF\n";
    private static final String ROM = ":0600000002015553434EBE\n:00000001FF\n";

    private WebServiceStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** B6 (web half): newer firmware on the service is downloaded into the store and put on offer. */
    @Test
    public void enabledManagerDownloadsNewerFirmwareAndOffersIt() throws Exception {
        Application app = Host.start(false);
        Singletons.reset(FirmwareManager.class, WebClientManager.class, ServiceOperationInfoCache.class);
        Field factory = ServiceOperationManagerBase.class.getDeclaredField("oFactory");
        factory.setAccessible(true);
        factory.set(null, null);
        server = WebServiceStandIn.start();
        server.setFirmware("2.1", "ram21.hex", RAM, "rom21.hex", ROM);
        final SharedPreferencesStore prefs = SharedPreferencesStore.getStore(app);

        FirmwareManager manager = FirmwareManager.getManager(app);
        assertEquals("uscan_rom.hex", prefs.getAvailableFirmwareUpdateInfo().romHexFile);
        manager.enable("1.2.1");
        Host.runUntil(() -> prefs.getAvailableFirmwareUpdateInfo().location == 2);

        FirmwareUpdateInfo offered = prefs.getAvailableFirmwareUpdateInfo();
        assertEquals(Arrays.asList(2, 1, "ram21.hex", "rom21.hex"),
                Arrays.asList(offered.major, offered.minor, offered.ramHexFile, offered.romHexFile));
        assertEquals(ROM, new String(DeviceStore.getDeviceStore(app)
                .getActiveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom, "rom21.hex").getFileData(), "UTF-8"));
        assertEquals("1.2.1", server.received("updateFirmware").get(0).get("version").getAsString());
    }
}
