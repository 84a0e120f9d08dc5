/*
 * Pairs an int byte offset with a text label; byteOffset reads 0 and label reads null until set.
 */
package com.belralix.uscan.control.webclient.entity;

public class VCIBrand {

    private int byteOffset;
    private String label;

    public int getByteOffset() {
        return this.byteOffset;
    }

    public void setByteOffset(int byteOffset) {
        this.byteOffset = byteOffset;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
