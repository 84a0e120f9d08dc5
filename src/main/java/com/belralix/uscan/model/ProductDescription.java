/*
 * Plain value object describing one store product by product ID, Google ID, cost, upgrade ID and
 * purchase number, all filled through setters after construction.
 */
package com.belralix.uscan.model;

public class ProductDescription {

	/**
	 * Default for purchaseNumber; ProductManifest replaces it only when a resource entry has more
	 * than two items.
	 */
	public static final int INVALID_PURCHASE_ORDER = -1;

	private String productID = null;
	private String googleID = null;
	private String cost = null;
	private String upgradeId = null;
	private int purchaseNumber = INVALID_PURCHASE_ORDER;

	public ProductDescription() {

	}

	public String getProductID() {
		return this.productID;
	}

	public String getGoogleID() {
		return this.googleID;
	}

	public String getCost() {
		return this.cost;
	}

	public String getUpgradeId() {
		return this.upgradeId;
	}

	public int getPurchaseNumber() {
		return this.purchaseNumber;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setGoogleID(String googleID) {
		this.googleID = googleID;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setUpgradeId(String upgradeId) {
		this.upgradeId = upgradeId;
	}

	public void setPurchaseNumber(int purchaseNumber) {
		this.purchaseNumber = purchaseNumber;
	}
}
