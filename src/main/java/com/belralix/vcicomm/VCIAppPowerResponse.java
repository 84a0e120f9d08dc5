/*
 * Wraps a raw reply byte array and decodes power readings from fixed offsets: a two-byte voltage,
 * three one-byte flags mapped to Availability or Status, and a two-byte time value. getMsgLength
 * derives the expected size from bytes 1 and 2, and isValid compares it with the actual array
 * length. The echo and status accessors read the array only after isValid passes; the power
 * getters read it directly.
 */
package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

public class VCIAppPowerResponse extends ResponseMsg {

	public enum Availability {
		No,
		Yes,
		NotAvailable
	};
	public enum Status {
		Reset,
		Triggered,
		Disarmed,
		NotAvailable
	};
	
	/**
	 * Cached status word; -1 means not yet decoded, and the first call to getStatusCode on a valid
	 * frame fills it.
	 */
	private int statusCode;
	
	// ========================================================================
	public VCIAppPowerResponse(byte[] msg) {
		super(msg);
		statusCode = -1;
	}
	// ========================================================================
	public int getMsgLength() {
		// The length field lives in bytes 1 and 2, so more than three bytes are needed; the total
		// is that field plus 5, so a field of 10 gives 15, and a shorter or null array gives -1.
		int len = -1;
		
		if (msgBytes != null && msgBytes.length > 3)
			len = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[1], msgBytes[2]}) + 5;
		
		return len;
	}
	// ========================================================================
	@Override
	public boolean isValid() {
		// A frame is valid only when the array is exactly as long as its own header says.
		return (msgBytes != null && msgBytes.length == getMsgLength());
	}
	// ========================================================================
	@Override
	public byte getCommandEcho() {
		// An invalid frame returns 0xFF (-1 as a byte) instead of reading byte 4.
		if (isValid() == false)
			return (byte)0xFF;
		return msgBytes[4];
	}
	// ========================================================================
	@Override
	public int getStatusCode() {
		// If the decoded status itself is -1, it is decoded again on each call, with the same
		// result.
		if (statusCode == -1) {
			if (isValid() == false)
				return -1;
			statusCode = BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[5], msgBytes[6]});
		}
		return statusCode;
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
	@Override
	public boolean checkEcho(byte commandEcho) {
		// A match needs a valid frame, a first byte of -65 (0xBF read unsigned) and byte 4 equal
		// to the given command.
		boolean match = (isValid() &&
				msgBytes[0] == -65 &&
				commandEcho == getCommandEcho()
				);

		return match;
	}
	// ========================================================================
	public short getVoltage() {
		// Reads bytes 9 and 10 without calling isValid, so the caller must have checked the frame
		// first.
		return BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[9], msgBytes[10]});
	}
	// ========================================================================
	public short getTimeRemainingUntilShutdown() {
		return BitMaskingUtils.getShortValHiLo(new byte[]{msgBytes[14], msgBytes[15]});
	}
	// ========================================================================
	public Availability getVoltageAboveShutdownThreshold() {
		byte value = msgBytes[11];
		return byteToAvailability(value);
	}
	// ========================================================================
	public Availability getExcessivePowerDrain() {
		byte value = msgBytes[12];
		return byteToAvailability(value);
	}
	// ========================================================================
	private Availability byteToAvailability(byte value) {
		// Bytes other than 0, 1 or 2 match no case and keep the default No.
		Availability availability = Availability.No;
		
		switch (value) {
		case 0x00: availability = Availability.No;             break;
		case 0x01: availability = Availability.Yes;            break;
		case 0x02: availability = Availability.NotAvailable;   break;
		}
		
		return availability;
	}
	// ========================================================================
	public Status getVehicleShutdownPendingStatus() {
		byte value = msgBytes[13];
		return byteToStatus(value);
	}
	// ========================================================================
	private Status byteToStatus(byte value) {
		// Bytes other than 0 to 3 match no case and keep the default Reset.
		Status status = Status.Reset;
		
		switch (value) {
		case 0x00: status = Status.Reset;              break;
		case 0x01: status = Status.Triggered;          break;
		case 0x02: status = Status.Disarmed;           break;
		case 0x03: status = Status.NotAvailable;       break;
		}
		return status;
	}
}
