/*
 * Builds request frames for the VCI application protocol: byte 0x3F, a two-byte high-low length,
 * group byte 0x00, a sub-command and any payload, then a checksum appended by BitMaskingUtils. The
 * sub-command bytes match those ResponseFactory uses to choose a reply class, such as 0x00 for
 * ping and 0x04 for brand writes.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.nio.ByteBuffer;

public class VCIApp {
	public static final int majorVersion = 2;
	public static final int minorVersion = 0;
	public static final byte msgCmdEcho = (byte) 0xbf;
	public static final int err = -1;
	
	/**
	 * The only frame sent as a lone byte with no checksum.
	 */
	public static final byte[] SetProgramMode = new byte [] { 0x00 };
	/**
	 * The length field counts the bytes after it, excluding the checksum: here 0x00 and 0x01 give
	 * 2.
	 */
	public static final byte[] EnterProgramMode =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x01 });
	public static final byte[] GetVersionInfo =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x07 });
	
	public static final byte[] AppPing =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x00 });
	public static final byte[] GetToolData =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x02 });
	public static final byte[] VehiclePower =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x08 });
	public static final byte[] DisarmLowPowerShutdown =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x09 });
	public static final byte[] Disconnect = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x02, 0x00, 0x12 });
	
	public static byte[] setBrandVCIProtocol(byte brandID) {
		return BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x3f, 0x00, 0x03, 0x00, 0x04, brandID });
	}
	
	/**
	 * Uses a different layout: command 0x21, length 1 and the brand byte, with no group or
	 * sub-command byte.
	 */
	public static byte[] setBrandScanLoaderProtocol(byte brandID) {
		return BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x21, 0x00, 0x01, brandID });
	}
	
	public static byte[] setSerialNumberVCIProtocol(int serialNumber) {
		// ByteBuffer writes big-endian, so serial 1000 becomes 00 00 03 E8, and the length of 6
		// covers the group byte, the sub-command and the four serial bytes.
		byte[] writeAsBytes = ByteBuffer.allocate(4).putInt(serialNumber).array();
		byte[] offsetID = new byte[] { 0x3f, 0x00, 0x06, 0x00, 0x03 };
		byte[] fullMessage = new byte[offsetID.length + writeAsBytes.length];
		System.arraycopy(offsetID, 0, fullMessage, 0, offsetID.length);
		System.arraycopy(writeAsBytes, 0, fullMessage, offsetID.length, writeAsBytes.length);
		fullMessage = BitMaskingUtils.calculateAndAppendChecksum(fullMessage);
		return fullMessage;
	}

}
