/*
 * Keeps an in-memory list of PID map entries that a DVDBQueryPIDMap fills on load() and that
 * flush() empties both in storage and locally. load() and flush() each open their own query and
 * close it in a finally block, so the query is released even when a step throws. deepCopy() builds
 * a new map from a deep copy of each entry.
 */
package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.database.dvdb.DVDBQueryPIDMap;

import java.util.ArrayList;
import java.util.List;

public class PIDMap {
	
	private List<PIDMapEntry> pidMap;
	
	public PIDMap() {
		this.pidMap = new ArrayList<PIDMapEntry>();
	}
	
	private void resetLocalData() {
		this.pidMap.clear();
	}
	
	public void load() throws LeoException {
		DVDBQueryPIDMap query = new DVDBQueryPIDMap();
		query.open();
		try {
			// The list is cleared only after open() succeeds, so a failed open leaves the old
			// entries in place.
			resetLocalData();
			query.load(this);
		} finally {
			query.close();
		}
	}
	
	public void flush() throws LeoException {
		DVDBQueryPIDMap query = new DVDBQueryPIDMap();
		query.open();
		try {
			query.flush();
			resetLocalData();
		} finally {
			query.close();
		}
	}
	
	public int getSize() {
		return this.pidMap.size();
	}
	
	protected void addData(PIDMapEntry pidMapEntry) {
		this.pidMap.add(pidMapEntry);
	}

	public void addDataPidData(PIDMapEntry pidMapEntry) {
		this.pidMap.add(pidMapEntry);
	}
	
	public PIDMapEntry getData(int index) {
		return this.pidMap.get(index);
	}

	public List<PIDMapEntry> getPIDMap() {
		// Returns the live list, so a caller's changes alter this map directly.
		return pidMap;
	}
	
	public PIDMap deepCopy() throws LeoException {
		PIDMap pidMapToReturn = new PIDMap();
		for(PIDMapEntry pidMapEntry : pidMap) {
			pidMapToReturn.addData(pidMapEntry.deepCopy());
		}
		return pidMapToReturn;
	}

}
