/*
 * Models a service manifest kept as a flat JSON object. The keys version, brand, ttl, baseUri and
 * carintellOffersUri fill typed fields, and every other key becomes a category-to-URL mapping. The
 * Deserializer fills an instance key by key. The Serializer writes the fixed fields first and then
 * the mappings in the order they were added, so a parsed manifest comes back out with the same
 * keys. Neither adapter reads or writes the raw JSON text or the refresh time.
 */
package com.belralix.uscan.control.webclient.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belralix.uscan.model.GenericPair;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ServiceManifest {
	
	private String mJSON;
	private long mManifestRefreshDate;
	
	public String getJSON() {
		return this.mJSON;
	}
	public void setJSON(String mJSON) {
		this.mJSON = mJSON;
	}
	
	public long getManifestRefreshInGMT() {
		return mManifestRefreshDate;
	}

	public void setManifestRefreshInGMT(long mManifestRefreshDate) {
		this.mManifestRefreshDate = mManifestRefreshDate;
	}
	
	public static final String VERSION = "version";
	public static final String BRAND = "brand";
	public static final String TTL = "ttl";
	public static final String BASE_URI = "baseUri";
	public static final String CARINTELL_OFFERS_URI = "carintellOffersUri";
	
	private String version;
	private String brand;
	/**
	 * The Serializer always writes ttl, as 0 when it was never set.
	 */
	private int ttl;
	private String baseUri;
	private String carIntellOffersUri;
	private String blackBoxUploadUri;
	
	public String getVersion() {
		return version;
	}
	
	
	public String getBrand() {
		return brand;
	}
	
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public int getTTL() {
		return ttl;
	}
	
	
	public void setTTL(int ttl) {
		this.ttl = ttl;
	}
	
	
	public String getBaseUri() {
		return baseUri;
	}
	
	public String getCarIntellOffersUri() {
		return carIntellOffersUri;
	}


	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}
	
	public void setCarIntellOffersUri(String carIntelliOffersUri) {
		this.carIntellOffersUri = carIntelliOffersUri;
	}

	/**
	 * These are two views of the same mappings. The HashMap gives lookup by category but keeps no
	 * order; the list keeps insertion order and duplicates, and the Serializer iterates the list.
	 */
	private Map<String, String> uriMappings = new HashMap<String, String>();
	private LinkedList<GenericPair<String,String>> uriMappingsNotSorted = new LinkedList<GenericPair<String,String>>();
	
	public Map<String, String> getURIMappings() {
		return uriMappings;
	}
	
	public LinkedList<GenericPair<String,String>> getURIMappingsUnSorted() {
		return uriMappingsNotSorted;
	}
	
	/**
	 * Appends to the list and puts into the map, so a repeated category differs between them:
	 * adding (a, x) then (a, y) leaves the list [(a, x), (a, y)] and the map {a=y}. The Serializer
	 * then writes a twice, and the later value y remains.
	 */
	public void addURIMapping(String category, String url) {
		uriMappingsNotSorted.add(new GenericPair<String, String>(category, url));
		this.uriMappings.put(category, url);
	}
	
	public static class Serializer implements JsonSerializer<ServiceManifest> {

		@Override
		public JsonElement serialize(ServiceManifest state, Type type,
				JsonSerializationContext context) {
			JsonObject jsonObject = new JsonObject();
			
			// The carintell offers URI is written only when it is set.
			jsonObject.addProperty(VERSION, state.getVersion());
			jsonObject.addProperty(BRAND, state.getBrand());
			jsonObject.addProperty(TTL, state.getTTL());
			jsonObject.addProperty(BASE_URI, state.getBaseUri());
			if (state.getCarIntellOffersUri() != null)
			{
				jsonObject.addProperty(CARINTELL_OFFERS_URI, state.getCarIntellOffersUri());
			}
			
			for (GenericPair<String, String> mapping : state.getURIMappingsUnSorted())
			{
				jsonObject.addProperty(mapping.getVal1(), mapping.getVal2());
			}
			
			return jsonObject;
		}
		
	}
	
	public static class Deserializer implements JsonDeserializer<ServiceManifest> {
		
		@Override
		public ServiceManifest deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			
			// getAsJsonObject throws if the top-level element is not a JSON object.
			JsonObject jobject = json.getAsJsonObject();
			ServiceManifest stats = new ServiceManifest();
			
			// entrySet follows the key order of the parsed JSON, so the unsorted mapping list
			// keeps the document's order.
			for (Map.Entry<String, JsonElement> entry : jobject.entrySet())
			{
				if (entry.getKey().equals(VERSION)) 
				{
					stats.setVersion(entry.getValue().getAsString());
				}
				else if (entry.getKey().equals(BRAND))
				{
					stats.setBrand(entry.getValue().getAsString());
				}
				else if (entry.getKey().equals(TTL))
				{
					// getAsInt needs a number or a numeric string; a value such as "abc" throws
					// NumberFormatException.
					stats.setTTL(entry.getValue().getAsInt());
				}
				else if (entry.getKey().equals(BASE_URI))
				{
					stats.setBaseUri(entry.getValue().getAsString());
				}
				else if (entry.getKey().equals(CARINTELL_OFFERS_URI))
				{
					stats.setCarIntellOffersUri(entry.getValue().getAsString());
				} 
				else if (entry.getKey().equals(CARINTELL_OFFERS_URI))
				{
					stats.setCarIntellOffersUri(entry.getValue().getAsString());
				}
				else 
				{
					// Any key not matched above becomes a mapping. Its value must be a JSON
					// primitive such as a string or number, since an object or a null value makes
					// getAsString throw.
					stats.addURIMapping(entry.getKey(), entry.getValue().getAsString());
				}
			}
			
			return stats;
		}
		
	}
}
