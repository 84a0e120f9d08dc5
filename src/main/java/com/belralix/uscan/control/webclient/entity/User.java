/*
 * Holds a single user id string, null until setUserId is called.
 */
package com.belralix.uscan.control.webclient.entity;

public class User {

	private String userID;

	public String getUserId() {
		return this.userID;
	}

	public void setUserId(String userID) {
		this.userID = userID;
	}

}
