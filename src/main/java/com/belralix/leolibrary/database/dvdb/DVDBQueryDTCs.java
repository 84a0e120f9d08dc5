package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.DTCs;

/**
 * Defines the class for storing Vehicle Specific stored DTC's descriptor metadata.
 * This class can be used to store and retrieve manufacturer specific stored DTC's on the vehicle
 * DTCs are used in the diagnostic service parameter of ReadDTCsModuleList
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 *
 */
public class DVDBQueryDTCs {

	/**
	 * Opened state for this instance. An instance may be opened again after a completed close().
	 */
	private boolean queryOpened = false;
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryDTCs() throws LeoException {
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
		
		queryHandle = DVDBQueryDTCs.this.nativeOpen();
		// Set after the native call, so a failed nativeOpen leaves the object closed and open()
		// can be tried again.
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
		DVDBQueryDTCs.this.nativeClose(queryHandle);
		// Cleared only after nativeClose returns, so a failed close leaves load, flush and update
		// still usable.
		queryOpened = false;
	}
	
	/**
	 * Load LeoLib DTCs object to the metadata database
	 *
	 * @param dTCs DTCs object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(DTCs dTCs) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryDTCs.this.nativeLoad(dTCs, queryHandle);

	}

	/**
	 * Flushes vehicle specific DTCs records from DVDBDescriptor metadata database table
	 * @throws LeoException if the query is not open
	 */	
	public  void flush() throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryDTCs.this.nativeFlush(queryHandle);

	}
	
	/**
	 *
	 * Update vehicle specific DTCs records to DVDBDescriptor metadata database table
	 * @throws LeoException if the query is not open
	 */	
	public void update(DTCs dTCs) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryDTCs.this.nativeUpdate(dTCs, queryHandle);

	}
	
	/**
	 * The native library binds to these methods by class, name and parameter types. Renaming one,
	 * moving the class or changing a signature makes the call fail with UnsatisfiedLinkError.
	 */
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(DTCs dTCs, DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeFlush(DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeUpdate(DTCs dTCs, DVDBQueryHandle queryHandle) throws LeoException;

}
