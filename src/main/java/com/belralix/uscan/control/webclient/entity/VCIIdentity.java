/*
 * Pairs a device id with a VCI serial. Both are plain strings, read and written independently, and
 * null until set.
 */
package com.belralix.uscan.control.webclient.entity;

public class VCIIdentity {

	private String deviceId;
	private String vciSerial;
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
    
    public String getVCISerial() {
        return this.vciSerial;
    }
    
    public void setVCISerial(String vciSerial) {
        this.vciSerial = vciSerial;
    }
	
	
}
