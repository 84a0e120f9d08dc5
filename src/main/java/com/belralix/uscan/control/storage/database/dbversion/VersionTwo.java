/*
 * Schema step that creates the diagnostics item PID table on every run and, on upgrade, adds a
 * freeze-frame check column to the diagnostics item upgrade info table; it loads no static data.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.control.storage.DiagnosticsItemDaoImpl;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;

import java.sql.SQLException;

public class VersionTwo extends DBVersionNode
{
    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#initializeStructure(android.content.Context, android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, boolean, com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper)
     */
    @Override
    public void initializeStructure(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
        throws SQLException
    {
        // Create table.
        TableUtils.createTable(connectionSource, DiagnosticsItemPID.class);

        // The new table is built on both paths, but the column is altered only when upgrade is
        // true. On a full build, the upgrade info table is made by VersionOne's createTable from
        // the model class instead.
        if (upgrade)
        {
            // The DAO serves only to run raw SQL; unlike the other nodes, this one takes the table
            // name from a constant rather than from the DAO's table info.
            Dao<DiagnosticsItemUpgradeInfo, ?> dao = ormHelper.getDao(DiagnosticsItemUpgradeInfo.class);

            dao.executeRaw("ALTER TABLE '" + DiagnosticsItemDaoImpl.TABLE_DIAGNOSTICS_ITEM_UPGRADE_INFO + "' ADD COLUMN " +
                    DiagnosticsItemDaoImpl.COL_CHECKEDFORFREEZEFRAME + " INTEGER DEFAULT 0;");
        }
    }

    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#getStaticDataHandler()
     */
    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        return null;
    }
}
