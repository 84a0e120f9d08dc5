package com.belralix.uscan.control.manager.connection;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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

/**
 * The engineering switch that lets a dongle of any brand connect. Its screen
 * (EngineeringSettingsActivity) is listed in settings only when UScanDebug.ENGINEERING_SETTINGS_DEBUG_ENABLED
 * is on, and it is off; the rebrand runs from the landing page (LandingPageActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class VciBrandTest {
    private final List<Object> heard = new ArrayList<Object>();
    private Application app;

    private final SimpleConnectionManagerDelegate delegate = new SimpleConnectionManagerDelegate() {
        @Override
        public void connectionAttemptComplete(Integer code, VCIConnection connection, UScanDevice device) {
            heard.add(code);
        }
    };

    private void connect(String dongle) throws Exception {
        heard.clear();
        app = Host.start(true, dongle);
        SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
        ConnectionManager manager = ConnectionManager.getManager(app);
        manager.addDelegate(delegate);
        manager.attemptDeviceConnectionAndReportStatus();
        Host.runUntil(() -> !heard.isEmpty());
    }

    /** Another brand's dongle is refused until the engineering switch stores "any brand". */
    @Test
    public void anyBrandSwitchLetsAnotherBrandsDongleConnect() throws Exception {
        connect("dongle 1234567 6 2.1");
        assertEquals(Arrays.<Object>asList(9), heard);
        app.getSharedPreferences("simulatedBrands", 0).edit().putBoolean("isSimulatedDevice", true).commit();

        connect("dongle 1234567 6 2.1");
        assertEquals(Arrays.<Object>asList(7), heard);
    }
}
