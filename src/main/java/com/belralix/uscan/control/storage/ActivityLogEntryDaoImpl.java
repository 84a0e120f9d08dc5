/*
 * An ORMLite DAO for activity log entries that also keeps the related DiagnosticsItem rows and the
 * vehicle's last-entry links in step. create stores a new diagnostics item first, stamps the start
 * date, inserts the entry, and then points the vehicle at it. delete removes the diagnostics item
 * before the entry. startProcess and endProcess mark an entry's start and end, and
 * getLogEntriesByVehicle reloads each entry's diagnostics item by id.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActivityLogEntryDaoImpl extends BaseDaoImpl<ActivityLogEntry, Integer> implements ActivityLogStore.ActivityLogEntryDao
{
	public static String COL_HASSRSLICENSEDCODESINRESULTS= "hasSRSLicensedCodesInResults";
	
	/**
	 * Created by every constructor through initDiagnosticsItemDao; create, delete and the vehicle
	 * query all depend on it.
	 */
	private Dao<DiagnosticsItem, Integer> diagnosticsDao;
	
	public ActivityLogEntryDaoImpl(ConnectionSource connectionSource) throws SQLException 
    {
        super(connectionSource, ActivityLogEntry.class);
        initDiagnosticsItemDao(connectionSource);
    }
 
    public ActivityLogEntryDaoImpl(ConnectionSource connectionSource,
            DatabaseTableConfig<ActivityLogEntry> tableConfig) throws SQLException 
    {
        super(connectionSource, tableConfig);
        initDiagnosticsItemDao(connectionSource);
    }
 
    public ActivityLogEntryDaoImpl(ConnectionSource connectionSource,
            Class<ActivityLogEntry> clazz) throws SQLException 
    {
        super(connectionSource, clazz);
        initDiagnosticsItemDao(connectionSource);
    }
    
    private void initDiagnosticsItemDao(ConnectionSource connectionSource) throws SQLException
    {
    	this.diagnosticsDao = DaoManager.createDao(connectionSource, DiagnosticsItem.class);
    }
	
	@Override
	public int create(ActivityLogEntry data) throws SQLException
	{
		int result;
		
		//first save fk objects before super.create() to make sure foreign table rows are in place
		DiagnosticsItem diagnosticsItem = data.getDiagnosticsItem();
		// Only an item whose id is -1 is inserted here; any other id is treated as already stored
		// and linked as is.
		if (diagnosticsItem != null && diagnosticsItem.getId() == -1)
		{		
			result = diagnosticsDao.create(diagnosticsItem);
			// If the item insert does not report exactly one row, that count is returned and the
			// entry itself is never inserted.
			if ( result != 1 )
			{
				return result;
			}
		}
		
		// Every create overwrites the start date with the current GMT time, including creates made
		// through startProcess.
		data.setStartDate(UScanConvert.currentDateInGMT());
		
		result = super.create(data); 
		
		if (result == 1)
		{
			//update vehicle.lastLogEntry
			Vehicle vehicle = data.getVehicle();
			// The vehicle is updated only after the entry insert reports one row, and only if its
			// id is above 0.
			if ( vehicle != null && vehicle.getId() > 0 )
			{
				Dao<Vehicle, Integer> vehicleDao = DaoManager.createDao(connectionSource, Vehicle.class);
				vehicle.setLastLogEntry(data);
				
				//if quickcheck, set as last quickcheck as well
				if (diagnosticsItem != null &&
					diagnosticsItem.getNavigationDestination() == DiagnosticsNavigationEvent.DesiredDestination.QuickCheck)
				{
					vehicle.setLastLogQuickCheckLogEntry(data);
				}
				
				// This writes the vehicle row, not the entry, so the result still reflects only
				// the entry insert.
				vehicleDao.update(vehicle);
			}
		}
		
		return result;
	}

	@Override
	public int delete(ActivityLogEntry data) throws SQLException
	{
		int result;
		
		if (data.getDiagnosticsItem() != null)
		{
			result = diagnosticsDao.delete(data.getDiagnosticsItem());
			// A count of zero or less returns early, so the entry row stays whenever its
			// diagnostics item was not deleted.
			if ( result <= 0 )
			{
				return result;
			}
		}
		result = super.delete(data);
		
		return result;
	}

	@Override
	public int endProcess(ActivityLogEntry entry) throws SQLException
	{
		entry.setEndDate(UScanConvert.currentDateInGMT());
		
		// Only the end date is set here; the other fields are saved as the caller left them.
		return super.update(entry);
	}
	
	@Override
	public int startProcess(ActivityLogEntry entry) throws SQLException
	{
		entry.setLogEntryResultState(ActivityLogEntry.LogEntryResultState.Scanning);
		
		// This goes through create above, so the start date, the diagnostics item insert and the
		// vehicle links all apply.
		return this.create(entry);
	}
	
	@Override
	public int endProcess(int entryId, ActivityLogEntry.LogEntryResultState resultStatus, String resultDescription,
							String displayDrawableName, ActivityLogEntry.DrawableType displayDrawableType) throws SQLException
	{
		ActivityLogEntry entry = this.queryForId(entryId);
		int result;
		if (entry != null)
		{
			entry.setLogEntryResultState(resultStatus);
			entry.setDescription(resultDescription);
			entry.setDrawableResourceName( displayDrawableName );
			entry.setDrawableType( displayDrawableType );
			
			result = this.endProcess( entry );
		}
		else
		{
			// An unknown id gives 0, the same value as an update that changed no rows.
			result = 0;
		}
		return result;
	}

	@Override
	public List<ActivityLogEntry> getLogEntriesByVehicle(Vehicle vehicle, boolean includeNonViewableEntries) throws SQLException
	{
		List<ActivityLogEntry> entries = new ArrayList<ActivityLogEntry>(25);
		
		QueryBuilder<ActivityLogEntry, Integer> queryBuilder = queryBuilder();
		Where<ActivityLogEntry, Integer> where = queryBuilder.where();
		where.eq("vehicle_id", vehicle.getId());
		
		List<ActivityLogEntry> results = queryBuilder.query();
		
		for (ActivityLogEntry result : results)
		{
			// Entries that are not navigatable are skipped unless includeNonViewableEntries is
			// true.
			if (result.getIsNavigatable() == false && !includeNonViewableEntries )
			{
				continue;
			}
			// The queried entry's diagnostics item is replaced with the full row loaded by its id.
			result.setDiagnosticsItem( this.diagnosticsDao.queryForId(result.getDiagnosticsItem().getId()) );
			
			entries.add(result);
		}
		
		return entries;
	}
}
