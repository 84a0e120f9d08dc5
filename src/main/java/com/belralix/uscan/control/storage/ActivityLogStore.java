/*
 * Wraps the ORMLite DAOs for log processes and log entries, which it gets from
 * UScanOrmLiteDatabaseHelper. getActivityLogStore shares one instance built from the application
 * context, while the public constructor takes a helper directly. The public methods catch
 * SQLException and return false or null instead. synchronizeActivityLogProcessTable inserts or
 * refreshes a fixed set of process rows. Entry lifecycle calls are passed to
 * ActivityLogEntryDaoImpl through the ActivityLogEntryDao interface.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.R;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ActivityLogProcess;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class ActivityLogStore
{
	/**
	 * These keys serve as process ids. synchronizeActivityLogProcessTable writes seven of them;
	 * AUTOID, GLOBALADDRESSES, LIVEDATA, CALIBRATEVSA and VALIDATEPIDS are not among those seven.
	 */
	public static final String PROCESS_KEY_VEHICLEID = "VEHICLEID";
	public static final String PROCESS_KEY_AUTOID = "AUTOID";
	public static final String PROCESS_KEY_DISCOVER_MODULES = "DISCOVERMODULES";
	public static final String PROCESS_KEY_ERASE_CODES = "ERASECODES";
	public static final String PROCESS_KEY_MISC = "MISC";
	public static final String PROCESS_KEY_LOADPROGRAM = "LOADPROGRAM";
	public static final String PROCESS_KEY_QUICKCHECK = "QUICKCHECK";
	public static final String PROCESS_KEY_READ_CODES = "READCODES";
	public static final String PROCESS_KEY_GLOBAL_ADDRESSES = "GLOBALADDRESSES";
	public static final String PROCESS_KEY_LIVE_DATA = "LIVEDATA";
	public static final String PROCESS_CALIBRATE_VSA = "CALIBRATEVSA";
	public static final String PROCESS_KEY_VALIDATE_PIDS = "VALIDATEPIDS";
		
	private UScanOrmLiteDatabaseHelper databaseHelper;
	
	private Dao<ActivityLogProcess, String> processDao;
	/**
	 * createDaos casts the helper's entry DAO to this interface, so that DAO must implement it or
	 * construction throws ClassCastException.
	 */
	public interface ActivityLogEntryDao extends Dao<ActivityLogEntry, Integer> 
	{
		public int startProcess(ActivityLogEntry entry) throws SQLException;
		public int endProcess( ActivityLogEntry entry ) throws SQLException;
		public int endProcess( int entryId, ActivityLogEntry.LogEntryResultState resultStatus, String resultDescription,
								String displayDrawableName, ActivityLogEntry.DrawableType displayDrawableType ) throws SQLException;
		public List<ActivityLogEntry> getLogEntriesByVehicle(Vehicle vehicle, boolean includeNonViewableEntries) throws SQLException;
	}
	private ActivityLogEntryDao entryDao;
	
	private ActivityLogStore(Context context)
	{
		openConnection(context);
	}
	
	
	private void openConnection(Context context)
	{
		// A new helper and new DAOs are fetched only when there is no helper or the current one is
		// closed.
		if (databaseHelper == null || !databaseHelper.isOpen() )
		{
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			createDaos();
		}
	}
	
	/**
	 * Unlike getActivityLogStore, this creates a separate store around the given helper, outside
	 * the shared instance.
	 */
	public ActivityLogStore(UScanOrmLiteDatabaseHelper databaseHelper)
	{
		super();
		this.databaseHelper = databaseHelper;
		createDaos();
	}


	private void killDaos()
	{
		processDao = null;
		entryDao = null;
	}
	
	private void createDaos()
	{
		try
		{
			processDao = databaseHelper.getDao(ActivityLogProcess.class);
			entryDao = (ActivityLogEntryDao)databaseHelper.getDao(ActivityLogEntry.class);
		}
		catch (SQLException e)
		{
			// The checked exception is rethrown as unchecked, so a store whose DAOs cannot be
			// built is never returned.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Public methods.  Although there are many comparable queryForX implementations,
	 * they are left out for greater flexibility and isolation of db code
	 *
	 */
	
	public void synchronizeActivityLogProcessTable()
	{
		List<ActivityLogProcess> entryProcesses = new LinkedList<ActivityLogProcess>();
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_VEHICLEID, R.string.SID_BUTTON_AUTOID,false));
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_DISCOVER_MODULES, R.string.SID_BUTTON_RETRIEVE_MODULES,false));
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_ERASE_CODES, R.string.SID_MSG_TURN_KEY_ON,false));
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_MISC, 0,false));
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_LOADPROGRAM, 0,false));
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_QUICKCHECK, R.string.SID_HEADER_QUICKCHECK,true));
		entryProcesses.add( new ActivityLogProcess(PROCESS_KEY_READ_CODES, R.string.SID_MSG_TURN_KEY_ON,true));
		
		// Each process is saved on its own and its boolean result is dropped, so one failed save
		// does not stop the rest.
		for (ActivityLogProcess process : entryProcesses)
		{
			saveProcess(process);
		}
	}
	
	private boolean saveProcess(ActivityLogProcess process)
	{
		boolean result = true;
		int updated;
		String entryProcessId = process.getId();
	
		
		try
		{
			// This is an upsert: a missing row is created, and an existing row gets only its
			// display resource and navigatable flag refreshed, so repeated calls give the same
			// table.
			ActivityLogProcess existingProcess = processDao.queryForId(entryProcessId);
			if (existingProcess == null)
			{
				result = processDao.create(process) == 1; 
			}
			else
			{
				existingProcess.setDisplayResourceId(process.getDisplayResourceId());
				existingProcess.setIsNavigatable(process.getIsNavigatable());
				updated = processDao.update( existingProcess );
				
				result = updated == 1;
			}
		}
		catch(SQLException e)
		{
			// A database error reports false, the same as a write that did not affect exactly one
			// row.
			result = false;
		}
		
		return result;
	}
	
	public boolean startProcess( ActivityLogEntry entry )
	{
		try
		{
			// True only when exactly one row was created; a SQLException falls through to false.
			return entryDao.startProcess(entry) == 1;
		}
		catch (SQLException e)
		{
		}
		
		return false; 
	}
	
	public List<ActivityLogEntry> getAllEntries()
	{
		List<ActivityLogEntry> result;
		
		try
		{
			result = entryDao.queryForAll();
		}
		catch (SQLException e)
		{
			// Null marks a failed query, unlike an empty list, which means no entries.
			result = null;
		}
		
		return result;
	}
	
	public ActivityLogEntry getEntryById(int id)
	{
		ActivityLogEntry result;
		
		try 
		{
			result = entryDao.queryForId(id);
		}
		catch (SQLException e)
		{
			result = null;
		}
		
		return result;
	}
	
	public boolean endProcess(ActivityLogEntry logEntry)
	{
		boolean result;
		try
		{
			result = entryDao.endProcess(logEntry) == 1;
		}
		catch ( SQLException e)
		{
			result = false;
		}
		return result;
	}
	
	public boolean endProcess(int entryId, ActivityLogEntry.LogEntryResultState resultStatus, String resultDescription,
								String displayDrawableName, ActivityLogEntry.DrawableType displayDrawableType)
	{
		boolean result;
		
		try
		{
			// This is also false when no entry has that id, because the DAO returns 0 in that
			// case.
			result = entryDao.endProcess(entryId, resultStatus, resultDescription, displayDrawableName, displayDrawableType) == 1;		
		} 
		catch (SQLException e) 
		{
			result = false;
		}
		
		return result;
	}
	
	public List<ActivityLogEntry> getEntriesByVehicle(Vehicle vehicle, boolean includeNonViewableEntries)
	{
		List<ActivityLogEntry> entries;
		 
		try
		{
			entries = entryDao.getLogEntriesByVehicle(vehicle, includeNonViewableEntries);
		}
		catch(SQLException e)
		{
			// Null on a database error; callers must check for it before iterating.
			entries = null;
		}
		
		return entries;
	}
	
	public ActivityLogProcess getProcessById(String id)
	{
		ActivityLogProcess result;
		
		try
		{
			result = processDao.queryForId(id);
		}
		catch (SQLException e)
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * The store is created lazily under the class lock; only the first caller's context is used,
	 * and later contexts are ignored.
	 */
	public static synchronized ActivityLogStore getActivityLogStore(Context context)
	{
		if (oSingleton == null) 
		{
			oSingleton = new ActivityLogStore(context.getApplicationContext());
		}
		
		return oSingleton;
	}
	
	private static ActivityLogStore oSingleton;
	 
}
