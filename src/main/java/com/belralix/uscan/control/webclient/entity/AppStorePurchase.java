/*
 * Holds one store purchase as plain values: user, product, transaction, price, store, vehicle and
 * timestamp strings, plus a VCI serial and an int brand offset. Each value has its own getter and
 * setter, with no checks and no derived values. Under Gson's default reflective mapping, which
 * covers any class without a registered adapter, the private field names become the JSON keys.
 */
package com.belralix.uscan.control.webclient.entity;

public class AppStorePurchase {

    private String userID;
    private String productID;
    /**
     * Every field declared here is a String, including price and purchasedAt, so this class never
     * parses numbers or dates. Nothing ties price to priceLocale; each is set on its own.
     */
    private String transactionID, price, store, vehicleID, vehicleName, priceLocale, purchasedAt, transactionData;
    /**
     * Being an int, it reads 0 until setVCIBrandByteOffset is called, while the String fields read
     * null.
     */
    private int vciBrandByteOffset;
    /**
     * Gson maps by field and not by accessor, so the JSON key is vciSerial whatever the
     * getVCISerial spelling.
     */
    private String vciSerial;

    public String getUserID() {
        return userID;
    }

    public String getProductID() {
        return productID;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceLocale() {
        return priceLocale;
    }

    public String getStore() {
        return store;
    }

    public String getVehicleID() {
        return vehicleID;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getPurchasedAt() {
        return purchasedAt;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public String getVCISerial() {
        return this.vciSerial;
    }

    public int getVCIBrandByteOffset() {
        return this.vciBrandByteOffset;
    }

    public void setVCIBrandByteOffset(int byteOffset) {
        this.vciBrandByteOffset = byteOffset;
    }

    public void setVCISerial(String vciSerial) {
        this.vciSerial = vciSerial;
    }

    public void setTransactionData(String transactionData) {
        this.transactionData = transactionData;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public void setPriceLocale(String priceLocale) {
        this.priceLocale = priceLocale;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }


    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setPurchasedAt(String purchasedAt) {
        this.purchasedAt = purchasedAt;
    }
}
