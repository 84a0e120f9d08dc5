/*
 * Decodes the reply to a serial number write with the same layout as the other short replies: echo
 * at byte 4, status word at bytes 5 and 6, and a length field in bytes 1 and 2 that must equal the
 * array length minus 5.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppWriteSerialResponse extends ResponseMsg {

	private int statusCode;
	
	public VCIAppWriteSerialResponse(byte[] msg) {
		super(msg);
		statusCode = -1;
	}

	@Override
	public byte getCommandEcho() {
		if (isValid() == false)
			return (byte)0xFF;
		return msgBytes[4];
	}

	@Override
	public int getStatusCode() {
		// The status is decoded once and kept; an invalid frame returns -1 without caching it, so
		// a later call checks the frame again.
		if (statusCode == -1) {
			
			if (isValid() == false)
				return -1;
			
			statusCode = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[5], msgBytes[6]});
		}
		return statusCode;
	}

	@Override
	public boolean checkEcho(byte commandEcho) {
		boolean match = (isValid() &&
				msgBytes[0] == -65 &&
				commandEcho == getCommandEcho()
				);

		return match;
	}

	@Override
	public boolean isStatusOK() {
		boolean statusOK = false;

		if (isValid() == true) {
			if (getStatusCode() == 0)
				statusOK = true;
		}

		return statusOK;
	}

	public int getMsgLength() {
		int len = -1;

		if (msgBytes != null && msgBytes.length > 3)
			len = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[1], msgBytes[2]}) + 5;
		
		return len;
	}

	@Override
	public boolean isValid() {
		return (msgBytes != null && msgBytes.length == getMsgLength());
	}

}
