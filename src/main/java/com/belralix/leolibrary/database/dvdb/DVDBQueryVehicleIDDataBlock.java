package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;

/**
 * Defines the class for getting descriptor metadata related to a vehicles identification number to persist the 
 * vehicle VIN information on the DVDB. This persisted VIN information on the DVDB metadata DB
 * is compared to the VIN read when a vehicle is first connected while the vehicle is turned 
 * off or when a vehicle is turned off and the current VIN on the vehicle is determined to be
 * different than the VIN on the DVDB.
 *
 */
public class DVDBQueryVehicleIDDataBlock {
	
	/**
	 * Gates load, commit, flush and close. It changes only after the matching native call returns.
	 */
	private boolean queryOpened = false;
	/**
	 * Not cleared on close(), so it keeps the last handle. queryOpened decides whether it may be
	 * used.
	 */
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryVehicleIDDataBlock() throws LeoException {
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
		// Rejecting a repeated open() keeps the current handle from being replaced.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryVehicleIDDataBlock.this.nativeOpen();
		// Set last, so a throwing nativeOpen leaves the instance closed and open() retryable.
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
		DVDBQueryVehicleIDDataBlock.this.nativeClose(queryHandle);
		// Skipped if nativeClose throws, leaving the query open for another close().
		queryOpened = false;
	}

	/**
	 * Retrieves the VIN from the DVDB metadata DB
	 *
	 * @param vehicleIDDataBlock VehicleIDDataBlock LeoLib object that got populated with the VIN string from the metadata DB.
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */
	public void load(VehicleIDDataBlock vehicleIDDataBlock) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleIDDataBlock.this.nativeLoad(vehicleIDDataBlock, queryHandle);

	}
	/**
	 * Stores the VIN into the DVDB metadata DB
	 *
	 * @param vehicleIDDataBlock VehicleIDDataBlock LeoLib object that has the VIN string that will be stored in the metadata DB.
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */
	public void commit(VehicleIDDataBlock vehicleIDDataBlock) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryVehicleIDDataBlock.this.nativeCommit(vehicleIDDataBlock, queryHandle);

	}

	/**
	 * Flushes the stored vehicle ID data through the native query.
	 * @throws LeoException if there is a JNI layer failure or if DB failure occurs.
	 */	
	public  void flush() throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		// flush does not close the query, so load or commit may follow on the same handle.
		DVDBQueryVehicleIDDataBlock.this.nativeFlush(queryHandle);

	}

	/**
	 * The names, parameter types and class must stay in step with the native library, or calls
	 * throw UnsatisfiedLinkError.
	 */
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeCommit(VehicleIDDataBlock vehicleIDDataBlock, DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeFlush(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(VehicleIDDataBlock vehicleIDDataBlock, DVDBQueryHandle queryHandle) throws LeoException;

}
