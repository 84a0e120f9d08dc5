/*
 * Contract for loading or synchronizing rows once a node's tables exist; upgrade is the caller's
 * flag, passed through unchanged by the pipeline.
 */
package com.belralix.uscan.control.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public interface StaticDataHandler
{
    public void initializeStaticData(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade) throws SQLException;
}
