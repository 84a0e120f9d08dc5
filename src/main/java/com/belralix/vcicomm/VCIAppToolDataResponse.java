/*
 * Decodes a device identity reply, reading each field from a fixed byte offset: serial number,
 * product and board ids, burn date and location, boot, software and application versions, and
 * brand. Each accessor first calls isValid, which compares the array length with the length field
 * in bytes 1 and 2 plus 5. On failure, numeric getters return -1 and string getters return an
 * empty string, or "-1" for the serial number. Single-byte fields widen as signed Java bytes, so a
 * stored 0xC8 reads as -56.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppToolDataResponse extends ResponseMsg {

	private int statusCode;
	
	// ========================================================================
	public VCIAppToolDataResponse(byte[] msg) {
		super(msg);
		statusCode = -1;
	}
	// ========================================================================
	@Override
	public byte getCommandEcho() {
		if (isValid() == false)
			return (byte)0xFF;
		return msgBytes[4];
	}
	// ========================================================================
	@Override
	public int getStatusCode() {
		if (statusCode == -1) {
			if (isValid() == false)
				return -1;
			statusCode = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[5], msgBytes[6]});
		}
		return statusCode;
	}
	// ========================================================================
	@Override
	public boolean checkEcho(byte commandEcho) {
		// Same three-part match as the other replies: valid length, a first byte of -65 and byte 4
		// equal to the given command.
		boolean match = (isValid() &&
				msgBytes[0] == -65 &&
				commandEcho == getCommandEcho()
				);

		return match;
	}
	// ========================================================================
	@Override
	public boolean isStatusOK() {
		boolean statusOK = false;
		
		if (isValid()) {
			if (getStatusCode() == 0)
				statusOK = true;
		}
		
		return statusOK;
	}
	// ========================================================================
	public int getMsgLength() {
		int len = -1;
		
		if (msgBytes != null && msgBytes.length > 3)
			len = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[1], msgBytes[2]}) + 5;
		
		return len;
	}
	// ========================================================================
	@Override
	public boolean isValid() {
		return (msgBytes != null && msgBytes.length == getMsgLength());
	}
	// ========================================================================
	public byte getBrand() {
		byte brand = 0x00;
		
		// An invalid frame gives (byte)-1, the same value as a stored 0xFF.
		if (isValid())
			brand = msgBytes[40];
		else
			brand = (byte)-1;
		
		return brand;
	}
	// ========================================================================
	public int getMajorVersion() {
		int majorVer = 0x00;
		
		if (isValid())
			majorVer = msgBytes[41];
		else
			majorVer = -1;
		
		return majorVer;
	}
	// ========================================================================
	public int getMinorVersion() {
		int minorVer = 0x00;
		
		if (isValid())
			minorVer = msgBytes[42];
		else
			minorVer = -1;
		
		return minorVer;
	}
	// ========================================================================
	public String getSerialNumber() {
		String value = "-1";

		if (isValid() == true) {
			// Bytes 9 to 12 form one four-byte value; a result of -1 keeps the "-1" default and is
			// not formatted with check digits.
			int intVal = BitMaskingUtils.getIntValHiLo(new byte[]{msgBytes[9],msgBytes[10],msgBytes[11],msgBytes[12]});

			if (intVal != -1) {
				value = BitMaskingUtils.getFormattedSerialNumber(BitMaskingUtils.getSerialNumberWithCheckDigits(intVal));
			}
		}

		return value;
	}
	// ========================================================================
	public int getProductId() {
		int productId = 0x00;
		
		if (isValid())
			productId = msgBytes[13];
		else
			productId = -1;
		
		return productId;
	}
	// ========================================================================
	public String getBurnDate() {
		String burnDate = new String("");
		
		// Joins the three signed bytes with slashes, so 12, 5 and 20 give "12/5/20".
		if (isValid())
			burnDate = msgBytes[14] + "/" + msgBytes[15] + "/" + msgBytes[16];
		
		return burnDate;
	}
	// ========================================================================
	public String getBurnLocation() {
		String burnLocation = new String("");
		
		if (isValid())
			burnLocation += msgBytes[17];
		
		return burnLocation;
	}
	// ========================================================================
	public int getBootVersion() {
		int bootVer = 0x00;
		
		if (isValid())
			bootVer = msgBytes[18];
		else
			bootVer = -1;
		
		return bootVer;
	}
	// ========================================================================
	public int getBoardId() {
		int boardId = 0x00;
		
		if (isValid())
			boardId = msgBytes[39];
		else
			boardId = -1;
		
		return boardId;
	}
	// ========================================================================
	public String getSoftwareId() {
		String softwareId = new String("");
		
		// Bytes 35 to 38 are read as one four-byte value and returned as its decimal text.
		if (isValid())
			softwareId += BitMaskingUtils.getIntValHiLo(new byte[]{msgBytes[35],msgBytes[36],msgBytes[37],msgBytes[38]});
		
		return softwareId;
	}
	// ========================================================================
	public int getAppId() {
		int appId = 0x00;
		
		// Byte 43 is the highest offset read here, so a valid frame needs at least 44 bytes for
		// this call.
		if (isValid())
			appId = msgBytes[43];
		else
			appId = -1;
		
		return appId;
	}
}
