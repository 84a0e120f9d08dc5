/*
 * Schema step that adds tables for service records and service plan entries and, when upgrading,
 * four vehicle columns; it has no static data.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;

public class VersionFive extends DBVersionNode
{
    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#initializeStructure(android.content.Context, android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, boolean, com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper)
     */
    @Override
    public void initializeStructure(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
        throws SQLException
    {
        // Create the new tables.
        TableUtils.createTable(connectionSource, ServiceRecord.class);
        TableUtils.createTable(connectionSource, ServicePlanEntry.class);

        // The tables are created on both paths, but the columns are altered only when upgrade is
        // true. On a full build, the Vehicle table is made by VersionOne's createTable from the
        // model class instead.
        if (upgrade)
        {
            @SuppressWarnings("unchecked")
            BaseDaoImpl<Vehicle, ?> vehicleDao = (BaseDaoImpl<Vehicle, ?>) ormHelper.getDao(Vehicle.class);

            // SQLite needs a non-null default to add a NOT NULL column. Existing vehicles
            // therefore get 0 for avgMiles and avgMilesUnit, and 1 for reminders and
            // recalcServicePlan.
            vehicleDao.executeRaw("ALTER TABLE '" + vehicleDao.getTableInfo().getTableName() + "' ADD COLUMN avgMiles INTEGER NOT NULL DEFAULT 0;");
            vehicleDao.executeRaw("ALTER TABLE '" + vehicleDao.getTableInfo().getTableName() + "' ADD COLUMN avgMilesUnit INTEGER NOT NULL DEFAULT 0;");
            vehicleDao.executeRaw("ALTER TABLE '" + vehicleDao.getTableInfo().getTableName() + "' ADD COLUMN reminders INTEGER NOT NULL DEFAULT 1;");
            vehicleDao.executeRaw("ALTER TABLE '" + vehicleDao.getTableInfo().getTableName() + "' ADD COLUMN recalcServicePlan INTEGER NOT NULL DEFAULT 1;");
        }
    }

    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#getStaticDataHandler()
     */
    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // Null makes the pipeline skip this node when collecting or running static data.
        return null;
    }
}
