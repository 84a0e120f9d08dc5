/*
 * ORMLite entity for the uscan_user table, holding a registered flag and the registration data as
 * a JSON string.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "uscan_user")
public class UScanUser {

	/**
	 * Primary key set by the caller through setId rather than generated by the database.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String registrationJSON;

	@DatabaseField
	private boolean isRegistered = false;

	public boolean getIsRegistered() {
		return this.isRegistered;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRegistrationJSON() {
		return this.registrationJSON;
	}

	public void setRegistrationJSON(String registrationJSON) {
		this.registrationJSON = registrationJSON;
	}
}
