package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProgramMode {
	public static final byte err = -1;
	public static final byte[] Ping =  BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x01, 0x00, 0x00 });
	public static final byte[] Reset = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x02, 0x00, 0x00 });
	public static final byte[] ProductInfo = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x03, 0x00, 0x00 });
	public static final byte[] EraseApp = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x04, 0x00, 0x00 });
	public static final byte[] SetComplete = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x05, 0x00, 0x00 });
	public static final byte[] ProductId = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x06, 0x00, 0x00 });
	public static final byte[] TransferControl = BitMaskingUtils.calculateAndAppendChecksum(new byte [] { 0x07, 0x00, 0x00 });
	public static final byte writeToROMCmd = 0x14;
	public static final byte writeToRAMCmd = 0x15;
	private static final int bufSize = 2000;
	
	public static byte[] writeMsg (String data, int offset, boolean toROM) {
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		
		// Convert the ASCII string to binary
		for (int i = 0; i < data.length(); i += 2) {
			String hex = data.substring(i, i + 2);
			int intVal = Integer.parseInt(hex, 16);
			byte byteVal = (byte) intVal;
			tmp.write(byteVal);
		}
		byte msg[] = new byte[7 + tmp.size()];
		
		// Save the command
		if (toROM) {
			msg[0] = 0x14;
		} else {
			msg[0] = 0x15;
		}

		// Save the length
		short size = (short)(tmp.size() + 4);
		byte lenArr[] = BitMaskingUtils.getBytesHiLo(size);
		System.arraycopy(lenArr, 0, msg, 1, 2);
		
		byte offArr[] = BitMaskingUtils.getBytesHiLo(offset);
		System.arraycopy(offArr, 0, msg, 3, 4);
		
		System.arraycopy(tmp.toByteArray(), 0, msg, 7, tmp.size());
		return BitMaskingUtils.calculateAndAppendChecksum(msg);
	}

	public static void loadHexIntoMsgs(ArrayList<byte[]> writeBlocks, boolean toROM,
			BufferedReader in) throws IOException {
		int extAddrOffset = 0;
		StringBuffer sb = new StringBuffer(bufSize);
		int prevOffset = -1; // Previous block offset. -1 signifies no previous blocks
		int firstAddrOffset = -1;
		byte prevAddrLen = 0;

		String line;
		while (true) {
			line = in.readLine();
			if (line == null) {
				break;
			}
			byte type = (byte) Integer.parseInt(line.substring(7, 9), 16);
			byte addrLen = (byte) Integer.parseInt(line.substring(1, 3), 16);
			int addrOffset = Integer.parseInt(line.substring(3, 7), 16);
			switch (type) {
			case 0:
				// Check if the address is next in the sequence
				if (firstAddrOffset == -1) {
					// No previous blocks
					sb.append(line.substring(9, line.length() - 2));
					firstAddrOffset = addrOffset;
					prevAddrLen = addrLen;
				} else if (prevOffset == -1 && addrOffset == firstAddrOffset + prevAddrLen) {
					// Only one block, and this record follows it
					sb.append(line.substring(9, line.length() - 2));
					prevOffset = addrOffset;
					prevAddrLen = addrLen;
				} else if (prevOffset != -1 && addrOffset == prevOffset + prevAddrLen) {
					// Nothing unusual
					sb.append(line.substring(9, line.length() - 2));
					prevOffset = addrOffset;
					prevAddrLen = addrLen;
				} else {
					// We have an offset gap so store the buffer
					writeBlocks.add(writeMsg (sb.toString(), firstAddrOffset + extAddrOffset, toROM));

					// Reset the older offset
					sb = new StringBuffer(bufSize);
					prevOffset = -1;
					firstAddrOffset = -1;
					prevAddrLen = 0;
					
					// Append to the next buffer
					sb.append(line.substring(9, line.length() - 2));
					firstAddrOffset = addrOffset;
					prevAddrLen = addrLen;
				}
				break;
			case 1:
				// END OF FILE
				if (sb.length() > 0) {
					// Store the buffer
					writeBlocks.add(writeMsg (sb.toString(), firstAddrOffset + extAddrOffset, toROM));

					// Reset the older offset
					sb = new StringBuffer(bufSize);
					prevOffset = -1;
					firstAddrOffset = -1;
					prevAddrLen = 0;
				}
				break;
			case 2:
				// EXTENDED SEGMENT ADDRESS
				if (sb.length() > 0) {
					// Store the buffer
					writeBlocks.add(writeMsg (sb.toString(), firstAddrOffset + extAddrOffset, toROM));

					// Reset the older offset
					sb = new StringBuffer(bufSize);
					prevOffset = -1;
					firstAddrOffset = -1;
					prevAddrLen = 0;
				}
				// The segment base is the record's two data bytes times 16
				extAddrOffset = Integer.parseInt(line.substring(9, 13), 16) << 4;
				break;
			case 3:
				if (sb.length() > 0) {
					// Store the buffer
					writeBlocks.add(writeMsg (sb.toString(), firstAddrOffset + extAddrOffset, toROM));

					// Reset the older offset
					sb = new StringBuffer(bufSize);
					prevOffset = -1;
					firstAddrOffset = -1;
					prevAddrLen = 0;
				}
				extAddrOffset = 0;
				break;
			case 4:
				// STORE PREVIOUS BLOCK
				if (sb.length() > 0) {
					// Store the buffer
					writeBlocks.add(writeMsg (sb.toString(), firstAddrOffset + extAddrOffset, toROM));

					// Reset the older offset
					sb = new StringBuffer(bufSize);
					prevOffset = -1;
					firstAddrOffset = -1;
					prevAddrLen = 0;
				}

				// START NEW ONE
				// Pull out the upper address bytes
				int size1 = (Integer.parseInt(line.substring(9, 11), 16) << 24);
				int size2 = (Integer.parseInt(line.substring(11, 13), 16) << 16);
				extAddrOffset = (size1 + size2);	
				break;
			case 5:
				break;
			}
			if (sb.length() >= bufSize) {
				// Store the buffer
				writeBlocks.add(writeMsg (sb.toString(), firstAddrOffset + extAddrOffset, toROM));

				// Reset the older offset
				sb = new StringBuffer(bufSize);
				prevOffset = -1;
				firstAddrOffset = -1;
				prevAddrLen = 0;
			}
		}
		in.close();
	}

}
