package com.belralix.uscan.model;

import android.content.Context;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.ProductStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.entity.Product;
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.util.DateUtils;
import com.belralix.uscan.util.ProductWorkflowUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The products the user can buy and owns. The offer comes from the resource manifest with prices
 * from the Google Play inventory; what is owned are the ProductRecords kept in ProductStore, so every
 * catalog sees the same purchases. A record owns the manifest product of the same product ID: the
 * all or upgrade product of a category owns it for every vehicle, a specific product for the
 * record's vehicle.
 */
public class ProductCatalog {

	/**
	 * An owned record with the manifest product it owns.
	 */
	public static class ProductRecordDescription {
		public ProductRecord record;
		public ProductDescription description;
	}

	private Context context;
	private ProductManifest productManifest;
	private ProductStore productStore;
	private Inventory googlePlayInventory = null;
	private ProductList servicesProductList = null;

	public ProductCatalog(Context context) {
		this.context = context.getApplicationContext();
		this.productManifest = new ProductManifest();
		this.productManifest.populateManifestFromContext(context);
		this.productStore = ProductStore.getProductStore(context);
	}

	public ProductManifest getProductManifest() {
		return productManifest;
	}

	/**
	 * Keeps the inventory and gives each manifest product its Play price.
	 */
	public void setGooglePlayInventory(Inventory inventory) {
		googlePlayInventory = inventory;
		for (String googleId : productManifest.getAllGoogleProductIds()) {
			SkuDetails details = inventory.getSkuDetails(googleId);
			if (details != null) {
				productManifest.getProductDescriptionFromId(googleId).setCost(details.getPrice());
			}
		}
	}

	/**
	 * The products the service holds for the user; null means none. Those not kept here yet are
	 * added to the store.
	 */
	public void setServicesProductList(ProductList productList) {
		servicesProductList = productList;
		if (productList != null && productList.getProducts() != null) {
			for (Product product : productList.getProducts()) {
				if (productStore.getProductById(product.getProductID()) == null) {
					productStore.createProduct(ProductWorkflowUtils.buildRecordFromServiceEntity(product));
				}
			}
		}
	}

	/**
	 * Records the product service does not hold; a new list the caller may change.
	 */
	public List<ProductRecord> getUnreportedProducts() {
		List<ProductRecord> unreported = new ArrayList<ProductRecord>();
		for (ProductRecord record : getPurchasedProducts()) {
			boolean reported = false;
			if (servicesProductList != null && servicesProductList.getProducts() != null) {
				for (Product product : servicesProductList.getProducts()) {
					reported |= record.getProductID().equals(product.getProductID());
				}
			}
			if (!reported) {
				unreported.add(record);
			}
		}
		return unreported;
	}

	public List<String> getAllPurchasedTransactionIds() {
		List<String> transactionIds = new ArrayList<String>();
		for (ProductRecord record : getPurchasedProducts()) {
			if (record.getTransactionID() != null) {
				transactionIds.add(record.getTransactionID());
			}
		}
		return transactionIds;
	}

	/**
	 * Records of Play purchases made here (they have a transaction ID) that the Play inventory no
	 * longer holds; a new list the caller may change. Empty until an inventory is set.
	 */
	public List<ProductRecord> getRefundedOrMissingProducts() {
		List<ProductRecord> refunded = new ArrayList<ProductRecord>();
		if (googlePlayInventory != null) {
			List<String> googleIds = productManifest.getAllGoogleProductIds();
			for (ProductRecord record : getPurchasedProducts()) {
				if (record.getTransactionID() != null && googleIds.contains(record.getGoogleID())
						&& googlePlayInventory.getPurchase(record.getGoogleID()) == null) {
					refunded.add(record);
				}
			}
		}
		return refunded;
	}

	public void removePurchasedProducts(List<ProductRecord> records) {
		for (ProductRecord record : records) {
			productStore.deleteProduct(record);
		}
	}

