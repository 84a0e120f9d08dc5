/*
 * Maps the two native hooks onto JNI methods: executeNativeMethod runs nativeExec and
 * executeNativeCancel runs nativeCancel, while construction and background execution are left to
 * the superclass unchanged.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Validates PIDs going through the Leo interface library
 */
public class ValidatePIDsTask extends NativeLeoTask
{
    public ValidatePIDsTask(Context ctx, UScanDevice uscanDevice) throws LeoException
    {
        super(ctx, uscanDevice);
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
    protected VehicleCommTaskResult doInBackground(VCIConnection... connections)
    {
    	return super.doInBackground(connections);
    }
    
    @Override
    protected String getDebugTag() {
        return "ValidatePIDsTask";
    }
    
    /**
     * Both bodies live in native code, so calling either before a library providing them is loaded
     * throws UnsatisfiedLinkError.
     */
    protected native void nativeExec() throws LeoException;
    protected native void nativeCancel() throws LeoException;
}
