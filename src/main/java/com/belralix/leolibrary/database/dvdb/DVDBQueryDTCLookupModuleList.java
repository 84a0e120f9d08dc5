package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.DTCLookupModuleList;

/**
 * Defines the class for storing Vehicle Specific ModuleList Descriptor metadata.
 * This class can be used to access manufacturer specific modules on the vehicle.
 * DTCLookupModuleList is used in the diagnostic service parameter of DTCLookupServiceOperationParameters.
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 *
 */
public class DVDBQueryDTCLookupModuleList {

	/**
	 * Gates every public call except open(). It turns true only after nativeOpen returns and false
	 * only after nativeClose returns.
	 */
	private boolean queryOpened = false;
	/**
	 * Keeps the handle from the last successful open. close() does not clear it, so queryOpened
	 * decides whether it may be used.
	 */
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryDTCLookupModuleList() throws LeoException {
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
		// Refusing a second open() keeps the handle already held from being overwritten before it
		// is closed.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryDTCLookupModuleList.this.nativeOpen();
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
		DVDBQueryDTCLookupModuleList.this.nativeClose(queryHandle);
		// Reached only if nativeClose returns. If it throws, the query still counts as open and
		// close() can be retried.
		queryOpened = false;
	}

	/**
	 * Load LeoLib DTCLookupModuleList object to the metadata database
	 *
	 * @param DTCLookupModuleList DTCLookupModuleList object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(DTCLookupModuleList DTCLookupModuleList) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryDTCLookupModuleList.this.nativeLoad(DTCLookupModuleList, queryHandle);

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
		// No range check is made here; the int reaches the native side as given.
		DVDBQueryDTCLookupModuleList.this.nativeSelect(dVDB, queryHandle);

	}
	
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(DTCLookupModuleList DTCLookupModuleList, DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeSelect(int dVDB, DVDBQueryHandle queryHandle) throws LeoException;

}
