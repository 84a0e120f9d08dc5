package com.belralix.uscan.control.webclient.entity;

/**
 * Logs a connected VCI: its brand (hex), firmware version ("major.minor") and serial number.
 */
public class VCILogEntry {

    private String brand;
    private String firmwareVersion;
    private String serialNumber;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
