/*
 * Holds the store name that outgoing purchase entities are tagged with.
 */
package com.belralix.uscan.util;

public final class BuildConstants {
	
	public static final String STORE_DESIGNATION = "Google";

}
