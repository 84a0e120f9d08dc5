/*
 * Checks recovery after a crash during a scan. An activity log entry is started and recorded in
 * the preferences as executing, and then the singletons are dropped as if the process had died.
 * The next ActivityLogManager made must clear that record and close the entry as errored. The
 * record is cleared before the test starts waiting. The entry's state is then polled, because it
 * may change only a while after the manager is made.
 */
package com.belralix.uscan.control.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belralix.uscan.testing.Host;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.UScanUserStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.model.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogRecoveryTest {


    @Test
    public void anEntryLeftRunningIsClosedAsErroredAtStart() throws Exception {
        // Starts the test from freshly made singletons, so no manager or store from an earlier
        // test is involved.
        Host.dropSingletons();
        Context ctx = RuntimeEnvironment.getApplication();
        // A read-codes entry started and recorded as executing, then the process died.
        Vehicle vehicle = new Vehicle(0, "Car", "2003", "Honda", "Accord", "1HGCM82633A004352", "2.4", 1000);
        VehicleStore.getVehicleStore(ctx).createVehicle(vehicle);
        ActivityLogEntry entry = new ActivityLogEntry(ActivityLogStore.PROCESS_KEY_READ_CODES);
        entry.setVehicle(vehicle);
        entry.setDiagnosticsItem(new DiagnosticsItem("Read codes", "", DiagnosticsNavigationEvent.DesiredDestination.ReadCodes));
        ActivityLogStore.getActivityLogStore(ctx).startProcess(entry);
        SharedPreferencesStore.getStore(ctx).setExecutingActivityLogEntryId(entry.getId());
        // Dropped again so the manager made next knows only what was saved, as after a restart.
        Host.dropSingletons();

        ActivityLogManager.getManager(ctx);

        // Checked at once, before any waiting, so clearing the executing record must already be
        // done when getManager returns.
        assertEquals(-1, SharedPreferencesStore.getStore(ctx).getExecutingActivityLogEntryId());
        ActivityLogStore store = ActivityLogStore.getActivityLogStore(ctx);
        // Polls at most 100 times, 50 ms apart (about five seconds), only while the entry still
        // reads Scanning, and stops early once its state changes.
        for (int i = 0; i < 100 && store.getEntryById(entry.getId()).getLogEntryResultState() == ActivityLogEntry.LogEntryResultState.Scanning; i++) {
            Thread.sleep(50);
        }
        assertEquals(ActivityLogEntry.LogEntryResultState.Error, store.getEntryById(entry.getId()).getLogEntryResultState());
    }
}
