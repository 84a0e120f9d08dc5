/*
 * Wraps a program-mode reply whose first byte echoes the command with the top two bits set;
 * ResponseFactory routes first bytes 0xC1 through 0xE1 here. An array counts as valid once it has
 * at least four bytes, the status sits in byte 3, and only status 1 counts as success.
 */
package com.belralix.vcicomm;

public class ProgramModeResponse extends ResponseMsg {
	
	private static final byte BAD_CMD = 2;
	private static final byte BAD_CHKSUM = 3;
	private static final byte BAD_CMD2 = 9; /* On program mode messages this is a bad command */
	private static final byte TOO_MANY_BYTES = 10;
	private static final byte BYTE_TIMEOUT = 12;
	
	// Status response codes
	private static final byte STATUS_ACK = 1;
	private static final byte EPROM_WRITE_ERROR = 5;
	private static final byte EPROM_ERASE_ERROR = 6;
	private static final byte PRG_COMPLETE_ERROR = 8;
	
	
	public ProgramModeResponse(byte[] msgBytes) {
		super(msgBytes);
	}

	@Override
	public byte getCommandEcho() {
		if (!isValid())
			return (byte) ProgramMode.err;
		return msgBytes[0];
	}

	@Override
	public int getStatusCode() {
		if (isValid()) {
			return (int) msgBytes[3];
		}
		return ProgramMode.err;
	}

	/**
	 * Example: Ping's command byte 0x01 ORed with 0xC0 gives 0xC1, which must equal byte 0 of the
	 * reply read unsigned; the write-to-ROM command 0x14 expects 0xD4.
	 */
	@Override
	public boolean checkEcho(byte cmdEcho) {
		// prog mode msgBytes have odd unusual MSB bit behavior 
		return isValid() && ((cmdEcho | 0xc0) == (getCommandEcho() & 0xff));
	}

	@Override
	public boolean isStatusOK() {
		boolean valid = isValid();
		if (valid) {
			if (getStatusCode() != STATUS_ACK) {
				valid = false;
			}
		}
		return valid;
	}
	
	@Override
	public boolean isValid() {
		boolean valid = (msgBytes != null);
		if (valid && msgBytes.length < 4) {
			valid = false;
		}
		return valid;
	}

}
