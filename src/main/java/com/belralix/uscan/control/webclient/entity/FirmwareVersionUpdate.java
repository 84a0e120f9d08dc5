/*
 * Describes one firmware update: a ROM file and a progflash file, each with its own download URL,
 * plus a version string and a force flag. All of these are set independently, and nothing checks
 * that a file name matches its URL.
 */
package com.belralix.uscan.control.webclient.entity;

public class FirmwareVersionUpdate {
	
	private String progflashFileName;
	private String romFileName;
	private String firmwareDownloadURL;
	private String progFlashDownloadURL;
	private String version;
	/**
	 * Reads false when never set or when the key is absent from the JSON.
	 */
	private boolean forceFlash;

	public String getProgflashFileName() {
		return progflashFileName;
	}

	public String getRomFileName() {
		return this.romFileName;
	}
	
	public String getFirmwareDownloadURL() {
		return this.firmwareDownloadURL;
	}
	
	public String getProgFlashDownloadURL() {
		return this.progFlashDownloadURL;
	}
	
	public String getVersion() {
		return this.version;
	}


	public boolean getForceFlash() {
		return this.forceFlash;
	}

	public void setProgflashFileName(String progFlashFileName) {
		this.progflashFileName = progFlashFileName;
	}


	public void setRomFileName(String romFileName) {
		this.romFileName = romFileName;
	}
	
	
	/**
	 * Writes firmwareDownloadURL, the field that getFirmwareDownloadURL returns. Gson's key
	 * follows that field name, not this setter's name.
	 */
	public void setDownloadURL(String romFileURL) {
		this.firmwareDownloadURL = romFileURL;
	}
	
	public void setProgFlashDownloadURL(String bootFlashFileURL) {
		this.progFlashDownloadURL = bootFlashFileURL;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}


	public void setForceFlash(boolean forceFlash) {
		this.forceFlash = forceFlash;
	}
	
}
