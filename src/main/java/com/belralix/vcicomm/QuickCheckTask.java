/*
 * Runs a task through NativeLeoTask, whose execute and cancel hooks forward straight to native
 * methods. When faking is enabled and no connection is passed in, it instead plays back a scripted
 * run of progress messages and pauses, checking for cancellation between steps.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.utils.Utils;
import com.belralix.vcicomm.entities.UScanDevice;

public class QuickCheckTask extends NativeLeoTask {
	public static final int fakeSuccessResult = 100;
	
	private boolean fakeResults = false;
	
	public QuickCheckTask(Context context, UScanDevice parent) throws LeoException {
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
	
	/**
	 * The fake path needs both conditions: a missing, empty or null-first connection array, and
	 * setFake(true) called beforehand. Otherwise the base class runs the native work.
	 */
	@Override
	protected VehicleCommTaskResult doInBackground(VCIConnection... params) {
		if(((params == null) || (params.length == 0) || (params[0] == null)) &&
				fakeResults) {
			return generateFakeResult();
		} else {
			return super.doInBackground(params);
		}
	}
	
	public void setFake(boolean fakeVal) {
		fakeResults = fakeVal;
	}
	
	
	/**
	 * Steps through twelve Utils.chill(3500) pauses and checks isCancelled after each one. It
	 * returns a result built with 1 on cancellation, or one built with 2 after the last pause.
	 */
	private VehicleCommTaskResult generateFakeResult() {
		VehicleCommTaskResult result = new VehicleCommTaskResult(2);
		
		_progress("Initiating vehicle communications");
		Utils.chill(3500);
		
		if(isCancelled()) {
			result = new VehicleCommTaskResult(1);
			return result;
		}
		
		for(int i = 0; i < 10; i++) {
			_progress("Communicating with module " + i + "1");
			Utils.chill(3500);
			
			if(isCancelled()) {
				result = new VehicleCommTaskResult(1);
				return result;
			}
		}

		_progress("Finializing vehicle communications");
		Utils.chill(3500);
		
		if(isCancelled()) {
			result = new VehicleCommTaskResult(1);
			return result;
		}
		
		return result;
	}

	@Override
	protected String getDebugTag() {
		return "QuickCheckTask";
	}

	protected native void nativeCancel() throws LeoException;

	protected native void nativeExec() throws LeoException;

}
