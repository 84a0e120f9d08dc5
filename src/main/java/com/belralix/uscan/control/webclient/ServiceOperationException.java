/*
 * Checked exception that ServiceOperationAdapterBase.execute raises for a null manager or context,
 * a request it cannot form, or a failed status after the last retry; execute catches it and marks
 * the result Failed.
 */
package com.belralix.uscan.control.webclient;

/**
 * Custom exception for all general service operation exceptions.
 *
 */
public class ServiceOperationException extends Exception {
	//======================================
	// Private constant(s) 
	//======================================
	private static final long serialVersionUID = 6966791892490799810L;
	
	//===========================================
	// Constructors
	//===========================================

	public ServiceOperationException(String detailMessage, Throwable throwable) {
		// Keeps the underlying failure as the cause.
		super(detailMessage, throwable);
	}
	
	public ServiceOperationException(String detailMessage) {
		super(detailMessage);
	}

}
