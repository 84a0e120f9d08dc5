/*
 * Keeps one int in the field brand, which Gson uses as the JSON key despite the byte-offset
 * accessor names.
 */
package com.belralix.uscan.control.webclient.entity;

public class VCIBrandSelection {

    private int brand;

    public int getByteOffset() {
        return this.brand;
    }

    public void setByteOffset(int brand) {
        this.brand = brand;
    }

}
