/*
 * Runs a firmware update on a Bluetooth-connected VCI as an Android background task, sending
 * commands over a VCIConnection and reading replies that arrive through the VCIMessageListener
 * callback. doInBackground pings the VCI app, checks its version and, if needed, switches the
 * device into program mode and reconnects. It then sends the RAM hex messages, transfer control,
 * erase, the ROM hex messages, the brand value and program complete, and finally sends a reset and
 * reconnects. After most sends the worker blocks on responseLock for up to MSG_WAIT_TIMEOUT, and
 * msgReceived stores the reply in curMsg and wakes it. Failures surface as three private exception
 * types that map to result codes, which onPostExecute passes to the caller's Handler along with
 * progress text from onProgressUpdate.
 */
package com.belralix.vcicomm;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.utils.Utils;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The task registers itself as the connection's message listener for the length of doInBackground,
 * so the reply fields below are shared between the background thread and the callback thread.
 */
public class LoadProgram extends AsyncTask<LoadProgram.Parameters, LoadProgram.Progress, Integer>  implements VCIConnection.VCIMessageListener {
	/**
	 * Used only as the message when sendRomHexFile sees a cancel; that exception is a
	 * LoadProgramInternalException, so doInBackground maps it to MSG_FAILED_NORMAL rather than
	 * MSG_CANCELED.
	 */
	private static final String CANCELED_STR = "CANCELED";
	/**
	 * Values sent to the status Handler as Message.what: MSG_PROGRESS carries progress text in
	 * obj, and the others are the final results returned by doInBackground.
	 */
	public static final int MSG_PROGRESS = 1;
	public static final int MSG_SUCCESS = 0;
	public static final int MSG_FAILED_NORMAL = 3;
	public static final int MSG_FAILED_TERMINAL = 4;
	public static final int MSG_CANCELED = 2;

	/**
	 * Caps the reconnect loops; with 1500 ms per retry in stepSendEnterProgramModeAndReconnect, 12
	 * retries add up to about 18 s after the first connect attempt.
	 */
	private static final int CONNECTION_ATTEMPT_RETRY_LIMIT = 12;
	/**
	 * Tries per RAM message in stepSendRamHexFile.
	 */
	private static final int SEND_MESSAGE_RETRY_LIMIT = 3;
	/**
	 * Whole-pass tries for the ROM write in stepWriteRomHexFile and tries for the brand write in
	 * stepWriteBrand.
	 */
	private static final int WRITE_COMPLETE_RETRY_LIMIT = 3;
	/**
	 * Tries per ROM message within one pass of sendRomHexFile; with 3 passes a single message can
	 * be sent up to 3 × 3 = 9 times.
	 */
	private static final int SEND_ROM_RETRY_LIMIT = 3;

	/**
	 * Set from the first argument in doInBackground and read by every step and by the UI-thread
	 * callbacks.
	 */
	private Parameters loadParameters;
	private String romHexFile;
	private String flashHexFile;
	/**
	 * Parsed ROM messages, filled once and reused on every pass; the write buffer is a fresh copy
	 * per pass that is consumed from the front as each message is accepted.
	 */
	private ArrayList<byte[]> writeToRomMsgs = null;
	private ArrayList<byte[]> writeToRomMsgsWriteBuffer = null;
	/**
	 * romMsgCount is the total from the parsed file; romMsgsSent counts accepted messages and is
	 * reset to zero at the start of each pass.
	 */
	private int romMsgCount = 0;
	private int romMsgsSent = 0;

	/**
	 * responseLock is only a wait/notify monitor; curMsgLock guards curMsg, which the callback
	 * thread writes and the background thread reads.
	 */
	private Object responseLock = new Object();
	private Object curMsgLock = new Object();
	private ResponseMsg curMsg = null;
	/**
	 * In milliseconds; each waitForResponse() blocks at most this long, so a silent device costs 7
	 * s per attempt.
	 */
	private static final int MSG_WAIT_TIMEOUT = 7000;

