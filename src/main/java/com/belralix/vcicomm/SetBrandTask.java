/*
 * Sends a brand-write frame built from the device's brand and returns 0 only when the current
 * message is a VCIAppWriteBrandResponse. A failed send, no reply or a reply of another type (its
 * ClassCastException is swallowed) leaves 1.
 */
package com.belralix.vcicomm;

public class SetBrandTask extends WriteDirectVCITask {

	@Override
	protected Integer sendWrite() {
		int retVal = 1;
		byte[] message = VCIApp.setBrandVCIProtocol((byte) (parameters.device.brand));
		if (parameters.connection.sendMessage(message)) {
			waitForResponse();
			try {
				retVal = ((VCIAppWriteBrandResponse) getCurMsg() != null) ? 0 : 1;
			} catch (ClassCastException e) {

			}
		}
		return retVal;
	}
}
