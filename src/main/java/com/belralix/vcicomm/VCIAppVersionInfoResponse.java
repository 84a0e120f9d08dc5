/*
 * Decodes a version reply: major and minor bytes at offsets 9 and 10, a version string copied from
 * bytes 12 to 28, and two status words, one at bytes 5 and 6 and another at bytes 7 and 8. isValid
 * computes the length check once and caches it in msgValid, so later calls reuse that result.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.leolibrary.utils.Utils;

public class VCIAppVersionInfoResponse extends ResponseMsg {

	/**
	 * Null until the first isValid call; after that it holds the result of that first check.
	 */
	private Boolean msgValid = null;

	public VCIAppVersionInfoResponse(byte[] msg) {
		super(msg);
	}

	@Override
	public byte getCommandEcho() {
		byte value;

		if (isValid())
			value = msgBytes[4];
		else
			value = (byte)0xFF;

		return value;
	}

	@Override
	public int getStatusCode() {
		int value = -1;

		if (isValid() == true) {
			value = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[7], msgBytes[8]});
		}

		return value;
	}

	public int getOrigMsgStatus() {
		int value = -1;

		if (isValid() == true) {
			value = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[5], msgBytes[6]});
		}

		return value;
	}

	@Override
	public boolean checkEcho(byte commandEcho) {
		boolean value = (isValid() &&
				msgBytes[0] == -65 &&
				commandEcho == getCommandEcho()
				);

		return value;
	}

	@Override
	public boolean isStatusOK() {
		boolean value = false;

		if (isValid()) {
			// A zero in either status word counts as success.
			if (getStatusCode() == 0
					|| getOrigMsgStatus() == 0) {
				value = true;
			}
		}
		
		return value;
	}

	public int getMajorVersion() {
		if (isValid())
			return msgBytes[9];

		return -1;
	}

	public int getMinorVersion() {
		if (isValid())
			return msgBytes[10];

		return -1;
	}

	public int getMsgLength() {
		int msgLength = -1;

		if (msgBytes != null && msgBytes.length > 3)
			msgLength = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[1], msgBytes[2]}) + 5;

		return msgLength;
	}

	public String getVersionString() {
		if (isValid())
			return new String(Utils.copyOfRange(msgBytes, 12, 28));
		else
			return null;
	}

	@Override
	public boolean isValid() {
		boolean value = false;

		if (msgValid != null)
			return msgValid.booleanValue();

		if (msgBytes != null && msgBytes.length == getMsgLength())
			value = true;

		// The checksum result does not affect validity
		BitMaskingUtils.verifyChecksum(msgBytes);

		msgValid = new Boolean(value);

		return value;
	}
}
