/*
 * Gives read access to CodeString rows by key from code_strings.db. That file is opened through
 * CopyDatabaseOrmLiteDatabaseHelper at version 64, which expands it from the bundled copy. One
 * synchronized, lazily built instance is shared, and the first context passed wins. getString
 * returns null for a missing key and for a database error.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.CodeString;

import java.sql.SQLException;

public class CodeStringsStore
{
	public static synchronized CodeStringsStore getInstance(Context context)
	{
		if (oSingleton == null)
		{
			oSingleton = new CodeStringsStore(context.getApplicationContext());
		}
		
		return oSingleton;
	}
	
	private CodeStringsStore(Context context)
	{
		openConnection(context);
	}
	
	private static final String DATABASE_FILE_NAME = "code_strings.db";
	/**
	 * A higher DATABASE_VERSION makes the helper's upgrade copy the bundled file over the
	 * installed one.
	 */
	private static final int DATABASE_VERSION = 64;
	private static CodeStringsStore oSingleton;

	private CopyDatabaseOrmLiteDatabaseHelper databaseHelper;
	private Dao<CodeString, String> dao;
	
	public void openConnection(Context context)
	{
		// This is public and checks whether the helper is open, so calling it again reopens the
		// database and refreshes the DAO after the helper is closed.
		if (databaseHelper == null || !databaseHelper.isOpen() )
		{	
			databaseHelper = CopyDatabaseOrmLiteDatabaseHelper.getHelper(context, DATABASE_FILE_NAME, DATABASE_VERSION);
			
			try
			{
				this.dao = databaseHelper.getDao(CodeString.class);
			}
			catch (SQLException e)
			{
				// Failing to build the DAO throws unchecked, so the store is never left without a
				// DAO.
				throw new RuntimeException(e);
			}
		}
	}
	
	public CodeString getString(String key)
	{
		CodeString result;
		
		try
		{
			result = this.dao.queryForId(key);
		}
		catch(SQLException e)
		{
			result = null;
		}
		
		return result;
	}
}
