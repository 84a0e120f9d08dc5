package com.belralix.uscan.control.manager;

import android.content.Context;

import com.belralix.uscan.control.storage.ServiceOperationInfoCache;
import com.belralix.uscan.control.webclient.ServiceOperationManagerBase;

public class WebClientManager extends ServiceOperationManagerBase
{
	// - Static Variables
	
	private static WebClientManager oSingleton = null;

	// - Singleton Management
	//
	public static synchronized WebClientManager getManager(Context context) {
		if ( oSingleton == null ) {
			oSingleton = new WebClientManager(context);
		}			
		return( oSingleton );
	}
	
	// - Constructors
	/**
	 * Constructs an instance of this manager class.
	 * 
	 * @param context the context that the manager will be operating under.
	 */
	public WebClientManager(Context context)
	{
		// The base class must be built first; the cache is then fetched back through the factory's
		// info provider and initialized with this manager.
		super(context, ServiceOperationInfoCache.getCache());
		((ServiceOperationInfoCache)getFactory().getInfoProvider()).initialize(this);
	}
}
