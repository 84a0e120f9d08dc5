/*
 * Holds the purchase options offered at one time, up to one each of specific, upgrade, bundle
 * (allProduct) and free product, plus an exclusive-upgrade flag. The query methods answer only
 * from which products are non-null.
 */
package com.belralix.uscan.model;

public class ProductsAvailable {

	private ProductDescription specificProduct = null;
	private ProductDescription upgradeProduct = null;
	private ProductDescription allProduct = null;
	private ProductDescription freeProduct = null;
	/**
	 * Defaults to false; only the setter changes it and none of the query methods here read it.
	 */
	private boolean isUpgradeExclusive;

	public ProductsAvailable() {

	}

	public ProductDescription getSpecificProduct() {
		return this.specificProduct;
	}

	public void setSpecificProduct(ProductDescription productDescription) {
		this.specificProduct = productDescription;
	}

	public ProductDescription getFreeProduct() {
		return this.freeProduct;
	}

	public void setFreeProduct(ProductDescription productDescription) {
		this.freeProduct = productDescription;
	}

	public ProductDescription getUpgradeProduct() {
		return this.upgradeProduct;
	}

	public void setUpgradeProduct(ProductDescription productDescription) {
		this.upgradeProduct = productDescription;
	}

	public ProductDescription getAllProduct() {
		return this.allProduct;
	}

	public void setAllProduct(ProductDescription productDescription) {
		this.allProduct = productDescription;
	}

	public boolean isUpgradeExclusive() {
		return this.isUpgradeExclusive;
	}

	public void setUpgradeExclusive(boolean isUpgradeExclusive) {
		this.isUpgradeExclusive = isUpgradeExclusive;
	}

	/**
	 * Counts the bundle, upgrade and specific products only, so a free product alone still gives
	 * false.
	 */
	public boolean areAnyProductsAvailable() {
		return(this.allProduct != null || this.upgradeProduct != null
				|| this.specificProduct != null);
	}

	/**
	 * True only when both the bundle and a specific product are set; either one null gives false.
	 */
	public boolean areAllAndSpecificProductsAvailable() {
		return(this.allProduct != null && this.specificProduct != null);
	}

	public boolean areFreeProductsAvailable() {
		return this.freeProduct != null;
	}

	public boolean areUpgradeAndSpecificProductsAvailable() {
		return(this.upgradeProduct != null && this.specificProduct != null);
	}

	/**
	 * Determines if an upgrade product is available.
	 * 
	 * @return true if an upgrade product has been set.
	 */
	public boolean isUpgradeAvailable() {
		return (this.upgradeProduct != null);
	}
}
