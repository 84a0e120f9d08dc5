/*
 * Parses the device's serial string as a decimal int and sends it in a serial-write frame. It
 * returns 0 only if a VCIAppWriteSerialResponse comes back; otherwise it returns 1.
 */
package com.belralix.vcicomm;

public class SetSerialNumberTask extends WriteDirectVCITask {
	
	private static final int INVALID_PARSED_INT = -1;
	
	@Override
	protected Integer sendWrite() {
		int retVal = 1;
		
		int serialNumber = parseSerial();
		
		if(serialNumber != INVALID_PARSED_INT) {
			byte[] message = VCIApp.setSerialNumberVCIProtocol(serialNumber);
			if(parameters.connection.sendMessage(message)) {
				waitForResponse();
				try {
					retVal = ((VCIAppWriteSerialResponse) getCurMsg() != null) ? 0 : 1;
				} catch (ClassCastException e) {
					
				}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Null or non-numeric text makes parseInt throw NumberFormatException, which is caught, so -1
	 * comes back and no frame is sent.
	 */
	private int parseSerial() {
		int retVal = INVALID_PARSED_INT;
		
		try {
			retVal = Integer.parseInt(parameters.device.serialNum);
		} catch (NumberFormatException ex) {
			
		}
		
		return retVal;
	}

}
