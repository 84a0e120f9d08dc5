/*
 * Maps the NativeLeoTask hooks onto this class's nativeExec and nativeCancel, so the inherited
 * doInBackground runs the native routine and reports its outcome.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

public class ConstructVehicleIDBlockTask extends NativeLeoTask
{
  /**
   * Native implementation; NativeLeoTask calls the hook only when isLeoLibraryLoaded is true.
   */
  protected native void nativeExec() throws LeoException;

  protected native void nativeCancel() throws LeoException;

  public ConstructVehicleIDBlockTask(Context context, UScanDevice device) throws LeoException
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
  
  @Override
  protected String getDebugTag()
  {
    return "ConstructVehicleIDBlockTask";
  }
}
