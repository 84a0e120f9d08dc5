/*
 * A module list filled by the purchasing query. load() resets local data after the query opens and
 * then has the query add modules. select() always throws SERVICE_NOT_SUPPORTED, so no module can
 * be chosen from this list.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.dvdb.DVDBQueryPurchasingModuleList;

public class PurchasingModuleList extends ModuleList {
	
	public PurchasingModuleList() throws LeoException {
		super();
	}
	
	@Override
	protected void load() throws LeoException {
		DVDBQueryPurchasingModuleList query = new DVDBQueryPurchasingModuleList();
		query.open();
		try {
			resetLocalData();
			query.load(this);
		} finally {
			query.close();
		}
	}
	
	@Override
	public void select(int moduleID) throws LeoException {
		throw new LeoException(LeoStatus.SERVICE_NOT_SUPPORTED);
	}

}
