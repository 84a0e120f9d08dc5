/*
 * Base class for one schema step. The pipeline creates each subclass by reflection, assigns its
 * version with setVersion, and calls initializeStructure. It then runs the handler from
 * getStaticDataHandler, which may be null.
 */
package com.belralix.uscan.control.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;

import java.sql.SQLException;

/**
 * Abstract defining structure for database version pipeline nodes.
 * 
 */
public abstract class DBVersionNode
{
    /**
     * Set by the pipeline from a resource array, not by the subclass; it stays 0 until setVersion
     * is called.
     */
    private int mVersion;
    
    public void setVersion(int version)
    {
        mVersion = version;
    }
    
    public int getVersion()
    {
        return mVersion;
    }
    
    public abstract void initializeStructure(Context context, SQLiteDatabase db, ConnectionSource connectionSource, boolean upgrade, UScanOrmLiteDatabaseHelper ormHelper)
            throws SQLException;
    
    public abstract StaticDataHandler getStaticDataHandler();
}
