/*
 * Wraps the application ping reply. Validity needs the array size to equal the high-low length in
 * bytes 1-2 plus five, the echo is the sub-command in byte 4, and the status in bytes 5-6 must be
 * 0 for success.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppPingResponse extends ResponseMsg {
	private int statusCode = -1;
	
	public VCIAppPingResponse(byte[] msgBytes) {
		super(msgBytes);
	}

	@Override
	public byte getCommandEcho() {
		if (!isValid())
			return (byte) ProgramMode.err;

		return msgBytes[4];
	}

	/**
	 * The status is cached after the first successful read. An invalid frame returns -1 each time
	 * it is asked.
	 */
	@Override
	public int getStatusCode() {
		if (statusCode == -1) {
			if (!isValid()) {
				return ProgramMode.err;
			}

			statusCode = BitMaskingUtils.getShortValHiLo(new byte [] { msgBytes[5], msgBytes[6] });
		}
		return statusCode;
	}

	/**
	 * A reply matches only if byte 0 is the 0xBF application echo and byte 4 equals the
	 * sub-command the caller sent, 0x00 for ping.
	 */
	@Override
	public boolean checkEcho(byte cmdEcho) {
		return isValid() && (msgBytes[0] == VCIApp.msgCmdEcho)
				&& (cmdEcho == getCommandEcho());
	}

	@Override
	public boolean isStatusOK() {
		boolean isValid = isValid();
		if (isValid) {
			if(getStatusCode() != 0) {
				isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * Example: a length field of 4 gives 9, so only a nine-byte array is valid. Three bytes or
	 * fewer yield -1.
	 */
	public int getMsgLength() {
		if ((msgBytes == null) || (msgBytes.length <= 3)) {
			return ProgramMode.err;
		} else {
			int messageSize = BitMaskingUtils.getShortValHiLo(new byte [] {
					msgBytes[1], msgBytes[2] });
			return messageSize + 5; // Length field does not count header and checksum bytes
		}
	}

	@Override
	public boolean isValid() {
		return ((msgBytes == null) || (msgBytes.length != getMsgLength())) ? false
				: true;
	}

}
