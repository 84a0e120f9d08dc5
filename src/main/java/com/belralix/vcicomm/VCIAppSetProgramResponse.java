/*
 * Decodes a reply that carries only a command echo at byte 4 and a status word at bytes 5 and 6.
 * isValid, which compares the array length with the length from getMsgLength, gates every read,
 * and a status of zero means success.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppSetProgramResponse extends ResponseMsg {

	private int statusCode;

	public VCIAppSetProgramResponse(byte[] msg) {
		super(msg);
		// -1 marks the status as not yet read; getStatusCode replaces it on the first call with a
		// valid frame.
		statusCode = -1;
	}

	@Override
	public byte getCommandEcho() {
		if (isValid() == false) {
			return (byte)0xFF;
		}
		else {
			return msgBytes[4];
		}
	}

	@Override
	public int getStatusCode() {
		if (statusCode == -1) {
			if (isValid() == false) {
				return -1;
			}
			else {
				statusCode = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[5], msgBytes[6]});
			}
		}
		return statusCode;
	}

	@Override
	public boolean checkEcho(byte commandEcho) {
		boolean match = (isValid() &&
				msgBytes[0] == -65 &&
				commandEcho == getCommandEcho());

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
