/*
 * Mutable holder for a single module name, with a getter and setter.
 */
package com.belralix.uscan.util;

public class LocalRecordListEntry {
	String recordModuleName;
	
	public String getRecordModuleName(){
		return recordModuleName;
	}
	
	public void setRecordModuleName(String moduleName){
		recordModuleName = moduleName;
	}
	
}
