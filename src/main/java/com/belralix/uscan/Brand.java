/*
 * Enumerates brands, each with a numeric id and a display name set through its own setters in the
 * constructor; the ids for WelvaVan, Allstate and Bosch equal the matching DongleBrand constants.
 */
package com.belralix.uscan;

public enum Brand {
	WELVAVAN (1,"WelvaVan"),
	USCAN (6,"UScan"), 
	ALLSTATE (20,"Allstate"),
	BOSCH(17, "Bosch");
	
	private int iBrandId;
	private String sBrandName;
	
	private Brand (int brandId, String brandName) {
		this.setiBrandId(brandId);
		this.setsBrandName(brandName);
	}

	public int getiBrandId() {
		return iBrandId;
	}

	public void setiBrandId(int iBrandId) {
		this.iBrandId = iBrandId;
	}

	public String getsBrandName() {
		return sBrandName;
	}

	public void setsBrandName(String sBrandName) {
		this.sBrandName = sBrandName;
	}
	
	
}
