/*
 * First schema step: creates fifteen base tables for users, devices, vehicles, activity logs,
 * diagnostics, product records and firmware files, and supplies a handler that fills reference
 * data. Its handler is the only non-null one among these version nodes. Whenever this node is in
 * the pipeline, an upgrade reruns that handler even though these tables are not recreated.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.control.storage.ActivityLogStore;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.UScanUserStore;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.model.UScanUser;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.WhiteListSerialNumber;
import com.belralix.vcicomm.entities.UScanDevice;

import java.sql.SQLException;

/**
 * ORMLite createTable issues a plain CREATE TABLE from each annotated model class and fails if the
 * table exists, so this structure step suits only a database without these tables.
 */
public class VersionOne extends DBVersionNode
{
    /**
     * On a full build it runs right after this node's tables are created; on an upgrade it runs
     * after every later node's structure changes.
     */
    public static class VersionOneStaticDataHandler implements StaticDataHandler
    {
        /*** (non-Javadoc)
         * @see com.belralix.uscan.control.storage.database.StaticDataHandler#initializeStaticData(android.content.Context, android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, boolean)
         */
        @Override
        public void initializeStaticData(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade)
            throws SQLException
        {
            // ActivityLogProcess Table
            ActivityLogStore activityLogStore = ActivityLogStore.getActivityLogStore(context);
            // These three synchronize calls run on both paths, so they must cope with tables that
            // already hold rows from an earlier run.
            activityLogStore.synchronizeActivityLogProcessTable();

            // Categories table for diagnostic items.
            DiagnosticsItemStore diagnosticsStore = DiagnosticsItemStore.getDiagnosticsItemStore(context);
            diagnosticsStore.synchronizeDiagnosticsCategoryTable();

            // Diagnostic Modules table.
            diagnosticsStore.synchronizeDiagnosticsModuleTable();

            // User and white-list records are seeded only when upgrade is false, so this handler
            // leaves an upgraded database's user and white list untouched.
            if (!upgrade)
            {
                // Setup the user information.

                UScanUserStore.getUserStore(context).initializeUScanUser();
                // Add white list records.
                DeviceStore.getDeviceStore(context).initializeWhiteList(context);
            }
        }
    }

    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#initializeStructure(android.content.Context, android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, boolean, com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper)
     */
    @Override
    public void initializeStructure(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
        throws SQLException
    {
        // Create the tables.
        TableUtils.createTable(connectionSource, UScanUser.class);
        TableUtils.createTable(connectionSource, UScanDevice.class);
        TableUtils.createTable(connectionSource, WhiteListSerialNumber.class);
        TableUtils.createTable(connectionSource, VehicleAttribute.class);
        TableUtils.createTable(connectionSource, VehicleModuleXRef.class);        
        TableUtils.createTable(connectionSource, Vehicle.class);
        TableUtils.createTable(connectionSource, ActivityLogProcess.class);
        TableUtils.createTable(connectionSource, ActivityLogEntry.class);
        TableUtils.createTable(connectionSource, DiagnosticsModule.class);
        TableUtils.createTable(connectionSource, DiagnosticsItem.class);
        TableUtils.createTable(connectionSource, DiagnosticsItemUpgradeInfo.class);
        TableUtils.createTable(connectionSource, DiagnosticsItemCategory.class);
        TableUtils.createTable(connectionSource, DiagnosticsItemAttribute.class);
        TableUtils.createTable(connectionSource, ProductRecord.class);
        TableUtils.createTable(connectionSource, FirmwareUpgradeFile.class);
    }
    
    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#getStaticDataHandler()
     */
    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // Each call returns a new instance; the handler keeps no state, so any instance behaves
        // the same.
        return new VersionOneStaticDataHandler();
    }
}
