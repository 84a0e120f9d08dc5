package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dongle's brand: written to an unbranded dongle with a serial (B7), or any brand allowed (B12). */
@RunWith(RobolectricTestRunner.class)
public class VciBrandTest {
    private final List<Object> heard = new ArrayList<Object>();
    private Application app;

    private final SimpleConnectionManagerDelegate delegate = new SimpleConnectionManagerDelegate() {
        @Override
        public void connectionAttemptComplete(Integer code, VCIConnection connection, UScanDevice device) {
            heard.add(code);
        }

        @Override
        public void setBrandComplete(boolean success) {
            heard.add("brand " + success);
        }

        @Override
        public void setSerialNumberComplete(boolean success) {
            heard.add("serial " + success);
        }
    };

    private ConnectionManager connect(String dongle) throws Exception {
        heard.clear();
        app = Host.start(true, dongle);
        SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
        ConnectionManager manager = ConnectionManager.getManager(app);
        manager.addDelegate(delegate);
        manager.attemptDeviceConnectionAndReportStatus();
        Host.runUntil(() -> !heard.isEmpty());
        return manager;
    }

    /** B7 (the dongle's half): the app's brand, then the serial the web service gave, written to the dongle. */
    @Test
    public void unbrandedDongleGetsTheAppsBrandAndASerial() throws Exception {
        ConnectionManager manager = connect("dongle -1 -1 2.1");
        assertEquals(Arrays.asList(-1, "-1"), Arrays.asList(manager.getActiveDevice().brand, manager.getActiveDevice().serialNum));

        assertTrue(manager.runSetBrandOnActiveConnection(AppConstants.SELECTEDBRAND.getiBrandId()).isTaskLaunched());
        Host.runUntil(() -> heard.size() > 1);
        assertTrue(manager.runSetSerialNumberOnActiveConnection("100000").isTaskLaunched());
        Host.runUntil(() -> heard.size() > 2);

        assertEquals(Arrays.<Object>asList(7, "brand true", "serial true"), heard);
        UScanDevice stored = DeviceStore.getDeviceStore(app).getDeviceByAddress(Host.DONGLE_ADDRESS);
        assertEquals(Arrays.asList(1, "10000085"), Arrays.asList(stored.brand, stored.serialNum));
    }

    /** B12: another brand's dongle is refused until the engineering switch stores "any brand". */
    @Test
    public void anyBrandSwitchLetsAnotherBrandsDongleConnect() throws Exception {
        connect("dongle 1234567 6 2.1");
        assertEquals(Arrays.<Object>asList(9), heard);
        app.getSharedPreferences("simulatedBrands", 0).edit().putBoolean("isSimulatedDevice", true).commit();

        connect("dongle 1234567 6 2.1");
        assertEquals(Arrays.<Object>asList(7), heard);
    }
}
