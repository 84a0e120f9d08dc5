package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.util.UScanConvert;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * VehicleDaoImpl is the implementation of the VehicleDao methods
 */
public class VehicleDaoImpl extends BaseDaoImpl<Vehicle, Integer> implements VehicleStore.VehicleDao{

	/**
	 * The attribute and module xref tables share the column name "vehicle_id".
	 */
	private static final String FK_VEHICLEATTRIBUTE_VEHICLE = "vehicle_id";
	
	private static final String FK_VEHICLEMODULEXREF_VEHICLE = "vehicle_id";
	private static final String FK_VEHICLEMODULEXREF_MODULE = "module_id";
	private static final String COL_VEHICLEMODULEXREF_ERASEINDEX = "eraseIndex";
	private static final String COL_VEHICLEMODULEXREF_READINDEX = "readIndex";
	private static final String COL_VEHICLEMODULEXREF_LOOKUPINDEX = "lookupIndex";
	
	private ActivityLogEntryDaoImpl logEntryDao;
	private Dao<VehicleAttribute, Integer> attributeDao;
	private Dao<VehicleModuleXRef, Integer> moduleXRefDao;
	
	public VehicleDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Vehicle.class);
		initAttributeDao(connectionSource);
	}

	public VehicleDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Vehicle> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
		initAttributeDao(connectionSource);
	}

	public VehicleDaoImpl(ConnectionSource connectionSource, Class<Vehicle> clazz)
			throws SQLException {
		super(connectionSource, clazz);
		initAttributeDao(connectionSource);
	}

	/**
	 * Despite its name, this creates all three helper DAOs and every constructor calls it. The
	 * cast assumes the ActivityLogEntry DAO is an ActivityLogEntryDaoImpl; otherwise it throws
	 * ClassCastException.
	 */
	private void initAttributeDao(ConnectionSource connectionSource) throws SQLException {
		attributeDao = DaoManager.createDao(connectionSource, VehicleAttribute.class);
		logEntryDao = (ActivityLogEntryDaoImpl) DaoManager.createDao(connectionSource, ActivityLogEntry.class);
		moduleXRefDao = DaoManager.createDao(connectionSource, VehicleModuleXRef.class);
	}

	/**
	 * Updates the modification date to the current date-time and persists the update request
	 * @return 1 if the record is updated successfully
	 */
	@Override
	public int update(Vehicle data) throws SQLException {
		// Every update through this DAO stamps the modified date in GMT, including the flag update
		// in saveVehicleModules.
		data.setModifiedDate(UScanConvert.currentDateInGMT());
		return super.update(data);
	}

	/**
	 * Sets the created and modified dates to the current date-time and persists vehicle, attribute, and
	 * module reference information
	 * 
	 * @return 1 if the vehicle, its attributes, and module xref records are created successfully
	 */
	@Override
	public int create(Vehicle vehicle) throws SQLException {
		vehicle.setCreatedDate(UScanConvert.currentDateInGMT());
		// A new record starts with identical created and modified dates.
		vehicle.setModifiedDate(vehicle.getCreatedDate());
		int result = super.create(vehicle);
		
		// Child rows are written only after the vehicle insert returns 1, so they reference a
		// stored vehicle.
		if (result==1){
			// getAttributes() must not be null; unlike the modules, it is iterated without a
			// check.
			for (VehicleAttribute attr: vehicle.getAttributes()){
				attr.setVehicle(vehicle);
				result = attributeDao.create(attr);
				if (result !=1){
					break;
				}
			}

			if (result == 1){
				Collection<VehicleModuleXRef> moduleRefs = vehicle.getModules();
				// A null or empty module collection leaves result at 1.
				if (moduleRefs != null && moduleRefs.size() >0){
					for (VehicleModuleXRef moduleRef : moduleRefs){
						moduleRef.setVehicle(vehicle);
						result = moduleXRefDao.create(moduleRef);
						if (result != 1){
							break;
						}
					}
				}
			}
		}
		
		// 1 on full success. Otherwise this is the count from the first insert that failed, and
		// rows written before it remain.
		return result;
	}
	
	/**
	 * Deletes the given vehicle together with its log entries, attributes and module references
	 *  
	 * @param vehicle The instance of vehicle to be deleted
	 * @return 1 if the vehicle is deleted
	 */
	@Override
	public int delete(Vehicle vehicle) throws SQLException {
		int result;
		
		QueryBuilder<ActivityLogEntry, Integer> logQb = logEntryDao.queryBuilder();
		
		// Log entries are matched on "vehicle_id". The first delete returning 0 or less is
		// returned at once, leaving attributes, module references and the vehicle in place.
		logQb.where().eq(FK_VEHICLEATTRIBUTE_VEHICLE, vehicle.getId());
		for (ActivityLogEntry entry : logQb.query()){
			result = logEntryDao.delete(entry);
			if (result <= 0)
			{
				return result;
			}
		}
		
		DeleteBuilder<VehicleAttribute, Integer> attrDb = attributeDao.deleteBuilder();
		attrDb.where().eq(FK_VEHICLEATTRIBUTE_VEHICLE, vehicle.getId());
		// A vehicle with no attributes deletes zero rows here, and that does not stop the vehicle
		// delete.
		attributeDao.delete(attrDb.prepare());
		
		DeleteBuilder<VehicleModuleXRef, Integer> xrefDb = moduleXRefDao.deleteBuilder();
		xrefDb.where().eq(FK_VEHICLEMODULEXREF_VEHICLE, vehicle.getId());
		moduleXRefDao.delete(xrefDb.prepare());
		
		// The vehicle row is deleted last, after its dependent rows, so the result reflects the
		// vehicle row alone.
		result = super.delete(vehicle);
		
		return result;
	}

	/**
	 * Saves the list of modules associated with the given vehicle and sets the vehicle to indicate that the modules of the vehicle have been read
	 * @param vehicle The vehicle associated with the modules
	 * @return 1 if the module list and vehicle are successfully updated 
	 */
	@Override
	public int saveVehicleModules(Vehicle vehicle) throws SQLException {
		int result=0;

		// First clear the eraseIndex, readIndex, and lookupIndex from each VehicleModuleXRef record to indicate the module no longer supports that function
		UpdateBuilder<VehicleModuleXRef, Integer> updateBuilder = moduleXRefDao.updateBuilder();
		// Every xref row of this vehicle is reset to Integer.MIN_VALUE first, so modules absent
		// from vehicle.getModules() keep that mark. Rows are reset, never deleted.
		updateBuilder.updateColumnValue(COL_VEHICLEMODULEXREF_ERASEINDEX, Integer.MIN_VALUE);
		updateBuilder.updateColumnValue(COL_VEHICLEMODULEXREF_READINDEX, Integer.MIN_VALUE);
		updateBuilder.updateColumnValue(COL_VEHICLEMODULEXREF_LOOKUPINDEX, Integer.MIN_VALUE);
		updateBuilder.where().eq(FK_VEHICLEMODULEXREF_VEHICLE, vehicle.getId());
		updateBuilder.update();
		
		// Loaded after the reset, so these rows already carry Integer.MIN_VALUE until matched
		// below. Matching is by module name, not id, and with duplicate names the first row found
		// wins.
		List<VehicleModuleXRef> currentModuleRefs = getVehicleModules(vehicle);
		
		for (VehicleModuleXRef moduleRef : vehicle.getModules()){
			// Set the vehicle to the parent instance so we the same object reference in save
			moduleRef.setVehicle(vehicle);

			VehicleModuleXRef existingModuleRef = null;
			// Determine if this record is new or being updated
			for (VehicleModuleXRef testModuleRef : currentModuleRefs){
				if (moduleRef.getName().equals(testModuleRef.getName())){
					existingModuleRef = testModuleRef;
					break;
				}
			}
			
			// if the record is new, create it
			// otherwise, we need to update the record with the latest information from the vehicle update
			if (existingModuleRef == null){
				result = moduleXRefDao.create(moduleRef);
			} else {
				existingModuleRef.setEraseIndex(moduleRef.getEraseIndex());
				existingModuleRef.setReadIndex(moduleRef.getReadIndex());
				existingModuleRef.setLookupIndex(moduleRef.getLookupIndex());
				result = moduleXRefDao.update(existingModuleRef);
			}
			
			// Writes done before a failure stay stored. With an empty module list, result stays 0,
			// so the read flag is not set and 0 is returned.
			if (result != 1){
				break;
			}
		}
		
		// Set the fact that the modules have been read
		if (result == 1){
			vehicle.setModulesHaveBeenRead(true);
			// Update the vehicle instance with this flag
			result = update(vehicle);
		}
		
		return result;
	}
	
	/**
	 * Returns a list of the module instances associated with the given vehicle
	 * @param vehicle The vehicle instance
	 * @return List of module references associated with the vehicle
	 */
	@Override
	public List<VehicleModuleXRef> getVehicleModules(Vehicle vehicle) throws SQLException{
		QueryBuilder<VehicleModuleXRef, Integer> moduleXRefQb = moduleXRefDao.queryBuilder();
		moduleXRefQb.where().eq(FK_VEHICLEMODULEXREF_VEHICLE, vehicle.getId());
		
		return moduleXRefQb.query();
	}
	
	/**
	 * Persists an update to the foreign key of an activity log entry in the given {@link VehicleModuleXRef} record
	 * 
	 * @param vehicle The vehicle that contains the module
	 * @param module The module 
	 * @param logEntry The log entry to associate with the {@link VehicleModuleXRef} record
	 * @return The number of records updated (should be 1 if successful)
	 */
	@Override
	public int updateVehicleModuleLogEntry(Vehicle vehicle, DiagnosticsModule module, ActivityLogEntry logEntry) 
			throws SQLException{
		int result = 0;
		
		QueryBuilder<VehicleModuleXRef, Integer> moduleXRefQb = moduleXRefDao.queryBuilder();
		moduleXRefQb.where().eq(FK_VEHICLEMODULEXREF_MODULE, module.getId()).and().eq(FK_VEHICLEMODULEXREF_VEHICLE, vehicle.getId());
		// If several rows match, only the first is updated. 0 is returned when no row exists for
		// this vehicle and module pair.
		VehicleModuleXRef vehicleModule = moduleXRefQb.queryForFirst();
		if (vehicleModule != null){
			vehicleModule.setLastLogEntry(logEntry);
			result = moduleXRefDao.update(vehicleModule);
		}
		
		return result;
	}
}
