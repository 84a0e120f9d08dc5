/*
 * ORMLite entity for the products table, recording one purchase tied to a vehicle. productID is
 * the primary key, so each product ID has at most one row, and the vehicle ID is stored as text
 * but compared as an int by containsMatchingVehicleID.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a product that the user has purchased and that is tied to a particular vehicle.
 */
@DatabaseTable(tableName = "products")
public class ProductRecord {

	/**
	 * Primary key; ORMLite uses it to locate the row on update and delete.
	 */
	@DatabaseField(id = true)
	private String productID;

	@DatabaseField
	private String googleID;

	@DatabaseField
	private String vehicleID;
	
	@DatabaseField
	private String vehicleDisplayMakeModel;

	@DatabaseField
	private String transactionID;

	@DatabaseField
	private String price;

	@DatabaseField
	private String priceLocale;

	@DatabaseField
	private String purchaseDate;

	/**
	 * Explicitly nullable; toString prints "null" in its place when it is absent.
	 */
	@DatabaseField(canBeNull = true)
	private String vciSerial;

	/**
	 * Stays -1 for records whose offset was never set.
	 */
	@DatabaseField
	private int vciBrandByteOffset = -1;


	public String getProductID() {
		return this.productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getGoogleID() {
		return this.googleID;
	}

	public void setGoogleID(String googleID) {
		this.googleID = googleID;
	}

	public String getVehicleID() {
		return this.vehicleID;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}
	
	public String getVehicleDisplayMakeModel() {
		return this.vehicleDisplayMakeModel;
	}

	public void setVehicleDisplayMakeModel(String vehicleDisplayMakeModel) {
		this.vehicleDisplayMakeModel = vehicleDisplayMakeModel;
	}

	public String getTransactionID() {
		return this.transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceLocale() {
		return this.priceLocale;
	}

	public void setPriceLocale(String priceLocale) {
		this.priceLocale = priceLocale;
	}

	public String getPurchaseDate() {
		return this.purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getVciSerial() {
		return this.vciSerial;
	}

	public void setVciSerial(String vciSerial) {
		this.vciSerial = vciSerial;
	}

	public int getVciBrandByteOffset() {
		return this.vciBrandByteOffset;
	}

	public void setVciBrandByteOffset(int vciBrandByteOffset) {
		this.vciBrandByteOffset = vciBrandByteOffset;
	}

	@Override
	public String toString() {
		// getClass() prints as "class " plus the full class name. For example: "class
		// com.belralix.uscan.model.ProductRecord {P1 for Civic, VCI #null}".
		return String.format("%s {%s for %s, VCI #%s}", getClass(), productID, vehicleDisplayMakeModel, vciSerial);
	}

	/**
	 * Parses the stored vehicleID as a decimal int and compares it with the argument; a null,
	 * empty or non-numeric stored value gives false instead of throwing. For example a stored "42"
	 * matches 42, while "42a" matches nothing.
	 */
	public boolean containsMatchingVehicleID(int vehicleID) {
		boolean returnVehicleIDMatch = false;

		if (this.vehicleID != null && this.vehicleID.length() > 0) {
			try {
				if (Integer.parseInt(this.vehicleID) == vehicleID) {
					returnVehicleIDMatch = true;
				}
			} catch (NumberFormatException ex) {
			}
		}

		return returnVehicleIDMatch;
	}
}
