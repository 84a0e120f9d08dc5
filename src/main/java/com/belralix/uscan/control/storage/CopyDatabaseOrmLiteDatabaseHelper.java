package com.belralix.uscan.control.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Database helper that expands its initial DB file from a zipped copy in assets
 * 
 */
public class CopyDatabaseOrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * One helper per file name. For a file already cached, a later call's version argument is
	 * ignored.
	 */
	private static Map<String, CopyDatabaseOrmLiteDatabaseHelper> mInstances;
	private static String TAG = CopyDatabaseOrmLiteDatabaseHelper.class.getName();
	static
	{
		mInstances = new HashMap<String, CopyDatabaseOrmLiteDatabaseHelper>();
	}

	private Context mContext;
	private String mFilename;
	/** Set by onUpgrade; the bundled copy is expanded once the database is closed again. */
	private boolean mUpgradePending;
	
	public static synchronized CopyDatabaseOrmLiteDatabaseHelper getHelper(Context context, String filename, int version)
	{
		CopyDatabaseOrmLiteDatabaseHelper helper;
		
		if ( !mInstances.containsKey(filename))
		{
			helper = new CopyDatabaseOrmLiteDatabaseHelper(context.getApplicationContext(), filename, null, version);
			
			//calling getReadableDatabase() forces openHelper machinery to start properly.
			//completely closing it releases resources, but allows it to be opened again.
			helper.getReadableDatabase().close();
			if (helper.mUpgradePending)
			{
				helper.copyDatabaseFile(true);
			}
			
			mInstances.put(filename, helper);
		}
		helper = mInstances.get(filename);
		
		return helper;
	}

	private CopyDatabaseOrmLiteDatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion)
	{
		super(context, databaseName, factory, databaseVersion);
		mFilename = databaseName;
		mContext = context;
		
		// Copying here, before any database open, means the first getReadableDatabase finds the
		// expanded file. An existing file is kept.
		copyDatabaseFile(false);
	}

	@Override
	public void onCreate(SQLiteDatabase field1, ConnectionSource field2)
	{
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase field1, ConnectionSource field2,
			int oldVersion, int newVersion)
	{
		Log.i(TAG, "onUpgrade");
		// The installed file is replaced with the bundled copy, so local changes to that file do
		// not survive an upgrade. That happens in getHelper after the close: SQLite still has this
		// file open here, in a transaction.
		mUpgradePending = true;
	}
	
	private void copyDatabaseFile(boolean overwrite)
	{
		File destinationFile = null;
		InputStream inputStream = null;
		ZipInputStream zipInputStream = null;
		FileOutputStream destinationStream = null;
		
		try
		{
			// This must be the same path where SQLiteOpenHelper keeps databaseName, or the copy is
			// never opened.
			destinationFile = mContext.getDatabasePath(mFilename);
			destinationFile.getParentFile().mkdirs();
			String destinationPath = destinationFile.getPath();

			if ( new File(destinationPath).exists() && !overwrite )
			{
				//file already expanded
				Log.i(TAG, "Not expanding existing database " + mFilename);
			}
			else
			{
				//need to expand the file
				Log.i(TAG, "Expanding database " + mFilename);

				// For example, "code_strings.db" is read from assets "databases/code_strings.zip".
				// Only the first zip entry is copied.
				String zipFile = mFilename.replace(".db", ".zip");
				inputStream = mContext.getAssets().open("databases/"+zipFile);
				zipInputStream = new ZipInputStream(inputStream);
				zipInputStream.getNextEntry();
				destinationStream = new FileOutputStream(destinationPath);
				StreamUtils.copyStream(zipInputStream, destinationStream);
				StreamUtils.closeStream(destinationStream);
				zipInputStream.close();
				inputStream.close();
			}
		} 
		catch (Exception e)
		{
			// Any error is only printed. If nothing was copied, SQLite opens or creates the file,
			// and onCreate adds no tables. A partly written file is removed.
			e.printStackTrace();
			if (destinationStream != null)
			{
				StreamUtils.closeStream(destinationStream);
				destinationFile.delete();
			}
		} 
		finally
		{
			StreamUtils.closeStream(destinationStream);
			StreamUtils.closeStream(zipInputStream);
			StreamUtils.closeStream(inputStream);
		}

	}

}
