/*
 * Reads one boolean from the native layer through a query handle. The constructor throws
 * LeoException with INVALID_REQUEST unless LeoInterface reports it is initialized. Calls must then
 * follow the order open, get as often as needed, then close. A second open before close, or get or
 * close while not open, throws the same INVALID_REQUEST.
 */
package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

public class DVDBQueryIdentifixPurchaseAvailability {

	private boolean queryOpened = false;

	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryIdentifixPurchaseAvailability() throws LeoException {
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
		
		queryHandle = DVDBQueryIdentifixPurchaseAvailability.this.nativeOpen();
		// Set only after nativeOpen returns, so a failing open leaves the object closed and open
		// can be called again.
		queryOpened = true;
		
	}

	public void close() throws LeoException {
		if(queryOpened == false)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		DVDBQueryIdentifixPurchaseAvailability.this.nativeClose(queryHandle);
		queryOpened = false;
	}
	
	public boolean get() throws LeoException {
		if(queryOpened == false) {
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		}
		// The value comes straight from native code on each call; nothing is cached here.
		return DVDBQueryIdentifixPurchaseAvailability.this.nativeGet(queryHandle);
	}

	/*
	 * Native Implementations
	 */

	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native boolean nativeGet(DVDBQueryHandle queryHandle) throws LeoException;

}
