/*
 * Schema step that, only on upgrade, adds a flag column to the activity log entry table; it
 * creates no tables and has no static data.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.control.storage.ActivityLogEntryDaoImpl;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.ActivityLogEntry;

import java.sql.SQLException;

public class VersionThree extends DBVersionNode
{
    @Override
    public void initializeStructure(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
        throws SQLException
    {
        if (upgrade)
        {
            @SuppressWarnings("unchecked")
            BaseDaoImpl<ActivityLogEntry, ?> dao = (BaseDaoImpl<ActivityLogEntry, ?>) ormHelper.getDao(ActivityLogEntry.class);

            // The table name comes from the DAO's table info and the column name from a DAO
            // implementation constant. The column is nullable with a default of 0, so existing
            // entries read 0.
            dao.executeRaw("ALTER TABLE '" + dao.getTableInfo().getTableName() + "' ADD COLUMN " +
                    ActivityLogEntryDaoImpl.COL_HASSRSLICENSEDCODESINRESULTS + " INTEGER DEFAULT 0;");
        }
    }

    /*** (non-Javadoc)
     * @see com.belralix.uscan.control.storage.database.DBVersionNode#getStaticDataHandler()
     */
    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        // Null keeps this node out of the static data run.
        return null;
    }
}
