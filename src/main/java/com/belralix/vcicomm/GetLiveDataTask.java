package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.vcicomm.utils.VCICommDebug;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GetLiveDataTask extends NativeLeoTask
{
  private PIDMap pidMap = null;
  private int pidMapIndex = 0;
  private int pidMapStartIndex = 0;
  private int pidMapEndIndex = 0;
  
  private Set<LiveDataTaskListener> liveDataListeners;
  
  protected native void nativeExec() throws LeoException;
  
  protected native void nativeCancel() throws LeoException;
  
  public GetLiveDataTask(Context context, UScanDevice device, PIDMap pids, int startIndex, int endIndex) throws LeoException
  {
    super(context, device);
    // pidMap must be set before setMapPollRange, because the range check reads its size.
    this.pidMap = pids;
    
    setMapPollRange(startIndex, endIndex);
    this.pidMapIndex = startIndex;
    
    liveDataListeners = new CopyOnWriteArraySet<LiveDataTaskListener>();
  }
  
  /**
   * The range is inclusive and must satisfy 0 <= start <= end <= size - 1. With a map of 10
   * entries, (0, 9) and (4, 4) are accepted, while (3, 10) and (5, 2) throw.
   */
  public void setMapPollRange(int startIndex, int endIndex)
  {
    if(startIndex < 0)
    {
      throw new IllegalArgumentException("Map range must start at an index of 0 or greater.");
    }
    if(startIndex > endIndex)
    {
      throw new IllegalArgumentException("Map range end is less than start.");
    }
    if(endIndex > pidMap.getSize() - 1)
    {
      throw new IllegalArgumentException("Map range end is larger than last pid map index.");
    }
    
    this.pidMapStartIndex = startIndex;
    this.pidMapEndIndex = endIndex;
  }
  
  /**
   * @param listener
   * @return {@code true} if the {@link LiveDataTaskListener} was successfully added
   */
  public boolean addLiveDataListener(LiveDataTaskListener listener)
  {
    // This is a Set, so adding the same listener twice returns false and it is notified only
    // once.
    return this.liveDataListeners.add(listener);
  }
  
  public boolean removeLiveDataListener(LiveDataTaskListener listener)
  {
    return this.liveDataListeners.remove(listener);
  }
  
  @Override
  protected void executeNativeCancel() throws LeoException
  {
    nativeCancel();
  }

  @Override
  protected void executeNativeMethod() throws LeoException
  {
    nativeExec();
  }
  
  /**
   * Called from native code.
   */
  @SuppressWarnings("unused")
  private PIDMapEntry getNextPID()
  {
    return pidMap.getData(pidMapIndex);
  }
  
  /**
   * Called from native code.
   */
  @SuppressWarnings("unused")
  private void reportPIDData(PIDData data)
  {
    PIDMapEntry pme = pidMap.getData(pidMapIndex);    

    // Only a DONE read is converted and passed to liveDataUpdate. Any other state is logged and
    // reported through liveDataError.
    if(data.getReadResult() == LeoStatus.DONE)
    {
      try
      {
        // lazy load the PIDValues
        if(liveDataListeners.size() > 0)
        {
          @SuppressWarnings("null")
          PIDValues pv = new PIDValues(data);
          PIDValue english = pv.getValue(LeoConversionUnits.ENGLISH);
          PIDValue metric = pv.getValue(LeoConversionUnits.METRIC);
          
          VCICommDebug.logLiveDataMessage(String.format("VCIComm: PID %s READ.\nEnglish Value: %f, English Value String: %s\nMetric Value: %f, Metric Value String: %s", pme.getShortName().get(), english.getValue(), english.getString().get(), metric.getValue(), metric.getString().get()), null, pme.getSVDBKey(), pme.getModuleID());
  
          for(LiveDataTaskListener listener : liveDataListeners)
          {
            listener.liveDataUpdate(pme, pv);
          }
        }
      }
      catch(LeoException e)
      {
        // A failure while logging is swallowed, so listeners still get the error.
        try
        {
          VCICommDebug.logLiveDataMessage(String.format("VCIComm: PID %s CONVERSION FAILED", pme.getShortName().get()), null, pme.getSVDBKey(), pme.getModuleID());
        }
        catch(LeoException ex)
        {
        }
        
        dispatchLiveDataError(pme);
      }
    }
    else
    {
      try
      {
        VCICommDebug.logLiveDataMessage(String.format("VCIComm: PID %s RESULT STATE INVALID", pme.getShortName().get()), null, pme.getSVDBKey(), pme.getModuleID());
      }
      catch(LeoException e)
      {
      }
      
      dispatchLiveDataError(pme);
    }
    
    // The index advances after every report, success or error. With start 2 and end 4 the order is
    // 2, 3, 4, 2. Any index below start jumps to start.
    pidMapIndex++;
    if(pidMapIndex > pidMapEndIndex)
    {
      pidMapIndex = pidMapStartIndex;
    }
    else if(pidMapIndex < pidMapStartIndex)
    {
      pidMapIndex = pidMapStartIndex;
    }
  }
  
  private void dispatchLiveDataError(PIDMapEntry pme)
  {
    if(liveDataListeners.size() > 0)
    {
      for(LiveDataTaskListener listener : liveDataListeners)
      {
        listener.liveDataError(pme);
      }
    }
  }
  
  @Override
  protected String getDebugTag()
  {
    return "GetLiveDataTask";
  }
  
  public interface LiveDataTaskListener
  {
    /**
     * Anything can call this.
     * 
     * Not assuming you're on the right thread is always the right way.
     * 
     * @param pid the {@link PIDMapEntry} requested from the module
     */
    void liveDataError(PIDMapEntry pid);
    
    
    /**
     * Anything can call this.
     * 
     * Not assuming you're on the right thread is always the right way.
     * 
     * @param pid the {@link PIDMapEntry} requested from the module
     * @param values the {@link PIDValues} read and converted into the values we offically offer.  Currently Metric and English.
     */
    void liveDataUpdate(PIDMapEntry pid, PIDValues values);
  }
}
