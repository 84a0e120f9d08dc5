/*
 * Base for DTC types. It keeps the display format given at construction, and each subclass builds
 * its text in getDisplayString, which may throw LeoException.
 */
package com.belralix.leolibrary.database.dvdb;

import com.belralix.leolibrary.common.LeoDTCDisplayFormat;
import com.belralix.leolibrary.common.LeoException;

public abstract class LeoDTC {

	private LeoDTCDisplayFormat displayFormat;

	protected LeoDTC(LeoDTCDisplayFormat displayFormat) {
		this.displayFormat = displayFormat;
	}

	public abstract String getDisplayString() throws LeoException;

	public LeoDTCDisplayFormat getDisplayFormat() {
		return displayFormat;
	}
}
