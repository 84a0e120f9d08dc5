package com.belralix.leolibrary.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * LeoLanguage is an enumeration of the various languages LEO supports.
 *
 */
public enum LeoLanguage {
	LANG_ENGLISH("en"),
	LANG_SPANISH("es"),
	LANG_FRENCH_CANADIAN("fc"),
	LANG_GERMAN("de"),
	LANG_ITALIAN("it"),
	LANG_DUTCH("nl"),
	LANG_FRENCH("fr");
	
	/**
	 * Keys are the exact lowercase strings, so "EN" or "fr_CA" do not match.
	 */
	private static final Map<String, LeoLanguage> lookup = new HashMap<String, LeoLanguage>();
	static {
		for(LeoLanguage l : EnumSet.allOf(LeoLanguage.class))
			lookup.put(l.getLanguage(), l);
	}
	
	private String language;
	
	private LeoLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return this.language;
	}
	
	/**
	 * Gets the enum ordinal that matches the 2 character string representation of
	 * a language. Falls back to English for unknown languages.
	 * @param lang 2 character string representation of the language.
	 * @return Ordinal for the language enum.
	 */
	public static int getIndex(String lang) {
		// A miss, including a null lang, makes lookup.get return null. The resulting
		// NullPointerException selects English, ordinal 0. Reordering the constants changes the
		// index the native side receives.
		int index = -1;
		try {
			index = lookup.get(lang).ordinal();
		} catch (NullPointerException e) {	
			index = lookup.get("en").ordinal();
		}
		return index;
	}
}
