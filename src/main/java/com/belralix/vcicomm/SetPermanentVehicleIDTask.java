/*
 * Delegates this task to native code: the execute and cancel hooks required by NativeLeoTask call
 * only nativeExec and nativeCancel, and getDebugTag returns the class name for logging.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

public class SetPermanentVehicleIDTask extends NativeLeoTask {

	public SetPermanentVehicleIDTask(Context context, UScanDevice parent)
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
		return "SetPermanentVehicleIDTask";
	}

	protected native void nativeCancel() throws LeoException;

	protected native void nativeExec() throws LeoException;

}
