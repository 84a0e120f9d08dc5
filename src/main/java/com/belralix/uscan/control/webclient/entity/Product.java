package com.belralix.uscan.control.webclient.entity;

/**
 * A product owned by a user, as returned by the product service.
 */
public class Product {

    private String productID;
    private String googleID;
    private String vehicleID;
    private String vehicleName;
    private String cost;

    public String getProductID() {
        return this.productID;
    }

    public String getGoogleID() {
        return this.googleID;
    }

    public String getVehicleID() {
        return this.vehicleID;
    }

    public String getVehicleName() {
        return this.vehicleName;
    }

    public String getCost() {
        return this.cost;
    }
}
