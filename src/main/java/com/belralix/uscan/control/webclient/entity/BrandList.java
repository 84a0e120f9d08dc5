/*
 * Holds an array of VCIBrand entries, stored and returned as given, without copying.
 */
package com.belralix.uscan.control.webclient.entity;

public class BrandList {

    private VCIBrand[] brands;

    public VCIBrand[] getBrands() {
        return this.brands;
    }

    public void setProducts(VCIBrand[] brands) {
        this.brands = brands;
    }
}
