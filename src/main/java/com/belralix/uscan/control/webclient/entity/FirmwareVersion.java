/*
 * Carries a version string and an update flag. Its Serializer writes only the version, so
 * shouldUpdate never appears in JSON written through a Gson that has this serializer registered.
 */
package com.belralix.uscan.control.webclient.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FirmwareVersion  {
	
	/**
	 * The Serializer reads this as its JSON key at call time. Because it is static, Gson's
	 * reflective mapping skips it.
	 */
	public static String VERSION = "version";
	
	private String version;
	private boolean shouldUpdate;
	
	public boolean getShouldUpdate() {
		return shouldUpdate;
	}

	public void setShouldUpdate(boolean shouldUpdate) {
		this.shouldUpdate = shouldUpdate;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVersion() { 
		return this.version;
	}
	
	public static class Serializer implements JsonSerializer<FirmwareVersion>
	{
		@Override
		public JsonElement serialize(FirmwareVersion state, Type type, JsonSerializationContext context) {
			JsonObject object = new JsonObject();
			// A null version becomes a JSON null value; an instance with version "2.1" and
			// shouldUpdate true yields {"version":"2.1"}.
			object.addProperty(VERSION, state.getVersion());
			
			return object;
		}
		
	}
	
}
