package com.belralix.leolibrary.common;

import com.belralix.leolibrary.localization.LeoString;

/**
 * LeoException handles return types from calls from the main LEO Library.
 *
 */
public class LeoException extends Exception {
	private static final long serialVersionUID = 1L;

	private LeoStatus status;
	
	public LeoException(LeoStatus status) {
		// The message comes from native code. A null status throws NullPointerException here.
		super(status.getString());
		this.status = status;
	}

	public LeoStatus getStatus() {
		return status;
	}

	/**
	 * Fetched from native code on every call, not stored.
	 */
	public LeoString getDescription() {
		return status.getDescription();
	}
}
