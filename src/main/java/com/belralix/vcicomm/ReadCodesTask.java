/*
 * Binds a NativeLeoTask to native code. Both overridden hooks forward directly to nativeExec and
 * nativeCancel, and getDebugTag supplies the class name as the tag, so all of the task's real work
 * happens outside Java.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

public class ReadCodesTask extends NativeLeoTask {

	public ReadCodesTask(Context context, UScanDevice parent)
			throws LeoException {
		super(context, parent);
	}

	@Override
	protected void executeNativeCancel() throws LeoException {
		nativeCancel();

	}

	@Override
	protected void executeNativeMethod() throws LeoException {
		nativeExec();

	}

	@Override
	protected String getDebugTag() {
		return "ReadCodesTask";
	}

	protected native void nativeCancel() throws LeoException;

	protected native void nativeExec() throws LeoException;

}
