/*
 * Holds one purchasable category: an optional bundle product stored as allProduct, plus lists of
 * specific and upgrade products, each described by a ProductDescription. ProductManifest fills
 * these through the setters and tags the category with one of the CATEGORY_ constants. Lookups
 * match on each description's Google ID, ignoring case, and any field may be null, which the query
 * methods treat as empty.
 */
package com.belralix.uscan.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductCategory {

	/**
	 * Category codes; CATEGORY_INVALID stays until setCategoryCode is called, and the other four
	 * match the cases handled by ProductManifest.getCategoryByCode.
	 */
	public static final int CATEGORY_INVALID = -1;
	public static final int CATEGORY_ABS = 0;
	public static final int CATEGORY_SRS = 1;
	public static final int CATEGORY_MANUFACTURER = 2;
	public static final int CATEGORY_CODE_CONNECT = 3;

	private int categoryCode = CATEGORY_INVALID;
	private ProductDescription allProduct = null;
	private List<ProductDescription> specificProducts = null;
	private List<ProductDescription> upgradeProducts = null;

	public ProductCategory() {
	}

	public int getCategoryCode() {
		return this.categoryCode;
	}

	public void setCategoryCode(int code) {
		this.categoryCode = code;
	}

	public ProductDescription getAllProduct() {
		return this.allProduct;
	}

	public void setAllProduct(ProductDescription allProduct) {
		this.allProduct = allProduct;
	}

	public List<ProductDescription> getSpecificProducts() {
		return this.specificProducts;
	}

	public void setSpecificProducts(List<ProductDescription> specificProducts) {
		this.specificProducts = specificProducts;
	}

	public List<ProductDescription> getUpgradeProducts() {
		return this.upgradeProducts;
	}

	public void setUpgradeProducts(List<ProductDescription> upgradeProducts) {
		this.upgradeProducts = upgradeProducts;
	}

	/**
	 * Builds a new list in the order allProduct, then upgrades, then specifics, skipping null
	 * parts and keeping duplicate IDs. With allProduct A, upgrades [U] and specifics [S1, S2] the
	 * result is [A, U, S1, S2].
	 */
	public List<String> getAllGoogleProductIds() {
		List<String> allGoogleProductsIds = new ArrayList<String>();

		if (this.allProduct != null) {
			allGoogleProductsIds.add(this.allProduct.getGoogleID());
		}
		if (this.upgradeProducts != null) {
			for (ProductDescription productDescription : upgradeProducts) {
				allGoogleProductsIds.add(productDescription.getGoogleID());
			}
		}
		if (this.specificProducts != null) {
			for (ProductDescription productDescription : specificProducts) {
				allGoogleProductsIds.add(productDescription.getGoogleID());
			}
		}

		return allGoogleProductsIds;
	}

	/**
	 * Checks allProduct first, then specifics, then upgrades, and returns the first description
	 * whose Google ID equals googleId ignoring case, or null when none matches.
	 */
	public ProductDescription getProductDescriptionFromId(String googleId) {
		ProductDescription productDescription = null;

		if (this.allProduct != null && this.allProduct.getGoogleID().equalsIgnoreCase(googleId)) {
			productDescription = this.allProduct;
		} else {
			productDescription = getProductDescriptionFromId(googleId, this.specificProducts);

			if (productDescription == null) {
				productDescription = getProductDescriptionFromId(googleId, this.upgradeProducts);
			}
		}

		return productDescription;
	}

	/**
	 * Linear scan that stops at the first case-insensitive match; a null list yields null.
	 */
	private ProductDescription getProductDescriptionFromId(String googleId, List<ProductDescription> productDescriptions) {
		ProductDescription productDescription = null;

		if (productDescriptions != null) {
			Iterator<ProductDescription> iterator = productDescriptions.iterator();

			while (iterator.hasNext() == true) {
				ProductDescription curProductDescription = iterator.next();

				if (curProductDescription.getGoogleID().equalsIgnoreCase(googleId)) {
					productDescription = curProductDescription;
					break;
				}
			}
		}

		return productDescription;
	}
}
