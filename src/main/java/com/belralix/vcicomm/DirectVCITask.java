/*
 * Abstract AsyncTask base that keeps the latest reply from a VCIConnection. msgReceived stores the
 * reply and notifies responseLock, waitForResponse blocks a subclass for up to 7000 ms, and
 * getCurMsg reads what arrived.
 */
package com.belralix.vcicomm;

import android.os.AsyncTask;
import android.os.Handler;

import com.belralix.vcicomm.entities.UScanDevice;

public abstract class DirectVCITask<T, U, V> extends AsyncTask<T,U,V> implements VCIConnection.VCIMessageListener
{
  protected static final int WRITE_RETRY_LIMIT = 3;
  protected static final int MSG_WAIT_TIMEOUT = 7000;
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_FAILED = 1;
  public static final int RESULT_CANCELED = 2;

  private Object responseLock = new Object();
  private Object curMsgLock = new Object();
  private ResponseMsg curMsg = null;

  /**
   * Reads without clearing, so the last reply stays visible until another one arrives.
   */
  protected ResponseMsg getCurMsg()
  {
    synchronized (curMsgLock)
    {
      return curMsg;
    }
  }

  private void setCurMsg(ResponseMsg msg)
  {
    synchronized (curMsgLock)
    {
      curMsg = msg;
    }
  }

  protected void waitForResponse()
  {
    this.waitForResponse(MSG_WAIT_TIMEOUT);
  }

  /**
   * Waits without checking for a stored reply, returning on the next notify or on timeout; an
   * interrupt is restored on the thread.
   */
  protected void waitForResponse(int timeout)
  {
    synchronized (DirectVCITask.this.responseLock)
    {
      try
      {
        DirectVCITask.this.responseLock.wait(timeout);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      catch (Throwable t)
      {
        // nothing to do here
      }
    }
  }

  @Override
  public void msgReceived(ResponseMsg msg)
  {
    // Stores even a null message, then wakes all waiters.
    setCurMsg(msg);

    synchronized (DirectVCITask.this.responseLock)
    {
      try
      {
        DirectVCITask.this.responseLock.notifyAll();
      }
      catch (Throwable t)
      {
        // nothing to do here
      }
    }
  }

  @Override
  public boolean wantsPings()
  {
    return false;
  }

  public static class Parameters
  {
    public VCIConnection connection;
    public UScanDevice device;
    public Handler responseHandler;
  }
}
