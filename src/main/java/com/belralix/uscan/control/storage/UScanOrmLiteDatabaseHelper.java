/*
 * Owns the app's single SQLite database file through ORMLite and hands all schema creation and
 * migration to a version pipeline. The database version passed to the base helper is read from an
 * integer resource, so raising that resource makes Android call onUpgrade with the old version on
 * the next open. Both callbacks run the pipeline from a start version and rethrow any failure
 * unchecked, so opening the database fails.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.database.DBVersionException;
import com.belralix.uscan.control.storage.database.DBVersionNodePipeline;

import java.sql.SQLException;

public class UScanOrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_FILE_NAME = "UScanData.db";
	private static UScanOrmLiteDatabaseHelper oSingleton;
	private DBVersionNodePipeline mDBUpgradePipeline;
	private Context mContext;

	/**
	 * The helper is built with the application context, and the version resource is read only when
	 * the first instance is created.
	 */
	public static synchronized UScanOrmLiteDatabaseHelper getHelper(Context ctx) {
		if (oSingleton == null) {
			oSingleton = new UScanOrmLiteDatabaseHelper(
					ctx.getApplicationContext(), DATABASE_FILE_NAME, null, ctx
							.getResources().getInteger(
									R.integer.dbversion_max_key));
		}
		return oSingleton;
	}

	private UScanOrmLiteDatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		mContext = context;
	}

	/**
	 * Created lazily because the pipeline is needed only when Android calls onCreate or onUpgrade.
	 */
	private void initDBUpgradePipeline() {
		if (mDBUpgradePipeline == null) {
			mDBUpgradePipeline = new DBVersionNodePipeline(mContext);
		}
	}

	private void executeDBPipeline(int fromVersion, SQLiteDatabase db,
			ConnectionSource cSource, boolean executeFurther) throws Exception {

		initDBUpgradePipeline();
		mDBUpgradePipeline.upgradeDBIfRequired(fromVersion, db, cSource,
				executeFurther, this);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cSource) {
		try {

			// A new database is built by running the pipeline from the zero version with
			// executeFurther set to false. onUpgrade instead starts from the file's old version
			// with it set to true.
			executeDBPipeline(mContext.getResources().getInteger(
					R.integer.dbversion_zero_key), db, cSource, false);
		} catch (DBVersionException dbve) {
			throw new RuntimeException(dbve);
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cSource,
			int oldVersion, int newVersion) {
		try {

			executeDBPipeline(oldVersion, db, cSource, true);
		} catch (DBVersionException dbve) {
			throw new RuntimeException(dbve);
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void clearTableForClass(Class<?> entityClass) {
		try {
			// Deletes all rows but keeps the table; a SQLException is rethrown unchecked.
			TableUtils.clearTable(getConnectionSource(), entityClass);
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		}
	}

	public Context getContext() {
		return mContext;
	}
}
