/*
 * Checks UScanOrmLiteDatabaseHelper and CodeStringsStore against a real SQLite file. The first
 * test covers a fresh install: schema version 5, one table for each listed entity, and a default
 * user. The second test rolls the schema back to version 3 and reopens it, so that only the
 * upgrade steps for versions 4 and 5 run. The third test plants an older code_strings database and
 * expects the store to serve the bundled text instead.
 */
package com.belralix.uscan.control.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belralix.uscan.testing.Host;
import com.belralix.uscan.model.*;
import com.belralix.vcicomm.entities.UScanDevice;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UScanDatabaseTest {


    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Clears the non-final static fields of the app's classes, so getHelper builds a new
        // helper rather than returning one left from an earlier test.
        Host.dropSingletons();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshInstallCreatesEveryTableAndItsStaticData() throws Exception {
        // Opening the database on a fresh install triggers creation of the whole schema.
        SQLiteDatabase db = UScanOrmLiteDatabaseHelper.getHelper(ctx).getWritableDatabase();

        assertEquals(5, db.getVersion());
        for (Class<?> entity : new Class<?>[] { UScanUser.class, UScanDevice.class, WhiteListSerialNumber.class,
                VehicleAttribute.class, VehicleModuleXRef.class, Vehicle.class, ActivityLogProcess.class,
                ActivityLogEntry.class, DiagnosticsModule.class, DiagnosticsItem.class, DiagnosticsItemUpgradeInfo.class,
                DiagnosticsItemCategory.class, DiagnosticsItemAttribute.class, ProductRecord.class,
                FirmwareUpgradeFile.class, DiagnosticsItemPID.class, ServiceRecord.class, ServicePlanEntry.class }) {
            // ORMLite takes the table name from the entity's DatabaseTable annotation, or from the
            // class name if none is given.
            String table = DatabaseTableConfig.extractTableName(entity);
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
            // The table name is the assertion message, so a failure names the missing table.
            assertEquals(table, 1, c.getCount());
            c.close();
        }
        assertNotNull(UScanUserStore.getUserStore(ctx).getUser());
    }

    @Test
    public void upgradeFromVersionThreeRunsOnlyVersionsFourAndFive() throws Exception {
        UScanOrmLiteDatabaseHelper helper = UScanOrmLiteDatabaseHelper.getHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Take the database back to version 3's shape: without what versions 4 and 5 add.
        db.execSQL("DROP TABLE vehicle_service");
        db.execSQL("DROP TABLE serviceplanentry");
        for (String column : new String[] { "severity", "friendlyDescription" }) {
            db.execSQL("ALTER TABLE diagnostics_item DROP COLUMN " + column);
        }
        for (String column : new String[] { "avgMiles", "avgMilesUnit", "reminders", "recalcServicePlan" }) {
            db.execSQL("ALTER TABLE vehicles DROP COLUMN " + column);
        }
        // With the stored version at 3, the next open upgrades from 3 to 5.
        db.setVersion(3);
        helper.close();
        // Without this reset, getHelper would return the closed helper. Dropping it makes the next
        // call open the file again and run the upgrade.
        Host.dropSingletons();

        // Versions 1 to 3 would fail here (their tables and columns exist): only 4 and 5 may run.
        db = UScanOrmLiteDatabaseHelper.getHelper(ctx).getWritableDatabase();

        assertEquals(5, db.getVersion());
        // Each query throws if a column or table that versions 4 and 5 add is missing; the cursors
        // are only closed.
        db.rawQuery("SELECT severity, friendlyDescription FROM diagnostics_item", null).close();
        db.rawQuery("SELECT avgMiles, avgMilesUnit, reminders, recalcServicePlan FROM vehicles", null).close();
        db.rawQuery("SELECT * FROM vehicle_service, serviceplanentry", null).close();
        assertTrue(db.isOpen());
    }

    /** An app update bundling newer code texts replaces the installed copy, which stays readable. */
    @Test
    public void newerBundledCodeTextsReplaceTheInstalledOnes() throws Exception {
        File installed = ctx.getDatabasePath("code_strings.db");
        // Creates the databases directory, which may not exist yet in a fresh test environment.
        installed.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(installed, null);
        old.execSQL("CREATE TABLE code_strings (code VARCHAR PRIMARY KEY, description VARCHAR, severity INTEGER)");
        old.execSQL("INSERT INTO code_strings VALUES ('P0300', 'Misfire', 3)");
        // Marks the planted copy as version 63. It has a single P0300 row whose text is 'Misfire'.
        old.setVersion(63);
        old.close();

        // The expected text differs from the planted 'Misfire', so this passes only if the store
        // replaced the installed file with the bundled copy.
        assertEquals("The engine is misfiring on more than one cylinder.",
                CodeStringsStore.getInstance(ctx).getString("P0300").getDescription());
    }
}
