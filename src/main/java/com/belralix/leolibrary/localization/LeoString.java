/*
 * Base type for the localized string kinds: get yields the text, in some subclasses through a
 * native lookup, and deepCopy builds a separate object with the same source.
 */
package com.belralix.leolibrary.localization;

import com.belralix.leolibrary.common.LeoException;

public abstract class LeoString
{
	/******************************************************************************************
                                          Abstract Methods
  ******************************************************************************************/
	
	public abstract String get()
																			throws LeoException;
	
	
	public abstract LeoString deepCopy()
																			throws LeoException;
}
