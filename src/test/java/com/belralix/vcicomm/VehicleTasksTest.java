package com.belralix.vcicomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.database.dvdb.LeoEmissionsStatus;
import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.entities.DTCData;
import com.belralix.leolibrary.entities.DTCs;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.leolibrary.entities.IMMonitorData;
import com.belralix.leolibrary.entities.IMReadiness;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.vcistub.SimulatedDongle;

/** The VCI commands and the LEO tasks against the dongle stand-in and the car of stubs/vci/vehicle.txt. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTasksTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A connection whose socket streams are a new connection to the dongle stand-in. */
    private VCIConnection connect() throws Exception {
        SimulatedDongle.Link link = new SimulatedDongle(new File("stubs/vci/vehicle.txt")).connect();
        VCIConnection conn = new VCIConnection(app, null);
        set(conn, "writeStream", link.getOutputStream());
        Constructor<?> reader = Class.forName(VCIConnection.class.getName() + "$ReadThread")
                .getDeclaredConstructor(VCIConnection.class, InputStream.class);
        reader.setAccessible(true);
        Thread thread = (Thread) reader.newInstance(conn, link.getInputStream());
        set(conn, "readThread", thread);
        thread.start();
        set(conn, "isConnected", true);
        return conn;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = VCIConnection.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void checkVersionReadsVersionBrandAndSerialOfTheDongle() throws Exception {
        CheckVersion.Result result = new CheckVersion(app, null).doInBackground(connect());

        assertEquals(null, result.msg);
        assertEquals(2, result.majorVersion);
        assertEquals(1, result.minorVersion);
        assertEquals(1, result.brand);
        assertTrue(result.serialNumber.startsWith("1234567"));
    }

    @Test
    public void quickCheckLeavesTheCodesAndReadinessOfTheVehicleForTheQueries() throws Exception {
        VehicleCommTaskResult result = new QuickCheckTask(app, new UScanDevice()).doInBackground(connect());
        assertEquals(VehicleCommTaskResult.CommTaskComplete, result.status);

        DTCs dtcs = new DTCs();
        dtcs.load();
        List<String> codes = new ArrayList<String>();
        for (DTCData dtc : dtcs.getDTCs())
            codes.add(dtc.getPrimaryCode().getDisplayString() + " " + dtc.getDefinition().get());
        assertTrue(codes.toString(), codes.contains("P0301 Cylinder 1 Misfire Detected"));
        assertTrue(codes.toString(), codes.contains("P0420 Catalyst System Efficiency Below Threshold (Bank 1)"));

        IMReadiness readiness = new IMReadiness();
        readiness.load();
        assertTrue(readiness.getMILState());
        assertEquals(LeoEmissionsStatus.NOT_READY, readiness.getEmissionsStatus());
        List<String> incomplete = new ArrayList<String>();
        for (IMMonitorData monitor : readiness.getMonitorDatasets().get(0).getData())
            if (monitor.getStatus() == LeoMonitorStatus.NOT_READY)
                incomplete.add(monitor.getName().get());
        assertEquals("[Catalyst, Evaporative System]", incomplete.toString());
    }

    @Test
    public void liveDataStreamsTheChosenModulesPidsUntilCancelled() throws Exception {
        VCIConnection conn = connect();
        UScanDevice device = new UScanDevice();
        assertEquals(2, new DiscoverGlobalAddressesTask(app, device).doInBackground(conn).status);
        GlobalAddressList addresses = new GlobalAddressList();
        assertEquals("ECM ($10)", addresses.getData(0).getAddressString().get());
        addresses.select(0);
        assertEquals(2, new ValidatePIDsTask(app, device).doInBackground(conn).status);
        PIDMap pids = new PIDMap();
        pids.load();

        final GetLiveDataTask live = new GetLiveDataTask(app, device, pids, 0, pids.getSize() - 1);
        final List<String> values = new ArrayList<String>();
        live.addLiveDataListener(new GetLiveDataTask.LiveDataTaskListener() {
            public void liveDataError(PIDMapEntry pid) {
            }

            public void liveDataUpdate(PIDMapEntry pid, PIDValues v) {
                try {
                    values.add(pid.getShortName().get() + " " + v.getValue(LeoConversionUnits.METRIC).getString().get().trim()
                            + pid.getMetricUnits().get() + " " + v.getValue(LeoConversionUnits.ENGLISH).getString().get().trim()
                            + pid.getEnglishUnits().get());
                    if (values.size() == pids.getSize() + 1)
                        live.cancelTaskInNative();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertEquals(VehicleCommTaskResult.CommTaskCanceled, live.doInBackground(conn).status);
        assertEquals("[ECT 83°C 181°F, RPM 1726rpm 1726rpm, VSS 60km/h 37mph, IAT 25°C 77°F, TP 25.1% 25.1%, "
                + "FLI 50.2% 50.2%, VPWR 12.59V 12.59V, ECT 83°C 181°F]", values.toString());
    }
}
