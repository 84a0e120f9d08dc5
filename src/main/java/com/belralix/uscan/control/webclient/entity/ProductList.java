package com.belralix.uscan.control.webclient.entity;

/**
 * The products of a user, as the product service lists them.
 */
public class ProductList {

    private Product[] products;

    public Product[] getProducts() {
        return this.products;
    }
}
