package com.belralix.uscan.control.webclient;

import com.google.gson.Gson;

/**
 * Sample implementation of {@link EntityBootstrapper} to provision a
 * default Gson instance.
 * 
 *
 */
public class DefaultEntityBootstrapper implements EntityBootstrapper {

	private Gson mGson;
	
	public DefaultEntityBootstrapper() {
		// No post-construction code necessary
	}
	
	@Override
	public Gson getGson() {
		// Returns null until initializeGson has been called, so callers must bootstrap first.
		return mGson;
	}
	
	@Override
	public void initializeGson() {
		mGson = new Gson();
	}

}
