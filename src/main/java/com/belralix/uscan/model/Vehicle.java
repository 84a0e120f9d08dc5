/*
 * Holds one saved vehicle as an ORMLite row in the vehicles table, read and written through
 * VehicleDaoImpl, with the vehicle ID block and profile each serialized whole into a single
 * column. Service records, plan entries, module links and attributes live in other tables that
 * point back to this row; each add method puts an item into the matching collection and also sets
 * the item's vehicle, so the back reference is in place before the item is saved. The two
 * last-scan log entries are loaded along with the vehicle. The navigation state has no column, so
 * it lives only in memory and is rebuilt through initializeNavigationState.
 */
package com.belralix.uscan.model;

import android.content.res.Resources;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.control.storage.VehicleDaoImpl;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

//This class represents the data that the vehicle DAO uses

@DatabaseTable(tableName = "vehicles", daoClass = VehicleDaoImpl.class)
public class Vehicle {

	/**
	 * The database assigns this on insert, so it stays 0 on a vehicle that has not been created
	 * yet.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String year;
	@DatabaseField
	private String make;
	@DatabaseField
	private String model;
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String engine;
	@DatabaseField
	private int mileage;
	@DatabaseField
	private Date createdDate;
	@DatabaseField
	private Date modifiedDate;
	/**
	 * The column default only applies on the database side; in Java the flag is kept as an int
	 * where 0 means off and any other value means on.
	 */
	@DatabaseField(defaultValue="1")
	private int reminders;
	@DatabaseField
	private int avgMiles;
	@DatabaseField
	private boolean recalcServicePlan;
	@DatabaseField
	private int avgMilesUnit;
	/**
	 * Either entry may be null; auto refresh loads the full entry when the vehicle is read, so
	 * refreshLastScannedDisplays can read its end date without a separate query.
	 */
	@DatabaseField( canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private ActivityLogEntry lastLogQuickCheckLogEntry;
	@DatabaseField( canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private ActivityLogEntry lastLogEntry;

	@DatabaseField
	private boolean modulesHaveBeenRead;
	/**
	 * Serialized into one column, so changing a value inside the block or profile is only
	 * persisted when the whole vehicle row is updated.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private VehicleIDDataBlock dataBlock;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private VehicleProfile profile;
	@DatabaseField
	private boolean isUpgradeRequired;
	
	/**
	 * Lazy collections that no constructor assigns, so on a freshly built vehicle they stay null
	 * until a setter runs or the DAO supplies them when reading.
	 */
	@ForeignCollectionField(eager=false)
	private Collection<VehicleModuleXRef> modules;
	@ForeignCollectionField(eager=false)
	private Collection<ServiceRecord> serviceRecords;
	@ForeignCollectionField(eager=false)
	private Collection<ServicePlanEntry> servicePlan;
	@ForeignCollectionField(eager=false)
	private Collection<VehicleAttribute> attributes;	
	
	/**
	 * Has no DatabaseField annotation, so it is never stored and is null after a load until
	 * initializeNavigationState or setNavigationState runs.
	 */
	private VehicleNavigationState navigationState;
	
	public Vehicle(){
		// Delegates with permanent ID 0, a null VIN, null text fields and mileage 0; a no-arg
		// constructor is also what ORMLite uses to build rows it reads.
		this(0, null, null, null, null, null, null, 0);
	}
		
	public Vehicle(int PermanentVehicleID, String nickName, String year, String make, String model, String VIN, String engine, int mileage) {
		this.engine = engine;
		this.nickName = nickName;
		this.year = year;
		this.make = make;
		this.model = model;
		this.mileage = mileage;
		this.attributes = new ArrayList<VehicleAttribute>(10);
		// Reminders start on here, matching the column default.
		this.reminders = 1;
    	
		dataBlock = new VehicleIDDataBlock();
		dataBlock.setVIN(VIN);
		dataBlock.setPermanentVehicleID(PermanentVehicleID);
		profile = new VehicleProfile();
	}			
		
	/**
	 * Null block or profile arguments are swapped for fresh empty objects so later getters never
	 * return null; unlike the other constructor, reminders is left at 0, so getReminders returns
	 * false until it is set.
	 */
	public Vehicle(VehicleIDDataBlock idDataBlock, VehicleProfile profile, String nickName, String year, String make, String model, String engine, int mileage) {
		this.engine = engine;
		this.nickName = nickName;
		this.year = year;
		this.make = make;
		this.model = model;
		this.mileage = mileage;
		this.attributes = new ArrayList<VehicleAttribute>(10);
		
		if (idDataBlock != null) {
			this.dataBlock = idDataBlock;
		} else {
			this.dataBlock = new VehicleIDDataBlock();
		}
		if(profile != null) {
			this.profile = profile;
		} else {
			this.profile = new VehicleProfile();
		}        
    }
	
	//refresh the string in the ActivityLogEntry used for display in the last scanned tab of the profile
    //should be called whenever displaying the result of lastLogQuickCheckLogEntry or lastLogEntry in any way
	public void refreshLastScannedDisplays(Resources res){
    	// Entries that are null are skipped, so a vehicle that was never scanned leaves nothing to
    	// refresh.
    	if(lastLogQuickCheckLogEntry != null){
    		lastLogQuickCheckLogEntry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(res, lastLogQuickCheckLogEntry.getEndDate()));
    	}
    	if(lastLogEntry != null){
    		lastLogEntry.setScanDisplayString(UScanConvert.leoDateToLastScannedDisplay(res, lastLogEntry.getEndDate()));
    	}
    }
	
	//set the navigationState for this vehicle
	public void initializeNavigationState(Resources res){
		// Each call replaces any existing state with a new one, dropping every diagnostics level
		// pushed so far.
		navigationState = new VehicleNavigationState(res);
	}
	
	public VehicleNavigationState getNavigationState(){
		return navigationState;
	}
	
	public void setNavigationState(VehicleNavigationState newState){
		navigationState = newState;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	
	public int getMileage() {
		return mileage;
	}
	public void setMileage(int mileage) {
		this.mileage = mileage;
	}	
	
	public int getAverageMiles() {
		return avgMiles;
	}
	
	public int getAverageMilesUnit() {
		return avgMilesUnit;
	}
	
	public void setAverageMiles(int avgMiles) { 
		this.avgMiles = avgMiles;
	}
	
	public void setAverageMilesUnit(int avgMilesUnit) { 
		this.avgMilesUnit = avgMilesUnit;
	}
	
	/**
	 * Any nonzero stored value reads as true, while setReminders only ever writes 1 or 0.
	 */
	public boolean getReminders() {
		return reminders != 0;
	}
	public void setReminders(boolean reminders) {
		this.reminders = reminders? 1 : 0 ;
	}	
	
	public void setRecalculateServicePlan(boolean flag)
	{
		this.recalcServicePlan = flag;
	}
		
	public boolean getRecalculateServicePlan()
	{
		return this.recalcServicePlan;
	}

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMake() {
		return make;
	}
	public void setMake(String make) {
		this.make = make;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}	
	
	public String getEngine() {
		return engine;
	}
	
	public void setEngine(String e) {
		this.engine = e;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Date getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(Date modifyDate) {
		this.modifiedDate = modifyDate;
	}
	
	public Collection<VehicleAttribute> getAttributes() {
		return attributes;
	}
	public void setAttributes(Collection<VehicleAttribute> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * Safe to call after either constructor because both create the attributes list; it also sets
	 * the item's vehicle so the foreign key is filled when the item is saved.
	 */
	public void addAttribute(VehicleAttribute item) {
		this.attributes.add(item);
		item.setVehicle(this);
	}

	public ActivityLogEntry getLastLogEntry() {
		return this.lastLogEntry;
	}
	
	public void setLastLogEntry(ActivityLogEntry lastLogEntry) {
		this.lastLogEntry = lastLogEntry;
	}

    public boolean getModulesHaveBeenRead() {
    	return this.modulesHaveBeenRead;
    }
    
    public void setModulesHaveBeenRead(boolean modulesHaveBeenRead) {
    	this.modulesHaveBeenRead = modulesHaveBeenRead;
    }
	    
    public Collection<VehicleModuleXRef> getModules() {
    	return modules;
    }
    
    public void setModules(Collection<VehicleModuleXRef> modules){
    	this.modules = modules;
    }
    
    /**
     * The modules collection must already be set, by setModules or by the DAO, or this throws a
     * NullPointerException.
     */
    public void addModule(VehicleModuleXRef xref){
    	this.modules.add(xref);
    	xref.setVehicle(this);
    }

    /**
	 * @return the serviceRecords
	 */
	public Collection<ServiceRecord> getServiceRecords() {
		return serviceRecords;
	}

	/**
	 * @param serviceRecords the serviceRecords to set
	 */
	public void setServiceRecords(Collection<ServiceRecord> serviceRecords) {
		this.serviceRecords = serviceRecords;
	}
	
	/**
	 * @param serviceRecord the record to append
	 */
	public void addServiceRecord(ServiceRecord serviceRecord) {
		// Requires serviceRecords to have been set first; on a freshly constructed vehicle it is
		// null and this throws.
		serviceRecords.add(serviceRecord);
		serviceRecord.setVehicle(this);
	}

	/**
	 * @return the servicePlan
	 */
	public Collection<ServicePlanEntry> getServicePlan() {
		return servicePlan;
	}

	/**
	 * @param servicePlan the servicePlan to set
	 */
	public void setServicePlan(Collection<ServicePlanEntry> servicePlan) {
		this.servicePlan = servicePlan;
	}
	
	public void addServicePlan(ServicePlanEntry planEntry) {
		// Like addServiceRecord, this needs servicePlan to be non-null and links the entry back to
		// this vehicle.
		servicePlan.add(planEntry);
		planEntry.setVehicle(this);
	}

	public void setLastLogQuickCheckLogEntry(ActivityLogEntry lastLogQuickCheckLogEntry) {
		this.lastLogQuickCheckLogEntry = lastLogQuickCheckLogEntry;
	}

	public ActivityLogEntry getLastLogQuickCheckLogEntry() {
		return lastLogQuickCheckLogEntry;
	}
	public VehicleIDDataBlock getDataBlock(){
		return dataBlock;
	}

	public VehicleProfile getProfile() {
		return profile;
	}

	public void setProfile(VehicleProfile profile) {
		this.profile = profile;
	}
	
	public boolean getIsUpgradeRequired(){
		return this.isUpgradeRequired;
	}
	
	public void setIsUpgradeRequired(boolean required) {
		this.isUpgradeRequired = required;
	}
	
	public String getYearMakeModel(){
		// Null parts are written as the text "null", so a vehicle built by the no-arg constructor
		// yields "null null null".
		return year + " " + make + " " + model;
	}
	
	@Override
	public String toString(){
		// A null or empty nickname falls back to the year, make and model line.
		if (nickName != null && nickName.length() != 0 )
			return nickName;
		else
			return getYearMakeModel();
	}
	
	/**
	 * Return a single service record (the most recent one with the given record number).
	 * Returns null if no service records match the record number
	 */
	public ServiceRecord getLastServiceFor(int recordNo){
		// Keeps the match with the strictly latest date: records numbered 5 with times 100 and 200
		// give the one at 200, while an equal time keeps the record found first. Every matching
		// record must have a non-null date, and serviceRecords must be set.
		ServiceRecord latestRecord = null;
		for(ServiceRecord record:getServiceRecords()){
			if(	(record.getRecordNo() == recordNo) 
				&&
				(latestRecord==null ||  record.getDate().getTime() > latestRecord.getDate().getTime())
			) latestRecord = record;
		}
		return latestRecord;
	}
	
}
