package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.PIDMap;

/**
 *
 * This class can be used to compile the vehicle specific battery voltage to PMT DB on
 * initial connection of the DVDB.
 *
 */

public class DVDBQueryPIDMap {
	/**
	 * True only between a successful open() and close(). Otherwise load and flush throw
	 * INVALID_REQUEST.
	 */
	private boolean queryOpened = false;

	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryPIDMap() throws LeoException {
		/*
		 * LeoInterface must be initialized before any native methods are called.
		 */
		if (LeoInterface.initialized() == false) {
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		}
	}
	
	public void open() throws LeoException {
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		// If nativeOpen throws, neither field changes and open() can be called again.
		queryHandle = DVDBQueryPIDMap.this.nativeOpen();
		queryOpened = true;
		
	}

	public void close() throws LeoException {
		if(queryOpened == false)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryPIDMap.this.nativeClose(queryHandle);
		// Skipped when nativeClose throws, leaving the query open so close() can be retried.
		queryOpened = false;
	}
	/**
	 * This function utilizes the JNI to load the pidMap into the 
	 * PMT DB. This DB is used to send the UDS PID Over the CAN 
	 * network. Once loaded this mapping is persistent on the 
	 * DVDB until is changed. 
	 *
	 * @param pidMap PIDMap object that will be loaded into the PMT DB
	 * @throws LeoException if native implementation fails
	 */
	public void load(PIDMap pidMap) throws LeoException {
		if(queryOpened == false)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryPIDMap.this.nativeLoad(pidMap, queryHandle);

	}

	/**
	 * This function is used to remove previously loaded PID mapping 
	 * info from the PMT DB.
	 * 
	 * @throws LeoException if native implementation fails
	 */
	public  void flush() throws LeoException {
		if(queryOpened == false)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		// Unlike close(), flush leaves the query open, so load can follow on the same handle.
		DVDBQueryPIDMap.this.nativeFlush(queryHandle);

	}

	/*
	 * Native Implementations
	 */

	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	/**
	 * Must keep this name and parameter list to match the native library.
	 */
	private native void nativeLoad(PIDMap pidMap, DVDBQueryHandle queryHandle) throws LeoException;
	
	private native void nativeFlush(DVDBQueryHandle queryHandle) throws LeoException;

}
