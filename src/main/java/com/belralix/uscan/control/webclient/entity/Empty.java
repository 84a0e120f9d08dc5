/*
 * Declares no fields, so Gson writes an instance as the empty object {}.
 */
package com.belralix.uscan.control.webclient.entity;

public class Empty {	
	
}
