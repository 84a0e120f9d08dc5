package com.belralix.vcicomm.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import android.content.Context;

/**
 * Debug log of live PID data, written to a text file the user can share.
 */
public final class VCICommDebug {

	private static final String LIVE_DATA_FILE_NAME = "vci_live_data_log.txt";
	private static String sLiveDataFilePath;

	private VCICommDebug() {
	}

	public static synchronized String getLiveDataFilePath(Context context) {
		sLiveDataFilePath = new File(context.getFilesDir(), LIVE_DATA_FILE_NAME).getAbsolutePath();
		return sLiveDataFilePath;
	}

	/**
	 * Appends one line to the live-data file at the path last given out; before any, the message
	 * is dropped.
	 */
	public static synchronized void logLiveDataMessage(String message, Context context, int svdbKey, int moduleId) {
		if (sLiveDataFilePath == null) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(sLiveDataFilePath, true);
			try {
				writer.write("module " + moduleId + " key " + svdbKey + ": " + message + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
