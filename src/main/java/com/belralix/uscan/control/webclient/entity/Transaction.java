/*
 * Groups an array of transaction ids with one store string. The array is kept as passed, so a
 * caller's later changes to it show through the getter.
 */
package com.belralix.uscan.control.webclient.entity;

public class Transaction {

	private String[] transactionIDs;
	private String store;
	
	public String[] getTransactionID() {
		return this.transactionIDs;
	}

	public void setTransactionID(String[] transactionIDs) {
		this.transactionIDs = transactionIDs;
	}
	
	public String getStore() {
		return this.store;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
