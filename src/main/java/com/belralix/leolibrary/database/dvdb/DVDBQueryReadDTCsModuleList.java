package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.ReadDTCsModuleList;

/**
 * Defines the class for Vehicle Specific ReadDTCsModuleList metadata.
 * This class can be used to retrieve manufacturer specific stored DTC's on the vehicle.
 * ReadDTCsModuleList is used in the diagnostic service parameter of ReadDTCsServiceOperationParameters
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 */
public class DVDBQueryReadDTCsModuleList {

	/**
	 * Turns true only after nativeOpen returns and false only after nativeClose returns. Load,
	 * select and close check it first.
	 */
	private boolean queryOpened = false;
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryReadDTCsModuleList() throws LeoException {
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
		// A second open() throws rather than overwrite the handle already held.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryReadDTCsModuleList.this.nativeOpen();
		// Set after the native call, so a failed open leaves the object closed and retryable.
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
		DVDBQueryReadDTCsModuleList.this.nativeClose(queryHandle);
		// If nativeClose throws, this is skipped and the query still counts as open.
		queryOpened = false;
	}

	/**
	 * Load LeoLib ReadDTCsModuleList object to the metadata database
	 *
	 * @param readDTCsModuleList ReadDTCsModuleList object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(ReadDTCsModuleList readDTCsModuleList) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryReadDTCsModuleList.this.nativeLoad(readDTCsModuleList, queryHandle);

	}

	/**
	 * Execute records' Sql select statement and loads into LeoLib DVDBDescriptor object
	 *
	 * @param dVDB Used for loading the records into the LeoLib DVDBDescriptor object for vehicle specific module's Descriptor.
	 * @throws LeoException if the query is not open
	 */
	public void select(int dVDB) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		// dVDB reaches the native call unchanged; no range check is made on the Java side.
		DVDBQueryReadDTCsModuleList.this.nativeSelect(dVDB, queryHandle);

	}

	/**
	 * These signatures must match the native library. A renamed method or changed parameter type
	 * fails at call time with UnsatisfiedLinkError.
	 */
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(ReadDTCsModuleList readDTCsModuleList, DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeSelect(int dVDB, DVDBQueryHandle queryHandle) throws LeoException;
}
