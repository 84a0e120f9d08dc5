package com.belralix.uscan.control.webclient;

import com.google.gson.Gson;

/**
 * Defines of bootstrap processes for Entity subsystem
 *
 */
public interface EntityBootstrapper {
	/**
	 * Contains Gson instantiation behavior and property
	 * definition
	 */
	public void initializeGson();
	
	/**
	 * Outputs a configured Gson instance
	 * @return
	 */
	public Gson getGson();
}
