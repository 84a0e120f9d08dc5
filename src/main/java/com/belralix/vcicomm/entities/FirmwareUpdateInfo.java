package com.belralix.vcicomm.entities;

import java.io.IOException;
import java.io.InputStream;

/**
 * The firmware image available for VCIs: its version, its RAM and ROM hex file names, and where
 * the files are kept (2 = the device store, otherwise the bundled assets).
 */
public class FirmwareUpdateInfo {

	public interface FirmwareFileProvider {
		InputStream openFile(FirmwareUpdateInfo updateInfo, FirmwareUpgradeFileType fileType) throws IOException;
	}

	public enum FirmwareUpgradeFileType {
		Rom, Ram
	}

	public static class FirmwareVersionInfo {
		public int major;
		public int minor;
	}

	public int major;
	public int minor;
	public String ramHexFile;
	public String romHexFile;
	public int location;

	/**
	 * Reads "major.minor" (anything after a second dot is ignored). Throws on a malformed version.
	 */
	public static FirmwareVersionInfo versionCompareStringToFirmwareVersionInfo(String version) {
		String[] parts = version.split("\\.");
		FirmwareVersionInfo info = new FirmwareVersionInfo();
		info.major = Integer.parseInt(parts[0].trim());
		info.minor = Integer.parseInt(parts[1].trim());
		return info;
	}
}
