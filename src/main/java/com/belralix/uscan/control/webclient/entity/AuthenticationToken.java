/*
 * Wraps one token string; getToken returns null until setToken has been called.
 */
package com.belralix.uscan.control.webclient.entity;

public class AuthenticationToken {

	private String authToken;
	
	public String getToken(){
		return this.authToken;
	}
	
	public void setToken(String token){
		this.authToken = token;
	}
}
