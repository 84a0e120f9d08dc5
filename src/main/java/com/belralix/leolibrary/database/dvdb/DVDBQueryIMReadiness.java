package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.IMReadiness;

/**
 * Defines the class for storing Vehicle Specific IM readiness descriptor metadata.
 * This class can be used to retrieve manufacturer specific IM Readiness on the vehicle.
 * IMReadiness is used in the diagnostic service parameter of DTCLookupServiceOperationParameters
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 *
 */
public class DVDBQueryIMReadiness {

	/**
	 * Checked by every method except open(). Only successful native open and close calls change
	 * it.
	 */
	private boolean queryOpened = false;
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryIMReadiness() throws LeoException {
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
		// A second open() is rejected, so the handle in use is not replaced.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryIMReadiness.this.nativeOpen();
		// Set last, so a throwing nativeOpen leaves the instance closed and retryable.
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
		DVDBQueryIMReadiness.this.nativeClose(queryHandle);
		// Only reached when nativeClose returns; otherwise the query remains open.
		queryOpened = false;
	}
	
	/**
	 * Load LeoLib IMReadiness object to the metadata database
	 *
	 * @param imReadiness IMReadiness object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(IMReadiness imReadiness) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryIMReadiness.this.nativeLoad(imReadiness, queryHandle);

	}

	/**
	 * Flushes Vehicle Specific IMReadiness records from DVDBDescriptor metadata database table
	 * @throws LeoException if the query is not open
	 */	
	public  void flush() throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryIMReadiness.this.nativeFlush(queryHandle);

	}

	/**
	 * The name, parameter types and this class's package must match the native library, or the
	 * call throws UnsatisfiedLinkError.
	 */
	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(IMReadiness imReadiness, DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeFlush(DVDBQueryHandle queryHandle) throws LeoException;

}
