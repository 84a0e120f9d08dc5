/*
 * Base for tasks whose work runs in native code. doInBackground passes the first connection to
 * initDeviceConnection, calls the subclass hook executeNativeMethod and maps the outcome to a
 * VehicleCommTaskResult. Progress strings from _progress are republished as VehicleCommTaskStatus.
 */
package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Extension of VehicleCommTask for running native methods
 *
 */
public abstract class NativeLeoTask extends VehicleCommTask
{
  public NativeLeoTask(Context context, UScanDevice device) throws LeoException
  {
    super(context, device);
  }
  
  protected abstract void executeNativeMethod() throws LeoException;
  
  @Override
  protected VehicleCommTaskResult doInBackground(VCIConnection... params)
  {
    VehicleCommTaskResult result = null;
    
    // Execute the subclass's native task
    if(isLeoLibraryLoaded)
    {
      try
      {
        initDeviceConnection(params[0]);
        executeNativeMethod();
        
        // Code 1 whenever wasNativeCanceled is set, otherwise 2.
        result = new VehicleCommTaskResult(wasNativeCanceled ? 1 : 2);
      }
      catch(Throwable t)
      {
        if(wasNativeCanceled)
        {
          result = new VehicleCommTaskResult(1);
        }
        else
        {
          // A LeoException keeps its details in the result; any other throwable gives code -1.
          result = t instanceof LeoException ? new VehicleCommTaskResult((LeoException)t) : new VehicleCommTaskResult(-1); 
        }
      }
    }
    else
    {
      // Without the loaded library, no native call is attempted.
      result = new VehicleCommTaskResult(-1);
    }
    
    return result;
  }
  
  @Override
  public void _progress(String progress)
  {
    publishProgress(new VehicleCommTaskStatus(progress));
  }
  
  /**
   * {@inheritDoc}
   * 
   * NativeLeo tasks do not need ping
   */
  @Override
  public boolean wantsPings()
  {
    return false;
  }
}
