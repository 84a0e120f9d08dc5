/*
 * Converts purchase data between the Play billing Purchase, the local ProductRecord and the web
 * service entities AppStorePurchase and Product. getPurchasePayload builds the colon-separated
 * developer payload attached to a purchase. buildRecordFromGooglePurchase splits that same string
 * back into a ProductRecord, so the field order in both methods must stay in step. Record dates
 * use MM/dd/yyyy, and prices are reduced to their numeric part by US currency parsing.
 */
package com.belralix.uscan.util;

import com.android.vending.billing.util.Purchase;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.Product;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.vcicomm.entities.UScanDevice;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ProductWorkflowUtils {

	public static final String PAYLOAD_DELIMITER = ":";
	public static final String ALL_VEHICLE_PURCHASE_ID = "ALL";
	public static final String INVALID_PRICE = "0.0";
	public static final String PURCHASE_DATE_FORMAT = "MM/dd/yyyy";
	public static final String STORE_DESIGNATION = "Google";

	/**
	 * Copies the record into an AppStorePurchase for the given user; the store is always set from
	 * BuildConstants.STORE_DESIGNATION.
	 */
	public static AppStorePurchase convertPurchaseModelToEntity(ProductRecord purchase, String userID) {
		AppStorePurchase convertedPurchase = new AppStorePurchase();
		convertedPurchase.setUserID(userID);
		convertedPurchase.setProductID(purchase.getProductID());
		convertedPurchase.setTransactionID(purchase.getTransactionID());
		convertedPurchase.setTransactionData(purchase.getTransactionID());
		convertedPurchase.setPrice(purchase.getPrice());
		convertedPurchase.setPriceLocale(purchase.getPriceLocale());

		convertedPurchase.setStore(BuildConstants.STORE_DESIGNATION);
		convertedPurchase.setVehicleID(purchase.getVehicleID());
		convertedPurchase.setPurchasedAt(purchase.getPurchaseDate());

		// add VCI data
		convertedPurchase.setVCISerial(purchase.getVciSerial());
		convertedPurchase.setVCIBrandByteOffset(purchase.getVciBrandByteOffset());

		// A vehicle name is sent only for single-vehicle purchases; a vehicle ID of ALL, in any
		// letter case, leaves it unset.
		if ( !purchase.getVehicleID().equalsIgnoreCase(ALL_VEHICLE_PURCHASE_ID)) {
			convertedPurchase.setVehicleName(purchase.getVehicleDisplayMakeModel());
		}

		return convertedPurchase;
	}

	/**
	 * Payload layout is millis:productID:vehicleID:makeModel:cost, plus :serial:brand when a scan
	 * tool is known, for example 1000:P1:V9:Make Model:$4.99:SN1:2.
	 */
	public static String getPurchasePayload(ProductDescription product, String vehicleID, String vehicleMakeModelDisplay, UScanDevice scanTool) {
		StringBuilder builder = new StringBuilder();
		long timeInMillis = new Date().getTime();
		builder.append(timeInMillis);
		builder.append(PAYLOAD_DELIMITER + product.getProductID());
		builder.append(PAYLOAD_DELIMITER + vehicleID);
		builder.append(PAYLOAD_DELIMITER + vehicleMakeModelDisplay);
		builder.append(PAYLOAD_DELIMITER + product.getCost());

		// add scanTool data, if present
		if (scanTool != null && scanTool.serialNum != null && scanTool.brand != -1) {
			builder.append(PAYLOAD_DELIMITER);
			builder.append(scanTool.serialNum);
			builder.append(PAYLOAD_DELIMITER);
			builder.append(scanTool.brand);
		}

		return builder.toString();
	}

	public static ProductRecord buildRecordFromGooglePurchase(Purchase purchase) {
		ProductRecord record = new ProductRecord();
		record.setGoogleID(purchase.getSku());
		record.setTransactionID(purchase.getOrderId());

		// attempt to build the remaining fields from the developerPayload
		// string, if present.
		String[] payloadParts = purchase.getDeveloperPayload().split(PAYLOAD_DELIMITER);
		// Five or more parts means the payload follows the getPurchasePayload layout; otherwise
		// only the Google ID and transaction ID are set and the VCI data is marked invalid.
		if (payloadParts.length >= 5) {
			// convert datetime in millis to date format string
			try {
				// Part 0 is the creation time in milliseconds; if it does not parse, the current
				// date is used instead.
				long dateInMillis = Long.parseLong(payloadParts[0]);
				record.setPurchaseDate(getDateInProductFormat(new Date(dateInMillis)));
			} catch (NumberFormatException e) {
				record.setPurchaseDate(getDateInProductFormat(new Date()));
			}
			record.setProductID(payloadParts[1]);
			record.setVehicleID(payloadParts[2]);
			record.setVehicleDisplayMakeModel(payloadParts[3]);

			// Part 4 is kept as shown, such as $4.99, and its number, 4.99, becomes the price.
			record.setPriceLocale(payloadParts[4]);
			record.setPrice(getNumericPortionOfCost(payloadParts[4]));

			// add VCI data, if present
			if (payloadParts.length >= 7) {
				record.setVciSerial(payloadParts[5]);
				try {
					record.setVciBrandByteOffset(Integer.parseInt(payloadParts[6]));
				} catch (NumberFormatException e) {
					// parse failed, store brand offset as invalid value
					record.setVciBrandByteOffset(-1);
				}
			}

		} else {
			// add invalid VCI data
			record.setVciSerial(null);
			record.setVciBrandByteOffset(-1);
		}

		return record;
	}

	public static ProductRecord buildRecordFromServiceEntity(Product webProduct) {
		ProductRecord record = new ProductRecord();

		record.setProductID(webProduct.getProductID());
		record.setGoogleID(webProduct.getGoogleID());
		record.setVehicleID(webProduct.getVehicleID());
		record.setVehicleDisplayMakeModel(webProduct.getVehicleName());
		record.setPrice(webProduct.getCost());

		return record;
	}

	public static String getDateInProductFormat(Date date) {
		return new SimpleDateFormat(PURCHASE_DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Parses the text as a US currency amount, so $4.99 gives 4.99 and $5.00 gives 5. Text without
	 * the dollar prefix, such as 4.99, fails to parse and gives INVALID_PRICE.
	 */
	public static String getNumericPortionOfCost(String priceLocale) {
		DecimalFormat currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
		try {
			return currencyFormat.parse(priceLocale).toString();
		} catch (ParseException e) {
			return INVALID_PRICE;
		}
	}

}
