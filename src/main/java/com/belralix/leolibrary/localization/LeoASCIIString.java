/*
 * Wraps a plain Java string as a LeoString. get returns it unchanged, and deepCopy builds a new
 * wrapper around the same reference. Construction fails with INVALID_REQUEST until LeoInterface
 * reports initialized.
 */
package com.belralix.leolibrary.localization;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

public class LeoASCIIString extends LeoString
{
	private String string = null;
	
	public LeoASCIIString( String string )
																	throws LeoException
	{
		if( false == LeoInterface.initialized() )
		{
			throw new LeoException( LeoStatus.INVALID_REQUEST );
		}
		
		this.string = string;
	}

	@Override
	public String get() throws LeoException
	{
		return this.string;
	}

	@Override
	public LeoString deepCopy() throws LeoException
	{
		return new LeoASCIIString( this.string );
	}
}
