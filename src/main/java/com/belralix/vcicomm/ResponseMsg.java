package com.belralix.vcicomm;

import java.io.IOException;

public abstract class ResponseMsg {
	protected byte[] msgBytes;

	public ResponseMsg(byte[] msgBytes) {
		this.msgBytes = msgBytes;
	}

	public abstract byte getCommandEcho();

	public abstract int getStatusCode();

	public abstract boolean checkEcho(byte cmdEcho);

	public abstract boolean isStatusOK();

	public abstract boolean isValid();

	/**
	 * Returns the expected length of the response in bytes based on the received partial response
	 * @param partialMsg The partial response
	 * @return How many bytes of this response are necessary, zero if unknown
	 */
	//TODO make this way smarter
	public static int getResponseLength(byte[] partialMsg) {
		int respLen = 0;
		if(partialMsg != null) {
			if(partialMsg[0] == 0x3f) {
				switch(partialMsg[4]) {
				case 0x02:
					respLen = 56;
					break;
				case 0x01:
					//TODO: is 1 a real network id that can be non-zero?
				case 0x00:
					respLen = 11;
					break;
				case 0x07:
					respLen = 29;
					break;
				case 0x08:
					respLen = 11;
					break;
					
				}
			} else if(((partialMsg[0] >= 0x01) && (partialMsg[0] <= 0x31)) ||(partialMsg[0] == (byte)0xff)) {
				//It is a pass through message of some kind
				respLen = 4;
			}
		}
		return respLen;
	}
	
	public static class ResponseFactory {
		public static ResponseMsg getMessage(byte[] rawMsg) throws IOException {
			ResponseMsg newMsg = null;
			if((rawMsg != null) && (rawMsg.length != 0)) {
				if (rawMsg[0] == (byte)VCIApp.msgCmdEcho) {
					switch(rawMsg[3]) {
					case 0x00:
						byte subCmdId = rawMsg[4];				
						switch (subCmdId) {
						case 0x00:
							newMsg = new VCIAppPingResponse(rawMsg);
							break;
						case 0x01:
							newMsg = new VCIAppSetProgramResponse(rawMsg);
							break;
						case 0x02:
							newMsg = new VCIAppToolDataResponse(rawMsg);
							break;
						case 0x03:
							newMsg = new VCIAppWriteSerialResponse(rawMsg);
							break;				
						case 0x04:
							newMsg = new VCIAppWriteBrandResponse(rawMsg);
							break;				
						case 0x07:
							newMsg = new VCIAppVersionInfoResponse(rawMsg);
							break;			
						case 0x08:
							newMsg = new VCIAppPowerResponse(rawMsg);
							break;
						case 0x09:
							newMsg = new VCIAppDisarmLowPowerShutdownResponse(rawMsg);
							break;
						case 0x12:
							newMsg = new VCIAppDisconnectResponse(rawMsg);
							break;
						default:
							throw new IOException("Unsupported general message type");
						}  
						break;
					case 0x01:
						byte commId = rawMsg[4];
						newMsg = new VCIAppVehicleCommResponse(rawMsg); 
						break;
					case 0x02:
						switch (VCIApp.msgCmdEcho) {
						default:
							throw new IOException("Unsupported unsolicited message type");			
						}
					default:
						throw new IOException("Unsupported message group");
					}
				} else if (rawMsg[0] >= (byte) 0xc1 && rawMsg[0] <= (byte) 0xe1) {
					// Program mode Echo
					newMsg = new ProgramModeResponse(rawMsg);
				} else if (rawMsg[0] == (byte) ProgramMode.err) {
					// Program mode errors
					newMsg = new ProgramModeErrorResponse(rawMsg);
				}
			}
			return newMsg;
		}
	}
}
