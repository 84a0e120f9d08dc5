/*
 * Builds the Gson instance that carries the custom adapters for ServiceManifest and
 * FirmwareVersion. getGson returns null until initializeGson has run, so that call must come
 * first.
 */
package com.belralix.uscan.control.webclient.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belralix.uscan.control.webclient.EntityBootstrapper;

public class Bootstrapper implements EntityBootstrapper {
	
	private Gson mGson;
	
	@Override
	public Gson getGson() {
		return this.mGson;
	}

	@Override
	public void initializeGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(ServiceManifest.class, new ServiceManifest.Deserializer());
		// ServiceManifest is registered twice, once per direction, while FirmwareVersion gets only
		// a serializer, so reading one still uses Gson's default mapping.
		gsonBuilder.registerTypeAdapter(ServiceManifest.class, new ServiceManifest.Serializer());
		gsonBuilder.registerTypeAdapter(FirmwareVersion.class, new FirmwareVersion.Serializer());
		
		this.mGson = gsonBuilder.create();
	}

}
