package com.belralix.uscan.control.webclient.entity;

/**
 * A new serial number issued by the server for rebranding a VCI.
 */
public class VCISerialNumber {

    private String serialNumber;

    public String getSerialNumber() {
        return this.serialNumber;
    }
}
