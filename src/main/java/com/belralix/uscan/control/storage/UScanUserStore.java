/*
 * Gives access to the app's user row under the fixed id 1 through an ORMLite DAO on the shared
 * database helper. initializeUScanUser creates that row, and getUser returns it, or null when no
 * such row exists or the query fails.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.UScanUser;

import java.sql.SQLException;

public class UScanUserStore {
	private static UScanUserStore oSingleton;

	private UScanOrmLiteDatabaseHelper databaseHelper;
	private Dao<UScanUser, Integer> userDao;
	private static final int USCAN_USER_ID = 1;

	public static synchronized UScanUserStore getUserStore(Context ctx) {
		if (oSingleton == null) {
			oSingleton = new UScanUserStore(ctx.getApplicationContext());
		}
		return oSingleton;
	}

	public void initializeUScanUser() throws SQLException{
		
			UScanUser scanUser = new UScanUser();
			scanUser.setId(USCAN_USER_ID);
			userDao.create(scanUser);
		
	}

	public UScanUserStore(Context ctx) {
		openConnection(ctx);
	}

	public void openConnection(Context context) {
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			try {
				userDao = databaseHelper.getDao(UScanUser.class);
			} catch (SQLException sqle) {
				throw new RuntimeException(sqle);
			}
		}
	}

	public UScanUser getUser() {
		UScanUser result = null;
		try {
			result = userDao.queryForId(USCAN_USER_ID);
		} catch (SQLException sqle) {
		}
		return result;
	}

	public boolean updateUser(UScanUser user) {
		boolean result = false;
		try {

			// True only when exactly one row was updated; no matching row or a SQLException both
			// give false.
			if (userDao.update(user) == 1) {
				result = true;
			}
		} catch (SQLException sqle) {
		}
		return result;
	}

}
