/*
 * Reads maintenance schedules and records from a separate database file through one process-wide
 * store. getInstance builds that instance from the application context, and openConnection opens
 * the file through CopyDatabaseOrmLiteDatabaseHelper and fetches the schedule DAO. Queries return
 * an empty list or null instead of throwing SQLException.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.belralix.uscan.model.MaintenanceRecord;
import com.belralix.uscan.model.MaintenanceScheduleItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceStore {

	/**
	 * File name and version handed to the helper whenever it is opened.
	 */
	private static final String DATABASE_FILE_NAME = "motor.db";
	private static final int DATABASE_VERSION = 11;
	private static MaintenanceStore oSingleton;
	private CopyDatabaseOrmLiteDatabaseHelper databaseHelper;
	private  Dao<MaintenanceScheduleItem, String> dao;
			
	private MaintenanceStore(Context context) {
		openConnection(context);
	}


	 public static synchronized MaintenanceStore getInstance(Context context){
		 if (oSingleton == null){
			 oSingleton = new MaintenanceStore(context.getApplicationContext());
		 }
		 
		  return oSingleton;
	 }

	 /**
	  * Reopens only when no helper is set or the current one is closed, refetching the schedule
	  * DAO with it; a SQLException here is rethrown unchecked.
	  */
	 public void openConnection(Context context){
		if ((databaseHelper == null) || (databaseHelper.isOpen() == false)){

  databaseHelper = CopyDatabaseOrmLiteDatabaseHelper.getHelper(context,DATABASE_FILE_NAME,DATABASE_VERSION);
			try {
				    dao = databaseHelper.getDao(MaintenanceScheduleItem.class);
					} catch (SQLException e) {
					            // can't recover, so raise an exception
							throw new RuntimeException(e);
					         }
				}
		 }

	/**
	 * Selects schedule items whose LeoID matches, joined to records where Ss is 0 and either IntMi
	 * or IntMo is above 0; ORMLite's join needs a foreign field linking the two entities. Any
	 * SQLException gives an empty list.
	 */
	public List<MaintenanceScheduleItem> getMaintenanceSchedule(int leoId) {
		List<MaintenanceScheduleItem> schedules;
		try {

			Dao<MaintenanceRecord,Integer> recordDao = databaseHelper.getDao(MaintenanceRecord.class);
			QueryBuilder<MaintenanceRecord,Integer> innerQuery = recordDao.queryBuilder();  
			QueryBuilder<MaintenanceScheduleItem,String> query =  dao.queryBuilder();
			
			Where<MaintenanceRecord,Integer> innerWhere = innerQuery.where();
			             
			innerWhere.and(innerWhere.eq("Ss", 0),  
					innerWhere.or(innerWhere.gt("IntMi", 0), innerWhere.gt("IntMo", 0)));

			query.where().eq("LeoID", leoId);

			query.join(innerQuery);

			schedules = query.query();
		}catch(SQLException e) {
			schedules = new ArrayList<MaintenanceScheduleItem>();
		}
		return schedules;
	}
	/**
	 * Null means no record with that id or a failed lookup.
	 */
	public MaintenanceRecord getMaintenanceRecord(int id) {
		MaintenanceRecord result = null;

		try{
			Dao<MaintenanceRecord,Integer> recordDao = databaseHelper.getDao(MaintenanceRecord.class);
			result = recordDao.queryForId(id);
		}
		catch(SQLException sqle) {

		}

		return result;
	}

}
