package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.VehicleProfile;

/**
 * Defines the class for getting descriptor metadata related to a vehicles identification number to compile 
 * vehicle information used by the application to change and provide information about
 * modules on the DVDB or Tablet.
 *
 */
public class DVDBQueryVehicleProfile {
	/**
	 * True only between a successful native open and close. Every method except open() throws
	 * INVALID_REQUEST when it is false.
	 */
	private boolean queryOpened = false;
	/**
	 * close() leaves the old handle here; only queryOpened shows whether it is live.
	 */
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryVehicleProfile() throws LeoException {
		/*
		 * LeoInterface must be initialized before any native methods are called.
		 */
		if (LeoInterface.initialized() == false) {
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		}
	}
	
	/**
	 * Opens queryHandle. It also is responsible of assuring if a query has been
     * opened.
	 * 
	 * @throws LeoException
	 */
	public void open() throws LeoException {
		// A second open() without close() is rejected, so the live handle is not replaced.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryVehicleProfile.this.nativeOpen();
		// Assigned after nativeOpen returns. If that call throws, the instance stays closed.
		queryOpened = true;
		
	}
	
	/**
	 * Closes queryHandle. It also is responsible of assuring if a query has been
     * closed.
	 * 
	 * @throws LeoException
	 */
	public void close() throws LeoException {
		if(queryOpened == false)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleProfile.this.nativeClose(queryHandle);
		// Not reached if nativeClose throws, so close() can be called again.
		queryOpened = false;
	}

	/**
	 * Obtains Information from the metadata table based on VIN on the DVDB
	 *
	 * @param vehicleProfile VehicleProfile LeoLib object that will be populated with retrieved data
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */
	public void load(VehicleProfile vehicleProfile) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleProfile.this.nativeLoad(vehicleProfile, queryHandle);
	}
		
	
	/**
	 * Adds the VIN information to the DVDB metadata table so the VIN information can be used in subsequent connections.
	 *
	 * @param vehicleProfile VehicleProfile LeoLib object that holds the data to store
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */
	public void commit(VehicleProfile vehicleProfile) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleProfile.this.nativeCommit(vehicleProfile, queryHandle);
	}
	
	/**
	 * 
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */	
	public  void flush() throws LeoException {
		// Needs an open query and leaves it open, so load or commit can follow on the same handle.
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleProfile.this.nativeFlush(queryHandle);

	}
	
	/**
	 * 
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */		
	public void update(VehicleProfile vehicleProfile) throws LeoException {
		// Needs an open query. The profile is passed to native code as given, with no check here.
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleProfile.this.nativeUpdate(vehicleProfile, queryHandle);
	}
	/**
	 * These native signatures must match the native library exactly, or calls throw
	 * UnsatisfiedLinkError.
	 */
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(VehicleProfile vehicleProfile, DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeCommit(VehicleProfile vehicleProfile,DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeFlush(DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeUpdate(VehicleProfile vehicleProfile,DVDBQueryHandle queryHandle) throws LeoException;

}
