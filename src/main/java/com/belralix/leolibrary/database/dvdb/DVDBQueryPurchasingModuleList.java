package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.PurchasingModuleList;

/**
 * Defines the class for storing Vehicle Specific purchasing module list dvdb metadata.
 * This class can be used to retrieve manufacturer specific modules that are eligible for purchase on the vehicle.
 * PurchasingModuleList is used in the diagnostic service parameter of PurchasingModuleListDescriptor
 * <p>
 * This class works with DVDBDescriptor, DVDBRecords along with other classes that are also related to Vehicle Specific module.
 * All functions used must be within open() and close().
 *
 */
public class DVDBQueryPurchasingModuleList {

	/**
	 * Gates load() and close(). It is set only after nativeOpen succeeds and cleared only after
	 * nativeClose succeeds.
	 */
	private boolean queryOpened = false;
	/**
	 * Left holding the old handle after close(). queryOpened, not a null check, tells whether it
	 * is live.
	 */
	private DVDBQueryHandle queryHandle = null;

	public DVDBQueryPurchasingModuleList() throws LeoException {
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
		// Prevents a second open from replacing the current handle.
		if(queryOpened)
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		
		queryHandle = DVDBQueryPurchasingModuleList.this.nativeOpen();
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
		DVDBQueryPurchasingModuleList.this.nativeClose(queryHandle);
		// Not reached if nativeClose throws, so close() can be retried.
		queryOpened = false;
	}
	
	/**
	 * Load LeoLib purchasingModuleList object to the metadata database
	 *
	 * @param purchasingModuleList PurchasingModuleList object that will be loaded into the metadata database
	 * @throws LeoException if the query is not open
	 */
	public void load(PurchasingModuleList purchasingModuleList) throws LeoException {
		if(queryOpened == false) 
			throw new LeoException(LeoStatus.INVALID_REQUEST);
		// The entity goes to native code as given; no null or content check is made here.
		DVDBQueryPurchasingModuleList.this.nativeLoad(purchasingModuleList, queryHandle);

	}

	private native DVDBQueryHandle nativeOpen() throws LeoException;

	private native void nativeClose(DVDBQueryHandle queryHandle) throws LeoException;

	private native void nativeLoad(PurchasingModuleList purchasingModuleList, DVDBQueryHandle queryHandle) throws LeoException;

}
