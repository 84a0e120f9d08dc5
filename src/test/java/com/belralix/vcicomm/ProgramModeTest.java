package com.belralix.vcicomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The firmware update's frames: the hex file's blocks, and the dongle's answers. */
public class ProgramModeTest {

    /** A gap after the first record, and a segment address record, each start a block at the right address. */
    @Test
    public void eachBlockIsWrittenAtItsAddress() throws Exception {
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        ProgramMode.loadHexIntoMsgs(frames, true, new BufferedReader(new StringReader(
                ":0600000002005553434EBF\n:080010000102030405060708C4\n:020000021000EC\n:02000000414279\n:00000001FF\n")));

        List<Integer> offsets = new ArrayList<Integer>();
        for (byte[] frame : frames)
            offsets.add((frame[3] & 0xFF) << 24 | (frame[4] & 0xFF) << 16 | (frame[5] & 0xFF) << 8 | frame[6] & 0xFF);
        assertEquals(Arrays.asList(0x0, 0x10, 0x10000), offsets);
    }

    /** A well-formed answer is OK only with the success status, in program mode and in app mode. */
    @Test
    public void anErrorStatusIsNotOk() throws Exception {
        // A ROM write the dongle acknowledges, then one it answers with an EPROM write error.
        assertTrue(ResponseMsg.ResponseFactory.getMessage(new byte[] { (byte) 0xD4, 0, 0, 1 }).isStatusOK());
        assertFalse(ResponseMsg.ResponseFactory.getMessage(new byte[] { (byte) 0xD4, 0, 0, 5 }).isStatusOK());
        // Ping, disarm low-power shutdown and disconnect, each answered with status 0, then 1.
        for (int command : new int[] { 0x00, 0x09, 0x12 }) {
            assertTrue(ResponseMsg.ResponseFactory.getMessage(appAnswer(command, 0)).isStatusOK());
            assertFalse(ResponseMsg.ResponseFactory.getMessage(appAnswer(command, 1)).isStatusOK());
        }
    }

    private static byte[] appAnswer(int command, int status) {
        return BitMaskingUtils.calculateAndAppendChecksum(new byte[] { VCIApp.msgCmdEcho, 0, 4, 0, (byte) command, 0, (byte) status });
    }
}
