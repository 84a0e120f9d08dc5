/*
 * Represents a string stored in a native table, identified by a LeoDatabaseStringTable and a
 * record index. The text is fetched through a native call only when get first runs, and
 * construction requires library initialization.
 */
package com.belralix.leolibrary.localization;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;

public class LeoDatabaseString extends LeoString
{
	private LeoDatabaseStringTable table = LeoDatabaseStringTable.UNDEFINED;
	
	private int recordIndex = -1;
	
	private String queriedString = null;
	
	public LeoDatabaseString( LeoDatabaseStringTable table, int recordIndex )
																							throws LeoException
	{
		if( false == LeoInterface.initialized() )
		{
			throw new LeoException( LeoStatus.INVALID_REQUEST );
		}
		
		this.table = table;
		this.recordIndex = recordIndex;
	}
	
	public LeoDatabaseStringTable getTable()
	{
		return this.table;
	}
	
	public int getRecordIndex()
	{
		return this.recordIndex;
	}
	
	@Override
	public String get() throws LeoException
	{
		// The result is cached in queriedString, but a null return from nativeGet leaves the cache
		// empty, so the next call queries again.
		if( null == this.queriedString )
		{
			this.queriedString = nativeGet( this.table, this.recordIndex );
		}
		
		return this.queriedString;
	}
	
	@Override
	public LeoString deepCopy() throws LeoException
	{
		// The copy carries only the table and index, not the cached text, so it repeats the native
		// query on its first get.
		return new LeoDatabaseString( this.table, this.recordIndex );
	}
	
	private native String nativeGet( LeoDatabaseStringTable table, int recordIndex )
																													throws LeoException;
}
