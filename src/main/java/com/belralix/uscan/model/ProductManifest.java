/*
 * Loads the product catalogue from Android array resources into four ProductCategory objects
 * (manufacturer, code connect, ABS and SRS) and answers lookups across them.
 * populateManifestFromContext must succeed before the lookups are useful; until then, or after a
 * failed load, every category field is null. Each category resource lists three resource IDs,
 * which constructProductCategoryFromResource follows down to string arrays that
 * constructProductDescriptionFromResource turns into ProductDescription objects.
 */
package com.belralix.uscan.model;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.List;

public class ProductManifest {

	/**
	 * True only after all four categories were built in one pass; cleared again by
	 * clearManifestState.
	 */
	private boolean areCategoriesPopulated = false;
	private ProductCategory manufacturer = null;
	private ProductCategory codeConnect = null;
	private ProductCategory abs = null;
	private ProductCategory srs = null;

	public ProductManifest() {
		clearManifestState();
	}

	/**
	 * Maps a CATEGORY_ constant to its field; CATEGORY_INVALID or any unknown code gives null, as
	 * does a known code before the manifest is populated.
	 */
	public ProductCategory getCategoryByCode(int categoryCode) {
		ProductCategory returnProductCategory = null;

		switch(categoryCode) {
		case ProductCategory.CATEGORY_MANUFACTURER:
			returnProductCategory = this.manufacturer;
			break;

		case ProductCategory.CATEGORY_CODE_CONNECT:
			returnProductCategory = this.codeConnect;
			break;

		case ProductCategory.CATEGORY_ABS:
			returnProductCategory = this.abs;
			break;

		case ProductCategory.CATEGORY_SRS:
			returnProductCategory = this.srs;
			break;

		default:
			break;
		}

		return returnProductCategory;
	}

	/**
	 * Searches in the order manufacturer, code connect, ABS, SRS and returns the first match, so a
	 * Google ID present in two categories resolves to the earlier one. Call only after
	 * populateManifestFromContext returned true, since each category is dereferenced without a
	 * null check.
	 */
	public ProductDescription getProductDescriptionFromId(String googleId) {
		ProductDescription returnProductDescription = null;
		ProductCategory[] allProductCategories = {this.manufacturer, this.codeConnect, this.abs, this.srs};

		for (ProductCategory productCategory : allProductCategories) {
			returnProductDescription = productCategory.getProductDescriptionFromId(googleId);

			if (returnProductDescription != null) {
				break;
			}
		}

		return returnProductDescription;
	}

	/**
	 * Concatenates the IDs of each non-null category in the same category order; duplicates across
	 * categories are kept.
	 */
	public List<String> getAllGoogleProductIds() {
		List<String> allGoogleProductIds = new ArrayList<String>();
		ProductCategory[] allProductCategories = {this.manufacturer, this.codeConnect, this.abs, this.srs};

		for (ProductCategory productCategory : allProductCategories) {
			if (productCategory != null) {
				allGoogleProductIds.addAll(productCategory.getAllGoogleProductIds());
			}
		}

		return allGoogleProductIds;
	}

	/**
	 * Rebuilds all four categories from the context's resources and returns whether that
	 * succeeded; a Resources.NotFoundException drops every category rather than keeping a partial
	 * load.
	 */
	public boolean populateManifestFromContext(Context context) {
		this.areCategoriesPopulated = false;

		try {
			Resources resources = context.getResources();

			this.manufacturer = constructProductCategoryFromResource(resources, R.array.manufacturer_category);
			this.manufacturer.setCategoryCode(ProductCategory.CATEGORY_MANUFACTURER);

			this.codeConnect = constructProductCategoryFromResource(resources, R.array.code_connect_category);
			this.codeConnect.setCategoryCode(ProductCategory.CATEGORY_CODE_CONNECT);

			this.abs = constructProductCategoryFromResource(resources, R.array.abs_category);
			this.abs.setCategoryCode(ProductCategory.CATEGORY_ABS);

			this.srs = constructProductCategoryFromResource(resources, R.array.srs_category);
			this.srs.setCategoryCode(ProductCategory.CATEGORY_SRS);

			this.areCategoriesPopulated = true;
		} catch (Resources.NotFoundException ex) {
			clearManifestState();
		}

		return this.areCategoriesPopulated;
	}

	/**
	 * Expects the category resource to hold three resource IDs: index 0 an array of specific
	 * product entries, index 1 an array of upgrade entries, and index 2 the single bundle entry
	 * used as allProduct. Returns null for null resources or a zero resource ID.
	 */
	private ProductCategory constructProductCategoryFromResource(Resources resources, int resourceProductCategory) {
		ProductCategory productCategory = null;

		if (resources != null && resourceProductCategory != 0) {
			productCategory = new ProductCategory();

			int[] resourceAllProductArrays = UScanConvert.convertTypedArrayToIntArray(resources, resourceProductCategory);
			List<ProductDescription> productDescriptions = new ArrayList<ProductDescription>();

			int[] resourceSpecificProducts = UScanConvert.convertTypedArrayToIntArray(resources, resourceAllProductArrays[0]);
			int index = 0;
			for (index = 0; index < resourceSpecificProducts.length; index++) {
				ProductDescription productDescription = constructProductDescriptionFromResource(resources, resourceSpecificProducts[index]);
				productDescriptions.add(productDescription);
			}
			productCategory.setSpecificProducts(productDescriptions);

			// A fresh list, so the upgrade products do not land in the list already handed to
			// setSpecificProducts.
			productDescriptions = new ArrayList<ProductDescription>();

			int[] resourceUpgradeProducts = UScanConvert.convertTypedArrayToIntArray(resources, resourceAllProductArrays[1]);
			for (index = 0; index < resourceUpgradeProducts.length; index++) {
				ProductDescription productDescription = constructProductDescriptionFromResource(resources, resourceUpgradeProducts[index]);
				productDescriptions.add(productDescription);
			}
			productCategory.setUpgradeProducts(productDescriptions);

			ProductDescription productDescription = constructProductDescriptionFromResource(resources, resourceAllProductArrays[2]);
			productCategory.setAllProduct(productDescription);
		}

		return productCategory;
	}

	/**
	 * Reads a string array whose item 0 is the product ID and item 1 the Google ID; when more than
	 * two items exist, item 2 is parsed as the purchase number and item 3 becomes the upgrade ID.
	 * For example ["p1", "g1", "3", "u1"] gives purchase number 3 and upgrade ID "u1".
	 */
	private ProductDescription constructProductDescriptionFromResource(Resources resources, int resourceProductDescription) {
		ProductDescription productDescription = null;

		if (resources != null && resourceProductDescription != 0) {

			String[] productDescriptionItems = UScanConvert.convertTypedArrayToStringArray(resources, resourceProductDescription);
			productDescription = new ProductDescription();

			productDescription.setProductID(productDescriptionItems[0]);
			productDescription.setGoogleID(productDescriptionItems[1]);

			if (productDescriptionItems.length > 2) {
				productDescription.setPurchaseNumber(Integer.parseInt(productDescriptionItems[2]));
				productDescription.setUpgradeId(productDescriptionItems[3]);
			}
		}

		return productDescription;
	}

	private void clearManifestState() {
		this.areCategoriesPopulated = false;
		this.manufacturer = null;
		this.codeConnect = null;
		this.abs = null;
		this.srs = null;
	}

}
