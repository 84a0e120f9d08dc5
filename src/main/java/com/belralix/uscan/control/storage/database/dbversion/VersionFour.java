/*
 * Schema step that only alters the existing diagnostics item table, adding a severity column and a
 * friendly description column; it creates no tables and loads no data.
 */
package com.belralix.uscan.control.storage.database.dbversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.database.DBVersionNode;
import com.belralix.uscan.control.storage.database.StaticDataHandler;
import com.belralix.uscan.model.DiagnosticsItem;

import java.sql.SQLException;

public class VersionFour extends DBVersionNode
{
    @Override
    public void initializeStructure(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
        throws SQLException
    {
        // Nothing happens when upgrade is false, so this node's whole effect is the two ALTER
        // statements.
        if (upgrade)
        {
            @SuppressWarnings("unchecked")
            BaseDaoImpl<DiagnosticsItem, ?> dao = (BaseDaoImpl<DiagnosticsItem, ?>) ormHelper.getDao(DiagnosticsItem.class);

            // severity is NOT NULL and so needs its default of 0 for existing rows;
            // friendlyDescription is nullable, so existing rows hold null.
            dao.executeRaw("ALTER TABLE '" + dao.getTableInfo().getTableName() + "' ADD COLUMN severity INTEGER NOT NULL DEFAULT 0;");
            dao.executeRaw("ALTER TABLE '" + dao.getTableInfo().getTableName() + "' ADD COLUMN friendlyDescription TEXT NULL;");
        }
    }

    @Override
    public StaticDataHandler getStaticDataHandler()
    {
        return null;
    }
}
