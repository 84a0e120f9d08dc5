package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServiceRecord;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VehicleStore {

	public static final int MAX_VEHICLES_IN_GARAGE = 5; 

	// These are the different units/categories for mileage (total miles, miles per wk/mo/yr)
	public static final int MILEAGE_UNIT_WEEK = 0;
	public static final int MILEAGE_UNIT_MONTH = 1;
	public static final int MILEAGE_UNIT_YEAR = 2;

	/**
	 * Default average: 12500 miles per year.
	 */
	public static final int DEFAULT_AVERAGE_MILES_UNIT = MILEAGE_UNIT_YEAR;
	public static final int DEFAULT_AVERAGE_MILES = 12500;
	
	// These are the maximum values for total and per mileage categories
	public static final int MAX_MILEAGE_WEEK = 5000;
	public static final int MAX_MILEAGE_MONTH = 20000;
	public static final int MAX_MILEAGE_YEAR = 240000;
	public static final int MAX_TOTAL_MILEAGE = 500000;

	// These denote the maximum number of miles and number of days to display in service plan
	public static final int MAX_DISPLAY_MILES = 5000;
	public static final int MAX_DISPLAY_DAYS = 100;

	// This denotes the change in recorded mileage that triggers a service plan redisplay if exceeded
	public static final int MILEAGE_THRESHOLD_SERVICE_RECALC = 5000;

	// These represent the static values of frequency we will use, but the underlying data values
	// can be anything
	public static final String INTERVAL_OR_LIGHT_FREQUENCY = "I";
	/**
	 * INTERVAL_OR_LIGHT_FREQUENCY is itself one of the valid values.
	 */
	public static final String[] VALID_FREQUENCIES = new String[] {
		"E", "P", "X", INTERVAL_OR_LIGHT_FREQUENCY
	};

	// Service expiration date
	public static final int SERVICE_EXPIRE_YEAR = 2016;
	public static final int SERVICE_EXPIRE_MONTH = 1;
	public static final int SERVICE_EXPIRE_DAY = 1;
	
	public static final String OBDII_EOBD = "OBDII/EOBD";

	// These constants represent the item and associated action that correspond
	// to a "tire rotation" entry
	public static final String SERVICE_TIRE_ROTATE_ITEM = "WT";
	public static final String SERVICE_TIRE_ROTATE_ACTION = "IRT";
	// These constants represent the items and action for an engine oil and oil filter change
	public static final String SERVICE_OIL_CHANGE_1_ITEM = "CRCS";
	public static final String SERVICE_OIL_CHANGE_1_ACTION = "CF";
	public static final String SERVICE_OIL_CHANGE_2_ITEM = "OFLT";
	public static final String SERVICE_OIL_CHANGE_2_ACTION = "REP";
	
	private static VehicleStore oSingleton;
	private VehicleDao vehicleDao; 
	private UScanOrmLiteDatabaseHelper databaseHelper;

	/**
	 * Synchronized so concurrent first calls build one instance. The application context is kept
	 * so the singleton does not hold a shorter-lived context.
	 */
	public static synchronized VehicleStore getVehicleStore(Context context)
	{
		if (oSingleton == null){
			oSingleton = new VehicleStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private VehicleStore(Context context){
		openConnection(context);
	}
	
	/**
	 * Opens the connection to the database, and creates the Vehicle DAO if it doesn't already exist
	 * @param context The context used to obtain the database helper
	 * @throws RuntimeException if error occurs creating vehicle DAO from database helper 
	 */
	public void openConnection(Context context)
	{
		// Helper and DAO are replaced only when missing or closed. The cast assumes the helper's
		// Vehicle DAO implements VehicleDao.
		if ((databaseHelper == null) || (!databaseHelper.isOpen())){
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			try {
				
				vehicleDao = (VehicleDao) databaseHelper.getDao(Vehicle.class);
			} catch (java.sql.SQLException e) {
				// Wrapped unchecked so the constructor and getVehicleStore need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}
	
	public boolean createVehicle (Vehicle vehicle){
		boolean success = true;
	
		try{
			// Success means only that no SQLException was thrown; the count returned by create is
			// not checked.
			vehicleDao.create(vehicle);
		} catch (java.sql.SQLException e){
			success = false;
		}
		
		return success;
	}
	

	/**
	 * Returns null, not an empty list, if the query fails.
	 */
	public List<Vehicle> getAllVehicles(){

		List<Vehicle> vehicles= null;
		try{
			vehicles = vehicleDao.queryForAll();
		} catch (java.sql.SQLException e){
			
		}
		
		return vehicles;
	}
	
	/**
	 * Null both when no vehicle has this id and when the query fails.
	 */
	public Vehicle getVehicleById(int id){
		Vehicle theVehicle= null;
		
		try{
			theVehicle = vehicleDao.queryForId(id);
		} catch (java.sql.SQLException e){
			
		}
		
		return theVehicle;
	}
	
	public boolean updateVehicle(Vehicle vehicle)
	{
		boolean success = true;

		try{
			vehicleDao.update(vehicle);
		} catch (java.sql.SQLException e){
			success = false;
		}

		return success;
	}

	public boolean deleteVehicle(Vehicle vehicle)
	{
		boolean status = false;
		
		try {
			// Only a count of exactly 1 is success; a failed dependent delete returns its own
			// count and gives false.
			if ( 1 == vehicleDao.delete(vehicle)){
				status = true;
			}
		} catch (java.sql.SQLException e) {
		}
		
		return status;
	}
	
	public void deleteAllVehicles(){
		// Clear the vehicle attribute and vehicle tables
		databaseHelper.clearTableForClass(VehicleAttribute.class);
		databaseHelper.clearTableForClass(Vehicle.class);

	}

	/**
	 * Returns whether the database connection of this store is open
	 * @return boolean true if the database connection is open
	 */
	public boolean isOpen() {
		return databaseHelper.isOpen();
	}

	
	/**
	 * Saves the list of modules associated with the given vehicle and sets the vehicle to indicate that the modules of the vehicle have been read
	 * @param vehicle The vehicle associated with the modules
	 * @return boolean true if the module list and vehicle are successfully updated 
	 */
	public boolean saveVehicleModules(Vehicle vehicle) {
		boolean success = false;

		try {
			// 0 comes back when the module list is empty or a write failed; both give false.
			if (vehicleDao.saveVehicleModules(vehicle) == 1){
				success = true;
			}
		} catch (java.sql.SQLException e) {
		}

		return success;
	}

	/**
	 * Returns a list of the module instances associated with the given vehicle
	 * @param vehicle The vehicle instance
	 * @return List of module references associated with the vehicle
	 */
	public List<VehicleModuleXRef> getVehicleModules(Vehicle vehicle) {
		List<VehicleModuleXRef> moduleList = null;

		try {
			moduleList = vehicleDao.getVehicleModules(vehicle);
		} catch (java.sql.SQLException e) {
		}

		return moduleList;
	}
	
	/**
	 *  Saves the updated log entry information associated with a module in the given vehicle
	 * @param vehicle The vehicle associated with the module
	 * @param module The diagnostics module to be updated
	 * @param entry The log entry to persist
	 * @return boolean true if the vehicle module was successfully found and updated
	 */
	public boolean updateVehicleModuleLogEntry(
			Vehicle vehicle, DiagnosticsModule module,
			ActivityLogEntry entry) {
		boolean success = false;
		
		try {
			// 0 means no xref row matched this vehicle and module, which gives false.
			if (vehicleDao.updateVehicleModuleLogEntry(vehicle, module, entry) == 1){
				success = true;
			}
		} catch (java.sql.SQLException e) {
		}

		return success;

	}
	
	/**
	 * Stores a modified service plan entry to the local storage
	 * @param entry The service plan entry
	 */
	public void updateEntry(ServicePlanEntry entry){
    	try {
			Dao<ServicePlanEntry,Integer> dao = databaseHelper.getDao(ServicePlanEntry.class);
			dao.update(entry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a modified service record to the local storage
	 * @param record The service record
	 */
	public void updateRecord(ServiceRecord record){
    	try {
			Dao<ServiceRecord,Integer> dao = databaseHelper.getDao(ServiceRecord.class);
			dao.update(record);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 *  Removes all ServicePlanEntry objects with the given record number
	 * @param vehicle The vehicle instance that contains the service plan list
	 * @param nRecordNo The record number of the entries to be removed
	 */
	public void deleteServicePlanEntries (Vehicle vehicle, int nRecordNo){
		try {
			Collection<ServicePlanEntry> planEntries = vehicle.getServicePlan(); 
			List<ServicePlanEntry> entries2Delete = new ArrayList<ServicePlanEntry>();
			// A null service plan ends in the catch block, with nothing deleted.
			for (ServicePlanEntry entry : planEntries){
				if (entry.getRecNo() == nRecordNo){
					entries2Delete.add(entry);
				}
			}

			// Only create DAO if we needs an entry deleted
			if (entries2Delete.size() != 0){
				Dao<ServicePlanEntry, Integer> dao = databaseHelper.getDao(ServicePlanEntry.class);
				dao.delete(entries2Delete);
				// remove the entries from the vehicle collection to keep the in-memory copy in sync with the database
				planEntries.removeAll(entries2Delete);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all service records for the given vehicle and clears the service records collection
	 * @param vehicle The vehicle instance
	 */
	public void deleteServiceHistory(Vehicle vehicle){
		try {
			Dao<ServiceRecord, Integer> dao = databaseHelper.getDao(ServiceRecord.class);
			dao.delete(vehicle.getServiceRecords());
			// Cleared only after the delete succeeds; on failure the collection is left untouched.
			vehicle.getServiceRecords().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Adds vehicle module operations to the ORMLite DAO; VehicleDaoImpl implements it.
	 */
	public interface VehicleDao extends Dao<Vehicle, Integer>{

		/**
		 * Saves the list of modules associated with the given vehicle and sets the vehicle to indicate that the modules of the vehicle have been read
		 * @param vehicle The vehicle associated with the modules
		 * @return 1 if the module list and vehicle are successfully updated 
		 * @throws SQLException 
		 */
		public int saveVehicleModules(Vehicle vehicle) throws SQLException;
		
		/**
		 * Returns a list of the module instances associated with the given vehicle
		 * @param vehicle The vehicle instance
		 * @return List of module references associated with the vehicle
		 * @throws SQLException 
		 */
		public List<VehicleModuleXRef> getVehicleModules(Vehicle vehicle) throws SQLException;
		
		/**
		 *  Saves the updated log entry information associated with a module in the given vehicle
		 * @param vehicle The vehicle associated with the module
		 * @param module The diagnostics module to be updated
		 * @param logEntry The log entry to persist
		 * @return int the number of records updated (should be 1 if successful)
		 * @throws SQLException 
		 */
		public int updateVehicleModuleLogEntry(Vehicle vehicle, DiagnosticsModule module, ActivityLogEntry logEntry) 
				throws SQLException;
	}
	
}
