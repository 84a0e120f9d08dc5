package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.GlobalAddressList;

/**
 * Defines the class for storing Vehicle Specific Global Address List Descriptor.
 * This class can be used to store and retrieve manufacturer specific modules on the vehicle.
 * GlobalAddressList is used in GlobalAddressListServiceOperationParameters
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 *
 */
public class DVDBQueryGlobalAddressList {
	
	/**
	 * Opened state. It is set only after nativeOpen succeeds and cleared only after nativeClose
	 * succeeds.
	 */
	private boolean queryOpened = false;
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryGlobalAddressList() throws LeoException {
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
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryGlobalAddressList.this.nativeOpen();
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
		DVDBQueryGlobalAddressList.this.nativeClose(queryHandle);
		// If nativeClose throws, this line is skipped, so the query stays open and close() can be
		// retried.
		queryOpened = false;
	}

	/**
	 * Load LeoLib GlobalAddressList object to the metadata database
	 *
	 * @param globalAddressList GlobalAddressList Object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(GlobalAddressList globalAddressList) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryGlobalAddressList.this.nativeLoad(globalAddressList, queryHandle);

	}

	/**
	 * Execute records' Sql select statement and loads into LeoLib DVDBDescriptor object
	 *
	 * @param dVDB Used for loading the records into the LeoLib DVDBDescriptor object for vehicle specific module's Descriptor.
	 * @throws LeoException if the query is not open
	 */
	public void select(byte dVDB) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		// Unlike the other module list queries, this takes a byte (-128 to 127). An int caller
		// must cast, and values above 127 wrap: (byte) 200 is -56.
		DVDBQueryGlobalAddressList.this.nativeSelect(dVDB, queryHandle);

	}

	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(GlobalAddressList globalAddressList, DVDBQueryHandle queryHandle) throws LeoException;

	/**
	 * The parameter type is part of the native binding. Changing byte to int here needs a matching
	 * change on the native side, or the call fails with UnsatisfiedLinkError.
	 */
	private native void nativeSelect(byte dVDB, DVDBQueryHandle queryHandle) throws LeoException;
}
