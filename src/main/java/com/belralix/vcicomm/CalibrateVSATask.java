/*
 * Connects this task's native nativeExec and nativeCancel entry points to the NativeLeoTask hooks.
 * The inherited doInBackground runs nativeExec after setting up the connection, and a cancel
 * request reaches nativeCancel.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

public class CalibrateVSATask extends NativeLeoTask
{
  protected native void nativeExec() throws LeoException;

  protected native void nativeCancel() throws LeoException;

  public CalibrateVSATask(Context context, UScanDevice device) throws LeoException
  {
    super(context, device);
  }

  @Override
  protected void executeNativeCancel()
    throws LeoException
  {
    nativeCancel();
  }

  @Override
  protected void executeNativeMethod()
    throws LeoException
  {
    nativeExec();
  }
  
  /**
   * Defers entirely to NativeLeoTask.doInBackground, including its result codes.
   */
  @Override
  protected VehicleCommTaskResult doInBackground(VCIConnection... params)
  {
    return super.doInBackground(params);
  }
  
  @Override
  protected String getDebugTag()
  {
    return "CalibrateVSATask";
  }
}
