/*
 * Represents a string looked up by numeric ID through a native call, fetched on the first get and
 * cached for later calls; construction requires library initialization.
 */
package com.belralix.leolibrary.localization;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

public class LeoSIDString extends LeoString
{
	private int stringID = 0;
	
	private String queriedString = null;
	
	public LeoSIDString( int stringID )
																throws LeoException
	{
		if( false == LeoInterface.initialized() )
		{
			throw new LeoException( LeoStatus.INVALID_REQUEST );
		}
		
		this.stringID = stringID;
	}
	
	public int getStringID()
	{
		return this.stringID;
	}
	
	@Override
	public String get() throws LeoException
	{
		// A null from nativeGet is not cached, so the query repeats on the next call; deepCopy
		// passes only the ID, so a copy queries afresh.
		if( null == this.queriedString )
		{
			this.queriedString = nativeGet( this.stringID );
		}
		
		return this.queriedString;
	}
	
	@Override
	public LeoString deepCopy() throws LeoException
	{
		return new LeoSIDString( this.stringID );
	}
	
	private native String nativeGet( int stringID )
																			throws LeoException;
}
