package com.belralix.uscan.control.webclient.entity;

/**
 * A request for one product of a user.
 */
public class UserProduct {

    private String userID;
    private String productID;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
