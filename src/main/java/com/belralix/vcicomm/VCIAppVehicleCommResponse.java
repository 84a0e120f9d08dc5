/*
 * Returns fixed answers without reading the bytes: never valid, echo and status zero, status
 * always OK, and echo checks always fail.
 */
package com.belralix.vcicomm;

public class VCIAppVehicleCommResponse extends ResponseMsg {

	public VCIAppVehicleCommResponse(byte[] msg) {
		super(msg);
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public byte getCommandEcho() {
		return 0;
	}

	@Override
	public int getStatusCode() {
		return 0;
	}

	@Override
	public boolean isStatusOK() {
		return true;
	}

	@Override
	public boolean checkEcho(byte commandEcho) {
		return false;
	}
}
