package com.belralix.uscan.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recorded data stream: its frames in the order they were taken. Saved and read whole by
 * RecordingStorageManager.
 */
public class SensorRecording implements Serializable {

	private ArrayList<RecordingFrame> recordingFrames = new ArrayList<RecordingFrame>();

	public ArrayList<RecordingFrame> getRecordingFrames() {
		return recordingFrames;
	}

	public RecordingFrame getRecordingFrameAt(int index) {
		return recordingFrames.get(index);
	}

	public void addRecordingFrame(RecordingFrame frame) {
		recordingFrames.add(frame);
	}
}
