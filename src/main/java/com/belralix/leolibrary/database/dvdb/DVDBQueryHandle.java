/*
 * Holds one int value that the query classes pass back on each native call.
 */
package com.belralix.leolibrary.database.dvdb;

public class DVDBQueryHandle {

	private int handle = 0;
	
	public DVDBQueryHandle(int handle) {
		this.handle = handle;
	}
	
	public int get() {
		return handle;
	}
}
