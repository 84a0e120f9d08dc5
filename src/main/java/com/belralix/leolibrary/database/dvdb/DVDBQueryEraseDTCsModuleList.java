package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.EraseDTCsModuleList;

/**
 * Defines the class for storing vehicle Specific EraseDTCsModuleList descriptor metadata.
 * This class can be used to erase manufacturer specific DTCs on the vehicle
 * EraseDTCsModuleList is used in the diagnostic service parameter of EraseDTCsServiceOperationParameters
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 *
 */
public class DVDBQueryEraseDTCsModuleList {

	/**
	 * True only between a successful open() and a successful close(). Every method but open()
	 * checks it first.
	 */
	private boolean queryOpened = false;
	/**
	 * Not cleared by close(), so after closing it still holds the old handle. Use goes through the
	 * queryOpened check.
	 */
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryEraseDTCsModuleList() throws LeoException {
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
		// A repeated open() throws instead of replacing the live handle.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryEraseDTCsModuleList.this.nativeOpen();
		// Assigned after nativeOpen returns. If that call throws, queryHandle and queryOpened keep
		// their earlier values.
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
		DVDBQueryEraseDTCsModuleList.this.nativeClose(queryHandle);
		queryOpened = false;
	}

	/**
	 * Load LeoLib EraseDTCsModuleList object to the metadata database
	 *
	 * @param eraseDTCsModuleList EraseDTCsModuleList object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(EraseDTCsModuleList eraseDTCsModuleList) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryEraseDTCsModuleList.this.nativeLoad(eraseDTCsModuleList, queryHandle);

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
		// The int is handed to the native call as given; nothing here limits its range.
		DVDBQueryEraseDTCsModuleList.this.nativeSelect(dVDB, queryHandle);

	}
	
	
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(EraseDTCsModuleList eraseDTCsModuleList, DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeSelect(int dVDB, DVDBQueryHandle queryHandle) throws LeoException;
}
