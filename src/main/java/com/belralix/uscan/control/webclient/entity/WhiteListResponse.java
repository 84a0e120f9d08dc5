/*
 * Holds a whitelist answer: a boolean flag and an array of strings. No rule links them, so the
 * flag can be true while the array is null or empty.
 */
package com.belralix.uscan.control.webclient.entity;

public class WhiteListResponse {

    private boolean vciIsWhiteListed;
    private String[] whiteListedVcis;

	public boolean getVCIIsWhiteListed() {
		return this.vciIsWhiteListed;
	}
	
	public void setVCIIsWhiteListed(boolean vciIsWhiteListed) {
		this.vciIsWhiteListed = vciIsWhiteListed;
	}
    
    public String[] getWhiteListedVCIs() {
        return this.whiteListedVcis;
    }

    public void setWhiteListedVCIs(String[] whiteListedVcis) {
        this.whiteListedVcis = whiteListedVcis;
    }
	
	
}
