/*
 * Gathers purchase information once, in the constructor. It builds a PurchasingModuleList and
 * reads an availability flag through its own query, which is closed in a finally block. Afterwards
 * the getters only return these two values.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryIdentifixPurchaseAvailability;

public class VehiclePurchasingInfo {
	
	private PurchasingModuleList modulesAvailable;
	private boolean identifixAvailable;
	
	public VehiclePurchasingInfo() throws LeoException {
		this.modulesAvailable = null;
		this.identifixAvailable = false;
		
		modulesAvailable = new PurchasingModuleList();
		
		DVDBQueryIdentifixPurchaseAvailability query = new DVDBQueryIdentifixPurchaseAvailability();
		query.open();
		try {
			identifixAvailable = query.get();
		} finally {
			query.close();
		}
	}
	
	public PurchasingModuleList getModulesAvailable() {
		return this.modulesAvailable;
	}
	
	public boolean getIdentifixAvailable() {
		return this.identifixAvailable;
	}

}