	/**
	 * Sends the app-mode ping and reports success only when the reply echoes byte 4 of the
	 * VehiclePower command and has an OK status. A failed send throws, while a missing reply or
	 * one of another response type returns false.
	 */
	private boolean sendVCIAppPing() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Sending VCI app ping msg"));
		if (!loadParameters.connection.sendMessage(VCIApp.VehiclePower)) {
			publishProgress(Progress.statusUpdate("Sending VCI app ping msg failed for  "
					+ loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending a VCI app ping msg failed.");
		}

		boolean success = false;

		waitForResponse();

		VCIAppPowerResponse rmsg = null;
		try {
			// A reply of a different response class counts the same as no reply.
			rmsg = (VCIAppPowerResponse) getCurMsg();
		} catch (ClassCastException cce) {
			rmsg = null;
		}
		if (rmsg != null) {
			boolean cmdOK = rmsg.checkEcho(VCIApp.VehiclePower[4]);
			publishProgress(Progress
					.statusUpdate("Ping command got "
							+ (cmdOK ? "valid" : "invalid-'" + rmsg.getCommandEcho() + "'") + " response of "
							+ (rmsg.isStatusOK() ? "OK" : "" + rmsg.getStatusCode())));
			if (!(cmdOK && rmsg.isStatusOK())) {
				success = false;
			} else {
				success = true;
			}
		} else {
			success = false;
		}

		return success;
	}

	// 1 = yes, good version
	// 0 = yes but old version
	// -1 = unable to determine
	private int verifyVCIAppVersion() throws LoadProgramInternalException {
		// The result is -1 only when no VCIAppToolDataResponse was read; any reply of that type
		// yields 0 or 1.
		publishProgress(Progress.statusUpdate("Checking VCI app version"));
		if (!loadParameters.connection.sendMessage(VCIApp.GetToolData)) {
			publishProgress(Progress.statusUpdate("Sending VCI app get version msg failed for  "
					+ loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending a VCI app get version msg failed.");
		}

		int iVer = -1;

		waitForResponse();

		VCIAppToolDataResponse rmsg = null;
		try {
			rmsg = (VCIAppToolDataResponse) getCurMsg();
		} catch (ClassCastException cce) {
			rmsg = null;
		}
		if (rmsg != null) {
			boolean cmdOK = rmsg.checkEcho(VCIApp.GetToolData[4]);
			publishProgress(Progress
					.statusUpdate("check version command got "
							+ (cmdOK ? "valid" : "invalid-'" + rmsg.getCommandEcho() + "'") + " response of "
							+ (rmsg.isStatusOK() ? "OK" : "" + rmsg.getStatusCode())));
			// Version 2.x with a valid echo and OK status gives 1, for example 2.1, while 1.9 or a
			// bad status gives 0. forceUpdate turns what would be 1 into 0, so the update runs
			// anyway.
			if (cmdOK && rmsg.isStatusOK() && rmsg.getMajorVersion() >= 2 && rmsg.getMinorVersion() >= 0
					&& !loadParameters.forceUpdate) {
				iVer = 1;
			} else {
				iVer = 0;
			}
		}

		return iVer;
	}

	/**
	 * Checks that the device answers the program-mode ping with the matching echo and an OK
	 * status. Unlike the app ping, the cast here is unguarded, so a reply of another type raises
	 * ClassCastException, which doInBackground's catch-all turns into MSG_FAILED_NORMAL.
	 */
	private boolean sendProgramModeVerificationPing() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Sending ping msg to  " + loadParameters.btDevice.getName()
				+ " to verify connectivity"));
		if (!loadParameters.connection.sendMessage(ProgramMode.Ping)) {
			publishProgress(Progress.statusUpdate("Sending ping msg failed for  " + loadParameters.btDevice.getName()
					+ ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending a Ping msg failed.");
		}

		boolean success = false;

		waitForResponse();

		ProgramModeResponse rmsg = (ProgramModeResponse) getCurMsg();
		if (rmsg != null) {
			boolean cmdOK = rmsg.checkEcho(ProgramMode.Ping[0]);
			publishProgress(Progress
					.statusUpdate("Ping command got "
							+ (cmdOK ? "valid" : "invalid-'" + rmsg.getCommandEcho() + "'") + " response of "
							+ (rmsg.isStatusOK() ? "OK" : "" + rmsg.getStatusCode())));
			if (!(cmdOK && rmsg.isStatusOK())) {
				success = false;
			} else {
				success = true;
			}
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Sends only; no reply is awaited, because the caller drops and reopens the connection
	 * straight after.
	 */
	private void sendSetProgramMode() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Setting" + loadParameters.btDevice.getName() + " into program mode"));
		if (!loadParameters.connection.sendMessage(VCIApp.SetProgramMode)) {
			throw new LoadProgramInternalException("Sending the set program mode msg failed.");
		}
	}

	/**
	 * Waits for the reply, but its content is not checked; any outcome other than a failed send
	 * lets the caller continue to the reconnect.
	 */
	private void sendEnterProgramMode() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Setting VCI app into program mode"));
		if (!loadParameters.connection.sendMessage(VCIApp.EnterProgramMode)) {
			throw new LoadProgramInternalException("Setting VCI app into program mode failed.");
		}

		waitForResponse();

		try {
			VCIAppSetProgramResponse rmsg = (VCIAppSetProgramResponse) getCurMsg();
		} catch (ClassCastException cce) {
			// A response of another type - just ignore.
		}
	}

	/**
	 * Only a wrong echo is terminal; a matching echo with a bad status is just reported, and a
	 * missing reply returns normally.
	 */
	private void sendEraseAppMsg() throws LoadProgramInternalException, LoadProgramTerminalException {
		publishProgress(Progress.statusUpdate("Sending EraseApp msg"));
		if (!loadParameters.connection.sendMessage(ProgramMode.EraseApp)) {
			publishProgress(Progress.statusUpdate("Sending EraseApp msg failed for  "
					+ loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending EraseApp msg failed");
		}
		waitForResponse();

		ProgramModeResponse rmsg = (ProgramModeResponse) getCurMsg();
		if (rmsg != null) {
			boolean cmdOK = rmsg.checkEcho(ProgramMode.EraseApp[0]);
			publishProgress(Progress
					.statusUpdate("EraseApp command got "
							+ (cmdOK ? "valid" : "invalid-'" + rmsg.getCommandEcho() + "'") + " response of "
							+ (rmsg.isStatusOK() ? "OK" : "" + rmsg.getStatusCode())));
			if (!cmdOK) {
				throw new LoadProgramTerminalException("Status check of response for EraseApp msg failed");
			}
		}
	}

	/**
	 * Sends every ROM message in order, giving each up to SEND_ROM_RETRY_LIMIT tries. The hex file
	 * is parsed only on the first call, but each pass resends from the first message, including
	 * ones accepted on an earlier pass.
	 */
	private boolean sendRomHexFile() throws LoadProgramInternalException {
		if (writeToRomMsgs == null) {
			writeToRomMsgs = new ArrayList<byte[]>();
			try (BufferedReader romFileReader = new BufferedReader(new InputStreamReader(loadParameters.lfi.openFile(
					loadParameters.fui, FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom)))) {
				ProgramMode.loadHexIntoMsgs(writeToRomMsgs, true, romFileReader);
			} catch (IOException ioe) {
				throw new LoadProgramInternalException("Unable to load program hex file. " + ioe);
			}
			romMsgCount = writeToRomMsgs.size();
			publishProgress(Progress.statusUpdate("Writing " + writeToRomMsgs.size() + " messages to ROM"
					+ " messages loaded from " + romHexFile));
		}

		// Copying keeps writeToRomMsgs intact so a later pass can start again from the full list.
		writeToRomMsgsWriteBuffer = new ArrayList<byte[]>(writeToRomMsgs);
		romMsgsSent = 0;
		while (writeToRomMsgsWriteBuffer.size() > 0) {
			if (isCancelled()) {
				throw new LoadProgramInternalException(CANCELED_STR);
			} else {
				int retry = 0;
				boolean writeToRomSuccessful = false;
				while (!writeToRomSuccessful && retry < SEND_ROM_RETRY_LIMIT) {
					// Clearing curMsg first means a timed-out wait reads null here instead of the
					// previous message's reply.
					setCurMsg(null);
					if (!loadParameters.connection.sendMessage(writeToRomMsgsWriteBuffer.get(0))) { // W2R
						publishProgress(Progress.progressUpdate("Write to rom msg " + (romMsgsSent + 1) + " of "
								+ romMsgCount + "write failed. Retry " + (retry + 1) + " of " + SEND_ROM_RETRY_LIMIT));
						retry++;
						// A failed send waits 100 ms before the next try; a received but rejected
						// reply retries at once.
						Utils.chill(100);
					} else {
						waitForResponse();
						ProgramModeResponse rmsg = (ProgramModeResponse) getCurMsg();
						if (rmsg != null) {
							// A reply is accepted only if its echo is 0x14 and its status is OK;
							// anything else uses up one try.
							if (rmsg.checkEcho((byte) 0x14) && rmsg.isStatusOK()) {
								publishProgress(Progress.progressUpdate("Write to rom msg " + (romMsgsSent + 1) + " of "
										+ writeToRomMsgsWriteBuffer.size() + "got response of " + rmsg.getStatusCode()));
								romMsgsSent++;
								writeToRomMsgsWriteBuffer.remove(0);
								writeToRomSuccessful = true;
							} else {
								publishProgress(Progress.progressUpdate("write to rom msg " + (romMsgsSent + 1)
										+ " of " + writeToRomMsgsWriteBuffer.size()
										+ " got unexpected response command of: " + rmsg.getCommandEcho()
										+ " with response code of " + rmsg.getStatusCode()));
								retry++;
							}
						} else {
							publishProgress(Progress.progressUpdate("write to rom msg " + (romMsgsSent + 1) + " of "
									+ writeToRomMsgsWriteBuffer.size() + " got timed out waiting for response"));
							retry++;
						}
					}
				}
				if (!writeToRomSuccessful) {
					return false;
				}
			}
		}
		// Returns false when a message fails all its tries; other failures throw.
		return true;
	}

	/**
	 * A matching echo with OK status passes. A reply that fails either check throws the terminal
	 * exception, and a missing reply returns normally.
	 */
	private void sendProgramComplete() throws LoadProgramInternalException, LoadProgramTerminalException {
		publishProgress(Progress.statusUpdate("Sending Program Complete msg"));
		if (!loadParameters.connection.sendMessage(ProgramMode.SetComplete)) {
			publishProgress(Progress.statusUpdate("Sending set complete msg failed for  "
					+ loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending SetComplete msg failed");
		}
		waitForResponse();

		boolean success = false;
		ProgramModeResponse rmsg = (ProgramModeResponse) getCurMsg();
		if (rmsg != null) {
			if (rmsg.checkEcho(ProgramMode.SetComplete[0]) && rmsg.isStatusOK()) {
				success = true;
			}
			publishProgress(Progress.statusUpdate("SetComplete command got "
					+ (success ? "valid" : "invalid-'" + rmsg.getCommandEcho() + "'") + " response of "
					+ (rmsg.isStatusOK() ? "OK" : "" + rmsg.getStatusCode())));
			if (!success) {
				throw new LoadProgramTerminalException("Failed after write program complete.  Terminal state reached.");
			}
		}

	}

	/**
	 * Waits for a reply but ignores it; the caller reconnects regardless.
	 */
	private void sendResetMsg() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Sending reset msg"));
		if (!loadParameters.connection.sendMessage(ProgramMode.Reset)) {
			publishProgress(Progress.statusUpdate("Sending reset msg failed for  " + loadParameters.btDevice.getName()
					+ ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending ResetMsg failed");
		}
		waitForResponse();
	}

	/**
	 * Returns true for any ProgramModeResponse reply, whatever its echo or status. The (byte) cast
	 * keeps only the low 8 bits of the brand value.
	 */
	private boolean sendResetBrand() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Setting VCI brand"));
		if (!loadParameters.connection.sendMessage(VCIApp.setBrandScanLoaderProtocol((byte) loadParameters.device.brand))) {
			throw new LoadProgramInternalException("Setting brand value failed.");
		}

		waitForResponse();

		ProgramModeResponse rmsg = null;
		try {
			rmsg = (ProgramModeResponse) getCurMsg();
		} catch (ClassCastException cce) {
			rmsg = null;
		}

		return rmsg != null;
	}

	/**
	 * Sequence: enter program mode, wait 1500 ms, disconnect, wait 500 ms, connect, wait 1500 ms,
	 * then retry the connection up to 12 times at 1500 ms each. It does not throw if the link
	 * stays down; doInBackground checks isConnected afterwards.
	 */
	private void stepSendEnterProgramModeAndReconnect() throws LoadProgramInternalException, LoadProgramCanceledException {
		// Enter Vci into program mode
		sendEnterProgramMode();
		Utils.chill(1500);

		loadParameters.connection.disconnect();
		Utils.chill(500);
		loadParameters.connection.connect();
		Utils.chill(1500);
		int retry = 0;
		while (!loadParameters.connection.isConnected() && retry < CONNECTION_ATTEMPT_RETRY_LIMIT) {
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during write program mode retry.");
			}
			retry++;
			loadParameters.connection.disconnect();
			loadParameters.connection.connect();
			Utils.chill(1500);
		}
	}

	/**
	 * Skipped entirely when the device already answers the program-mode ping. Otherwise each
	 * reconnect retry waits 1500 ms twice, so 12 retries can take about 36 s, and cancel is
	 * checked around every step.
	 */
	private void stepSendSetProgramModeAndReconnect() throws LoadProgramInternalException, LoadProgramCanceledException {
		if (!sendProgramModeVerificationPing()) {
			// Enter Vci into program mode
			sendSetProgramMode();

			// Reconnect to get into program mode
			loadParameters.connection.disconnect();
			Utils.chill(1500);
			loadParameters.connection.connect();
			Utils.chill(1500);

			int retry = 0;
			while (!loadParameters.connection.isConnected() && retry < CONNECTION_ATTEMPT_RETRY_LIMIT) {
				if (isCancelled()) {
					throw new LoadProgramCanceledException("Canceled during write program mode retry.");
				}
				retry++;
				loadParameters.connection.disconnect();
				Utils.chill(1500);
				if (isCancelled()) {
					throw new LoadProgramCanceledException("Canceled during write program mode retry.");
				}
				loadParameters.connection.connect();
				if (isCancelled()) {
					throw new LoadProgramCanceledException("Canceled during write program mode retry.");
				}
				Utils.chill(1500);
			}
		}
	}

	/**
	 * Parses the RAM hex file on every call and sends each message in turn, stopping with an
	 * internal exception as soon as one message uses up its tries.
	 */
	private void stepSendRamHexFile() throws LoadProgramInternalException, LoadProgramCanceledException {
		ArrayList<byte[]> ramMsgs = new ArrayList<byte[]>();
		try (BufferedReader ramFileReader = new BufferedReader(new InputStreamReader(loadParameters.lfi.openFile(
				loadParameters.fui, FirmwareUpdateInfo.FirmwareUpgradeFileType.Ram)))) {
			ProgramMode.loadHexIntoMsgs(ramMsgs, false, ramFileReader);
		} catch (IOException ioe) {
			throw new LoadProgramInternalException("Unable to load ram hex file. " + ioe);
		}

		publishProgress(Progress.statusUpdate("Writing " + ramMsgs.size() + " messages to RAM" + " messages loaded from " + flashHexFile));

		for (int ramMsgIterator = 0; ramMsgIterator < ramMsgs.size(); ramMsgIterator++) {
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during write ram hex file.");
			} else {
				int retry = 0;
				boolean writeToRamSuccessful = false;
				while (!writeToRamSuccessful && retry < SEND_MESSAGE_RETRY_LIMIT) {
					if (!loadParameters.connection.sendMessage(ramMsgs.get(ramMsgIterator))) { // W2R
						publishProgress(Progress.progressUpdate("Write to ram msg " + (ramMsgIterator + 1) + " of " + ramMsgs.size()
								+ "write failed. Retry " + (retry + 1) + " of " + SEND_MESSAGE_RETRY_LIMIT));
						retry++;
						Utils.chill(100);
					} else {
						waitForResponse();
						ProgramModeResponse rmsg = (ProgramModeResponse) getCurMsg();
						if (rmsg != null) {
							// A reply is accepted only if its echo is 0x15 and its status is OK.
							if (rmsg.checkEcho((byte) 0x15) && rmsg.isStatusOK()) {
								publishProgress(Progress.progressUpdate("Write to ram msg " + (ramMsgIterator + 1) + " of " + ramMsgs.size()
										+ "got response of " + rmsg.getStatusCode()));
								writeToRamSuccessful = true;
							} else {
								publishProgress(Progress.progressUpdate("write to ram msg " + (ramMsgIterator + 1) + " of " + ramMsgs.size()
										+ " got unexpected response command of: " + rmsg.getCommandEcho() + " with response code of " + rmsg.getStatusCode()));
								retry++;
							}
						}
						// This 200 ms pause follows every send that went out, whether or not the
						// reply was accepted.
						Utils.chill(200); // pause between sends
					}
				}
				if (!writeToRamSuccessful && retry == SEND_MESSAGE_RETRY_LIMIT) {
					throw new LoadProgramInternalException("Unable to send write to ram message " + (ramMsgIterator + 1)
							+ " of " + ramMsgs.size() + ". Program load failed");
				}
			}
		}
	}

	/**
	 * Same checks as the erase step: only a wrong echo is terminal, and no reply passes through.
	 */
	private void stepSendTransferControlMsg() throws LoadProgramInternalException, LoadProgramTerminalException {
		publishProgress(Progress.statusUpdate("Sending TransferControl msg"));
		if (!loadParameters.connection.sendMessage(ProgramMode.TransferControl)) {
			publishProgress(Progress.statusUpdate("Sending TransferControl msg failed for  "
					+ loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending the TransferControlmsg failed");
		}
		waitForResponse();

		ProgramModeResponse rmsg = (ProgramModeResponse) getCurMsg();
		if (rmsg != null) {
			boolean cmdOK = rmsg.checkEcho(ProgramMode.TransferControl[0]);
			publishProgress(Progress
					.statusUpdate("TransferControl command got "
							+ (cmdOK ? "valid" : "invalid-'" + rmsg.getCommandEcho() + "'") + " response of "
							+ (rmsg.isStatusOK() ? "OK" : "" + rmsg.getStatusCode())));
			if (!cmdOK) {
				throw new LoadProgramTerminalException("Status check of response for TransferControlmsg failed");
			}
		}
	}

	/**
	 * Runs up to three full ROM passes. After each failed pass, including the last, it
	 * disconnects, waits 1000 ms, reconnects and waits 1500 ms, checking for cancel at each pause.
	 */
	private void stepWriteRomHexFile() throws LoadProgramInternalException, LoadProgramTerminalException,
			LoadProgramCanceledException {
		// Write rom hex file
		boolean writeToRomSuccessful = false;
		int writeToRomAttempts = 0;
		while (!writeToRomSuccessful && writeToRomAttempts < WRITE_COMPLETE_RETRY_LIMIT) {
			writeToRomSuccessful = sendRomHexFile();
			if (!writeToRomSuccessful) {
				// Write failed - shake up the connection

				// disconnect
				loadParameters.connection.disconnect();
				Utils.chill(1000);
				if (isCancelled()) {
					throw new LoadProgramCanceledException("Canceled during write rom hex retry.");
				}
				// reconnect
				loadParameters.connection.connect();
				Utils.chill(1500);
				if (isCancelled()) {
					throw new LoadProgramCanceledException("Canceled during write rom hex retry.");
				}
			}
			writeToRomAttempts++; // how many tries
		}
		// Checked in this order, so a cancel takes priority over a write failure, and a successful
		// write still fails if the final reconnect left the link down.
		if (isCancelled()) {
			throw new LoadProgramCanceledException("Canceled during write rom hex prior to program complete.");
		} else if (!writeToRomSuccessful) {
			throw new LoadProgramInternalException("Failed during write rom hex file.  Unable to write after retry.");
		} else if (!loadParameters.connection.isConnected()) {
			throw new LoadProgramInternalException("Failed after write rom hex file.  Connection lost.");
		}
	}

	/**
	 * Up to three brand writes with no pause between them. A failed send throws from
	 * sendResetBrand and is not retried here.
	 */
	private void stepWriteBrand() throws LoadProgramInternalException, LoadProgramTerminalException {
		boolean writeSuccessful = false;
		int writeSuccessfulAttempts = 0;
		while (!writeSuccessful && writeSuccessfulAttempts < WRITE_COMPLETE_RETRY_LIMIT) {
			writeSuccessful = sendResetBrand();
			writeSuccessfulAttempts++;
		}
		if (!writeSuccessful) {
			throw new LoadProgramInternalException("Failed during write brand value.  Unable to write after retry.");
		}
	}

	/**
	 * Sends reset, waits 1000 ms, disconnects and waits another 1000 ms, then tries to reconnect
	 * up to 12 times at about 2000 ms each, about 24 s in all. It ends with the canceled exception
	 * or the internal exception if the link is not back.
	 */
	private void stepWriteResetWithReconnection() throws LoadProgramInternalException,
			LoadProgramCanceledException {
		// Write reset to come out of program mode
		int writeResetAttempts = 0;
		sendResetMsg();
		publishProgress(Progress.statusUpdate("Waiting for reset to complete"));
		Utils.chill(1000);
		if (isCancelled()) {
			throw new LoadProgramCanceledException("Canceled after reset command before reconnection.");
		}
		// Disconnect and reconnect ourselves
		loadParameters.connection.disconnect();
		Utils.chill(1000);
		while (!loadParameters.connection.isConnected() && writeResetAttempts < CONNECTION_ATTEMPT_RETRY_LIMIT) {
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during reset reconnection.");
			}
			writeResetAttempts++;
			Utils.chill(1000);
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during reset reconnection.");
			}
			loadParameters.connection.connect();
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during reset reconnection.");
			}
			Utils.chill(1000);
		}
		if (isCancelled()) {
			throw new LoadProgramCanceledException("Canceled after reset command after reconnection.");
		} else if (!loadParameters.connection.isConnected()) {
			throw new LoadProgramInternalException("Failed during write reset command.  Connection lost.");
		}
	}

	/**
	 * Expects exactly one Parameters object and an already open connection. Every later step
	 * reports failure by throwing, so the first failure skips the rest and is turned into a result
	 * code below.
	 */
	@Override
	protected Integer doInBackground(LoadProgram.Parameters... params) {
		int result = MSG_FAILED_NORMAL;

		if (params.length > 1) {
			publishProgress(Progress.statusUpdate("Too many parameters passed to LoadProgram.  Only one at a time please"));
			return MSG_FAILED_NORMAL;
		}

		loadParameters = params[0];

		try {
			publishProgress(Progress.statusUpdate("Initiating connection to " + loadParameters.btDevice.getName()));

			if (loadParameters.connection == null || !loadParameters.connection.isConnected()) {
				// If the connection was not able to be established / the device either is not there or needs pairing, show an error and bail
				publishProgress(Progress.statusUpdate("Unable to open Bluetooth socket connection to "
						+ loadParameters.btDevice.getName() + ". Check debug logs for error."));
				return MSG_FAILED_NORMAL;
			}

			// Registering before the first send is required, because replies reach waitForResponse
			// only through msgReceived; the finally block removes the listener on every exit from
			// the try.
			loadParameters.connection.addMessageListener(this);

			boolean proceed = this.sendVCIAppPing();
			// When the app ping fails, the version check and mode switch are skipped, and the flow
			// relies on the program-mode ping below succeeding because the device is already in
			// program mode.
			if (proceed) {
				/* 1 = yes, good version 0 = yes but old version -1 = unable to determine */
				int i = this.verifyVCIAppVersion();
				if (i == 1) {
					// already at latest firmware, exit
					publishProgress(Progress.statusUpdate("The VCI app firmware is up to date."));
					return MSG_SUCCESS;
				} else if (i == 0) { // old version
					this.stepSendEnterProgramModeAndReconnect();
				} else { // -1
					this.stepSendSetProgramModeAndReconnect();
				}
			}
			if (isCancelled()) {
				return MSG_CANCELED;
			}
			if (!loadParameters.connection.isConnected()) {
				return MSG_FAILED_NORMAL;
			}
			// Final gate before writing: from here on the device must answer in program mode.
			if (!sendProgramModeVerificationPing()) {
				return MSG_FAILED_NORMAL;
			}

			this.stepSendRamHexFile();
			this.stepSendTransferControlMsg();
			this.sendEraseAppMsg();
			// Fixed 2000 ms pause after erase before the first ROM write.
			Utils.chill(2000);
			publishProgress(Progress.statusUpdate("Done waiting for erase app to do what it does."));
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during write rom hex after erase app message.");
			}
			this.stepWriteRomHexFile();
			publishProgress(Progress.statusUpdate("Rom hex file write complete."));
			this.stepWriteBrand();
			this.sendProgramComplete();
			if (isCancelled()) {
				throw new LoadProgramCanceledException("Canceled during write rom hex after program complete.");
			}
			this.stepWriteResetWithReconnection();
			publishProgress(Progress.statusUpdate(loadParameters.btDevice.getName()
					+ " is no longer in program mode. Firmware update successful"));
			// Holds the task 5 s after the reset reconnection before the success code is returned.
			Utils.chill(5000);
			result = MSG_SUCCESS;
		} catch (LoadProgramCanceledException lpce) {
			result = MSG_CANCELED;
		} catch (LoadProgramInternalException lpie) {
			result = MSG_FAILED_NORMAL;
		} catch (LoadProgramTerminalException lpie) {
			result = MSG_FAILED_TERMINAL;
		} catch (Throwable t) {
			// any other failure during the load
			result = MSG_FAILED_NORMAL;
		} finally {
			if (loadParameters.connection != null) {
				loadParameters.connection.removeMessageListener(this);
			}
		}

		return result;
	}

	/**
	 * Runs on the main thread and forwards each text as a MSG_PROGRESS message; the Progress type
	 * field is not passed on.
	 */
	@Override
	protected void onProgressUpdate(Progress... prog) {
		for (Progress p : prog) {
			Message msg = loadParameters.status.obtainMessage();
			msg.obj = p.msg;
			msg.what = MSG_PROGRESS;
			loadParameters.status.sendMessage(msg);
		}
	}

	@Override
	protected void onPostExecute(Integer loadResponse) {
		Message msg = loadParameters.status.obtainMessage();
		msg.what = loadResponse;
		loadParameters.status.sendMessage(msg);
	}

	/**
	 * The connection must already be connected before execute. btDevice is looked up from device
	 * in the constructor and is used only for names in progress text.
	 */
	public static class Parameters {
		public VCIConnection connection;
		public UScanDevice device;
		public BluetoothDevice btDevice;
		public Handler status;
		public FirmwareUpdateInfo.FirmwareFileProvider lfi;
		public FirmwareUpdateInfo fui;
		public boolean forceUpdate = false;

		public Parameters(VCIConnection connection, UScanDevice device, FirmwareUpdateInfo.FirmwareFileProvider lfi, Handler status,
				FirmwareUpdateInfo fui, boolean forceUpdate) {
			this.connection = connection;
			this.device = device;
			this.btDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(device);
			this.lfi = lfi;
			this.status = status;
			this.fui = fui;
			this.forceUpdate = forceUpdate;
		}
	}

	/**
	 * statusUpdate and progressUpdate differ only in the type tag, TEXT or PROG.
	 */
	public static class Progress {
		private static final int TEXT = 1;
		private static final int PROG = 2;

		private Progress(String text, int type) {
			msg = text;
			this.type = type;
		}

		public String msg;
		public int type;

		public static Progress statusUpdate(String text) {
			return new Progress(text, TEXT);
		}

		public static Progress progressUpdate(String text) {
			return new Progress(text, PROG);
		}
	}

	/**
	 * Failure that maps to MSG_FAILED_NORMAL, thrown for failed sends, unreadable hex files,
	 * exhausted retries and lost connections.
	 */
	private static class LoadProgramInternalException extends Exception {
		private static final long serialVersionUID = 4610071461377920419L;

		public LoadProgramInternalException(String message) {
			super(message);
		}
	}

	/**
	 * Failure that maps to MSG_FAILED_TERMINAL, thrown when the erase or transfer control reply
	 * has the wrong echo, or when program complete is rejected.
	 */
	private static class LoadProgramTerminalException extends Exception {
		private static final long serialVersionUID = -1487500362521321292L;

		public LoadProgramTerminalException(String message) {
			super(message);
		}
	}

	/**
	 * Cancel detected between steps; maps to MSG_CANCELED.
	 */
	private static class LoadProgramCanceledException extends Exception {
		private static final long serialVersionUID = -70302209723880450L;

		public LoadProgramCanceledException(String message) {
			super(message);
		}
	}

	private ResponseMsg getCurMsg() {
		synchronized (curMsgLock) {
			return curMsg;
		}
	}

	private void setCurMsg(ResponseMsg msg) {
		synchronized (curMsgLock) {
			curMsg = msg;
		}
	}

	private void waitForResponse() {
		waitForResponse(MSG_WAIT_TIMEOUT);
	}

	/**
	 * Returns on notify, at timeout, or if the wait throws, without saying which; callers tell the
	 * cases apart only by what getCurMsg returns.
	 */
	private void waitForResponse(int timeoutMS) {
		synchronized (responseLock) {
			try {
				responseLock.wait(timeoutMS);
			} catch (Throwable t) {
				Log.i("writeMsg", "exception in waitForResponse. Error:" + t);
			}
		}
	}

	@Override
	public boolean wantsPings() {
		return true;
	}

	@Override
	public void msgReceived(ResponseMsg msg) {
		setCurMsg(msg);
		synchronized (responseLock) {
			try{
				responseLock.notifyAll();
			}catch(Throwable t) {
				// ignore
			}
		}
	}
}
