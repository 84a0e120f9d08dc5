/*
 * Plain holder for one row of a settings list: the text to show, an activity string for that row,
 * and whether the row is a header.
 */
package com.belralix.uscan.model;

public class SettingsItem {

	private String displayString;
	private String activityString;
	private boolean isHeader;
	
	public boolean isHeader() {
		return isHeader;
	}
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	public String getDisplayString() {
		return displayString;
	}
	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}
	public String getActivityString() {
		return activityString;
	}
	public void setActivityString(String activityString) {
		this.activityString = activityString;
	}
	
}
