/*
 * Holds the OS name, the app, boot and firmware version strings, an app brand string and an int
 * VCI brand. Each value is set and read on its own, and versions are never parsed or compared.
 */
package com.belralix.uscan.control.webclient.entity;

public class ApplicationVCI {

	private String os;
	private String appVersion;
	private String bootVersion;
	private String firmwareVersion;
	private String appBrand;
    /**
     * Unlike appBrand, this is an int and reads 0 when never set; setAppBrand writes only
     * appBrand, never this field.
     */
    private int vciBrand;

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getOs() {
		return os;
	}

	public String getAppBrand() {
		return appBrand;
	}

	public String getBootVersion() {
		return bootVersion;
	}

    public int getVCIBrand() {
        return vciBrand;
    }

    public void setVCIBrand(int vciBrand) {
        this.vciBrand = vciBrand;
    }

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setAppBrand(String vciBrand) {
		this.appBrand = vciBrand;
	}

	public void setBootVersion(String bootVersion) {
		this.bootVersion = bootVersion;
	}
	

}
