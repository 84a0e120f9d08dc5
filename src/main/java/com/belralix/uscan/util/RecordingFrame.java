/*
 * Holds one frame of recorded PID readings as a fixed number of slots, filled with setPidAt and
 * read back as DiagnosticsItemPIDs by getSensorList. Empty slots, whether never set or set with
 * null, are replaced by a dummy reading with placeholder values.
 */
package com.belralix.uscan.util;

import android.util.Log;

import com.belralix.uscan.model.DiagnosticsItemPID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordingFrame implements Serializable{

	public List<RecordedPID> recordedPIDList;

	public RecordingFrame(int numOfElementsInFrame) {
		// Arrays.asList over a new array gives a fixed-size list of nulls: set works, but add and
		// remove throw UnsupportedOperationException.
		recordedPIDList = Arrays.asList(new RecordedPID[numOfElementsInFrame]);
	}

	public List<RecordedPID> getRecordedPIDListRAW() {
		return this.recordedPIDList;
	}

	public List<DiagnosticsItemPID> getSensorList() {

		List<DiagnosticsItemPID> aSensorList = new ArrayList<DiagnosticsItemPID>(recordedPIDList.size());
		RecordedPID aRecordedPid=null;

		// The result keeps the slot order and size, and a null slot yields a dummy, so it never
		// contains null.
		for (RecordedPID item : recordedPIDList) {
			aRecordedPid = item;
			// Substitute a dummy for missing entries
			if (item == null) {
				Log.e("NULL_PID_RECORD", "Found null recorded PID, injecting dummy");
				aRecordedPid=getDummyRecordedPID();
			}
			DiagnosticsItemPID adiagItemPID=aRecordedPid.getAsDiagnosticItemPID();
			aSensorList.add(adiagItemPID);
			
		}

		return aSensorList;
	}

	public boolean setPidAt(int index, DiagnosticsItemPID aPid) {
		RecordedPID aRecordedPid=null;
		boolean result = true;
		// recordedPIDList is public and can be replaced, and false is returned only when it is
		// null. An index outside the frame size throws IndexOutOfBoundsException.
		if (recordedPIDList != null) {

			if (aPid == null) {
				aRecordedPid = getDummyRecordedPID();
			} else {
				aRecordedPid = RecordedPID.convertDiagnosticItemPID(aPid);
			}

			recordedPIDList.set(index, aRecordedPid);

			Log.e("Frame, list !null", "setPidAt aPid = " + aPid);
			Log.e("Frame list !null", "setPidAt aRecordedPid= " + aRecordedPid);

		} else {
			result = false;
			Log.e("RecordingFrame", "setPidAt recordedList = null, aPid = " + aPid);

			Log.e("RecordingFrame", "setPidAt recordedList = null, aRecordedPid =" + aRecordedPid);

		}
		return result;

	}

	/**
	 * Placeholder reading: long name UNKNOWN, -- for the short name, units and value strings, and
	 * 3 for the numeric fields.
	 */
	private RecordedPID getDummyRecordedPID() {
		RecordedPID rpid = new RecordedPID();
		// set the rpid to some "dummy" values
		rpid.setModuleId(3);
		rpid.setSvdbKey(3);
		rpid.setGraphable(false);
		rpid.setValueType(2);
		rpid.setLongName("UNKNOWN");
		rpid.setShortName("--");
		rpid.setEnglishUnits("--");
		rpid.setMetricUnits("--");
		rpid.setMetricValue(3.0F);
		rpid.setMetricValueString("--");
		rpid.setEnglishValue(3.0F);
		rpid.setEnglishValueString("--");

		return rpid;
	}

}
