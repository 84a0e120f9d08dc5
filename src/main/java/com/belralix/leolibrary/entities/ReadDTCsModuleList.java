/*
 * A module list filled by the read-DTCs query. load() resets local data and then lets the query
 * add modules. select() passes the module ID to a new query. Each call opens its own query and
 * closes it in a finally block.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryReadDTCsModuleList;

public class ReadDTCsModuleList extends ModuleList {
	
	public ReadDTCsModuleList() throws LeoException {
		super();
	}
	
	@Override
	protected void load() throws LeoException {
		DVDBQueryReadDTCsModuleList query = new DVDBQueryReadDTCsModuleList();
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
		DVDBQueryReadDTCsModuleList query = new DVDBQueryReadDTCsModuleList();
		query.open();
		try {
			query.select(moduleID);
		} finally {
			query.close();
		}
	}

}
