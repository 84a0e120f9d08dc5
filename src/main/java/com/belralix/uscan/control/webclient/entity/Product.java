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

    public String getVehicleName() {
        return this.vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getCost() {
        return this.cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
