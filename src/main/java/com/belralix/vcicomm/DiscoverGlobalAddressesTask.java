/*
 * Routes NativeLeoTask's execute and cancel hooks to this class's nativeExec and nativeCancel.
 * Connection setup, cancellation handling and result codes all come from the inherited
 * doInBackground.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

public class DiscoverGlobalAddressesTask extends NativeLeoTask
{
  protected native void nativeExec() throws LeoException;

  protected native void nativeCancel() throws LeoException;

  public DiscoverGlobalAddressesTask(Context context, UScanDevice device) throws LeoException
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
   * Adds nothing beyond NativeLeoTask.doInBackground; the result codes are those set there.
   */
  @Override
  protected VehicleCommTaskResult doInBackground(VCIConnection... params)
  {
    return super.doInBackground(params);
  }
  
  @Override
  protected String getDebugTag()
  {
    return "DiscoverGlobalAddressesTask";
  }
}
