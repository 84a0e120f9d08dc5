/*
 * Decodes the reply to a brand write: the command echo at byte 4 and a status word at bytes 5 and
 * 6. Each is read only after isValid confirms that the array length equals the length field in
 * bytes 1 and 2 plus 5.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppWriteBrandResponse extends ResponseMsg {

	private int statusCode;

	public VCIAppWriteBrandResponse(byte[] msg) {
		super(msg);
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
		// The echo matches only on a valid frame whose first byte is -65 and whose byte 4 equals
		// the given command.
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
