/*
 * Wraps a program-mode error reply, which ResponseFactory selects when byte 0 is 0xFF. Any array
 * of at least four bytes counts as valid, and the status is read from byte 3.
 */
package com.belralix.vcicomm;

public class ProgramModeErrorResponse extends ResponseMsg {

	public ProgramModeErrorResponse(byte[] msgBytes) {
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
	 * The cmdEcho argument is not consulted: any valid reply whose byte 0 is 0xFF matches, and
	 * isStatusOK always reports failure.
	 */
	@Override
	public boolean checkEcho(byte cmdEcho) {
		// prog mode error msgBytes don't have the 0xBF in msgBytes[0] that normal responses have
		return isValid() && (msgBytes[0] == (byte) ProgramMode.err);
	}

	@Override
	public boolean isStatusOK() {
		return false;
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