	public boolean hasProductBeenPurchased(String googleId) {
		for (ProductRecord record : getPurchasedProducts()) {
			if (googleId.equalsIgnoreCase(record.getGoogleID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores a Play purchase. Returns null when it is refused (its payload names no product, or
	 * the product is already stored).
	 */
	public ProductRecord addPurchasedProduct(Purchase purchase) {
		ProductRecord record = ProductWorkflowUtils.buildRecordFromGooglePurchase(purchase);
		return (record.getProductID() != null && productStore.createProduct(record)) ? record : null;
	}

	public void addFreePurchaseProduct(ProductRecord record) {
		productStore.createProduct(record);
	}

	/**
	 * Whether the serial number of the active dongle is on the white list.
	 */
	public boolean isCurrentActiveDeviceWhiteListed() {
		String serialNumber = SharedPreferencesStore.getStore(context).getActiveDeviceSerialNumber();
		List<WhiteListSerialNumber> whiteList = DeviceStore.getDeviceStore(context).getAllWhiteListedSerialNumbers();
		if (serialNumber != null && whiteList != null) {
			for (WhiteListSerialNumber whiteListed : whiteList) {
				if (serialNumber.equals(whiteListed.getSerialNumber())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the all product or an upgrade product of the category is owned.
	 */
	public boolean doesUserOwnCategoryCompletely(int category) {
		ProductCategory productCategory = productManifest.getCategoryByCode(category);
		if (productCategory != null) {
			for (ProductRecord record : getPurchasedProducts()) {
				if (record.getProductID().equals(productCategory.getAllProduct().getProductID())
						|| findProduct(record, productCategory.getUpgradeProducts()) != null) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean doesUserOwnAnyOfCategory(int category) {
		return doesUserOwnCategoryCompletely(category) || !getOwnedSpecificProductsInCategory(category).isEmpty();
	}

	/**
	 * The owned specific (one vehicle) products of the category, in purchase order.
	 */
	public List<ProductRecordDescription> getOwnedSpecificProductsInCategory(int category) {
		List<ProductRecordDescription> owned = new ArrayList<ProductRecordDescription>();
		ProductCategory productCategory = productManifest.getCategoryByCode(category);
		if (productCategory != null) {
			for (ProductRecord record : getPurchasedProducts()) {
				ProductDescription description = findProduct(record, productCategory.getSpecificProducts());
				if (description != null) {
					ProductRecordDescription recordDescription = new ProductRecordDescription();
					recordDescription.record = record;
					recordDescription.description = description;
					owned.add(recordDescription);
				}
			}
		}
		return owned;
	}

	/**
	 * What the user can still buy in the category for the vehicle: nothing when the category is
	 * owned; otherwise the all product, or the upgrade of the last owned specific product, and,
	 * unless the vehicle has one, the next specific product not yet bought. When no specific
	 * product is left for the vehicle, the upgrade is offered on its own (exclusive).
	 */
	public ProductsAvailable getAvailableProductsForVehicle(int permanentVehicleId, int category) {
		ProductsAvailable available = new ProductsAvailable();
		ProductCategory productCategory = productManifest.getCategoryByCode(category);
		if (productCategory == null || doesUserOwnCategoryCompletely(category)) {
			return available;
		}

		List<ProductRecordDescription> owned = getOwnedSpecificProductsInCategory(category);
		boolean isVehicleOwned = false;
		for (ProductRecordDescription recordDescription : owned) {
			isVehicleOwned |= recordDescription.record.containsMatchingVehicleID(permanentVehicleId);
		}

		if (owned.isEmpty()) {
			available.setAllProduct(productCategory.getAllProduct());
		} else {
			String upgradeId = owned.get(owned.size() - 1).description.getUpgradeId();
			available.setUpgradeProduct(upgradeId != null ? productCategory.getProductDescriptionFromId(upgradeId) : null);
		}

		if (!isVehicleOwned) {
			for (ProductDescription specific : productCategory.getSpecificProducts()) {
				if (!hasProductBeenPurchased(specific.getGoogleID())) {
					available.setSpecificProduct(specific);
					break;
				}
			}
			available.setUpgradeExclusive(available.getSpecificProduct() == null);
		}
		return available;
	}

	/**
	 * Grants the free powertrain (manufacturer) product for all vehicles, where the powertrain
	 * licence is a base feature and the user does not own it yet.
	 */
	public void purchasePowerTrain() {
		if (AppConstants.PRODUCT_LICENSE.LICENSE_POWERTRAIN.getLicense() == AppConstants.LICENSE.BASE_FEATURE
				&& !doesUserOwnCategoryCompletely(ProductCategory.CATEGORY_MANUFACTURER)) {
			ProductRecord record = new ProductRecord();
			record.setProductID(productManifest.getCategoryByCode(ProductCategory.CATEGORY_MANUFACTURER).getAllProduct().getProductID());
			record.setGoogleID("N/A");
			record.setVehicleID(ProductWorkflowUtils.ALL_VEHICLE_PURCHASE_ID);
			record.setPrice("0");
			record.setPriceLocale("USD");
			record.setPurchaseDate(ProductWorkflowUtils.getDateInProductFormat(new Date()));
			record.setTransactionID(DateUtils.onDateFormate("yyyy-MM-dd HH:mm:ss"));
			addFreePurchaseProduct(record);
		}
	}

	/**
	 * The stored records; empty when the store cannot be read.
	 */
	private List<ProductRecord> getPurchasedProducts() {
		List<ProductRecord> records = productStore.getAllProducts();
		return records != null ? records : new ArrayList<ProductRecord>();
	}

	private ProductDescription findProduct(ProductRecord record, List<ProductDescription> descriptions) {
		for (ProductDescription description : descriptions) {
			if (record.getProductID().equals(description.getProductID())) {
				return description;
			}
		}
		return null;
	}
}
