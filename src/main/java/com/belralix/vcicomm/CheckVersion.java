/*
 * Queries one connected VCI device on an AsyncTask background thread and posts a Result to a
 * Handler. doInBackground registers itself as a message listener and pings; on a valid ping it
 * requests tool data and version info, otherwise it probes program mode. Each request follows a
 * send, waitForResponse, getCurMsg sequence, where msgReceived stores the reply and wakes the
 * waiting thread through responseLock. Every failure becomes a failure Result, and a non-null
 * connection has the listener removed in the finally block.
 */
package com.belralix.vcicomm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.utils.Utils;

/**
 * This class checks the version and type status of the sys fitted to the specified
 * VCI device.
 *
 */
public class CheckVersion extends AsyncTask<VCIConnection, CheckVersion.Progress, CheckVersion.Result> implements VCIConnection.VCIMessageListener
{
  private static final String debugTag = "CheckVersion";
  private static final int DEVICE_INFO_RETRY_COUNT = 4;
  private static final int PING_RETRY_COUNT = 4;
  /**
   * Milliseconds for each Object.wait; also passed to Utils.chill before a device-info retry.
   */
  private static final int MSG_WAIT_TIMEOUT = 3000;

  /**
   * responseLock carries wait/notify between the background thread and msgReceived, while
   * curMsgLock guards curMsg alone.
   */
  private Object responseLock;
  private Object curMsgLock;

  private Context context;
  private Handler status;
  /**
   * Holds at most one unread reply; a newer reply overwrites an unread one.
   */
  private ResponseMsg curMsg;

  public class Progress
  {
    public String msg;

    public Progress(String msg)
    {
      this.msg = msg;
    }
  }

  public static class Result
  {
    /**
     * Only failureResult sets this, so every successResult, including the program-mode one,
     * reports success.
     */
    private boolean failure;
    public int majorVersion;
    public int minorVersion;
    public String versionString;

    public String msg; // special error message

    private Result()
    {
    }

    public static Result failureResult(String msg)
    {
      Result r = new Result();
      r.msg = msg;
      r.failure = true;
      return r;
    }

    /**
     * The tool-data fields below are filled afterwards by getDeviceInfo; the program-mode path
     * leaves them at their defaults.
     */
    public static Result successResult(int majorVersion, int minorVersion, String versionString, int brand)
    {
      Result r = new Result();
      r.majorVersion = majorVersion;
      r.minorVersion = minorVersion;
      r.brand = brand;
      r.versionString = versionString;
      return r;
    }

    public boolean isFailure()
    {
      return failure;
    }

    public int brand;
    public String serialNumber;
    public String softwareId;
    public int productId;
    public int bootVersion;
    public String burnDate;
    public String burnLocation;
    public int boardId;
    public int appId;
  }

  public CheckVersion(Context context, Handler status)
  {
    this.responseLock = new Object();
    this.curMsgLock = new Object();
    this.curMsg = null;
    this.context = context;
    this.status = status;
  }

  private String getString(int resId)
  {
    return context.getResources().getString(resId);
  }

  /**
   * Returns true only when a VehiclePower reply echoes element 4 of the sent message and reports
   * OK status. Up to 4 sends are made while no reply of that type has arrived; a timed-out wait
   * leaves getCurMsg null and triggers another attempt. A ProgramModeErrorResponse returns false
   * at once, and a failed send throws.
   */
  private boolean ping(VCIConnection conn) throws CheckVersionInternalException
  {
    int retryCount = 0;
    VCIAppPowerResponse pingResponse = null;

    publishProgress(new Progress(getString(R.string.check_version_send_appping)));

    while (pingResponse == null && retryCount < PING_RETRY_COUNT)
    {
      retryCount++;
      
      if(!conn.sendMessage(VCIApp.VehiclePower))
      {
        this.publishProgress(new Progress(getString(R.string.check_version_appping_failed)));
        throw new CheckVersionInternalException(getString(R.string.check_version_appping_failed));
      }
      
      this.waitForResponse();

      try
      {
        ResponseMsg msg = this.getCurMsg();
        if(msg instanceof VCIAppPowerResponse)
        {
          pingResponse = (VCIAppPowerResponse)msg;
        }
        else if(msg instanceof ProgramModeErrorResponse)
        {
          return false;
        }
        // if the message is some other response it will be discarded here
      }
      catch (ClassCastException e)
      {
        pingResponse = null;
      }
    }

    if (pingResponse != null)
    {
      // The progress text shows a mismatched echo value and any non-OK status code.
      boolean echoed = pingResponse.checkEcho(VCIApp.VehiclePower[4]);
      String resultString = "Ping command got ";
      resultString += echoed ? "valid" : "invalid-'" + (int) pingResponse.getCommandEcho() + "'";
      resultString += " response of ";
      resultString += pingResponse.isStatusOK() ? "OK" : "" + pingResponse.getStatusCode();
      this.publishProgress(new Progress(resultString));

      return (echoed && pingResponse.isStatusOK());
    }

    return false;
  }

  /**
   * Each attempt sends GetToolData and then GetVersionInfo, each followed by a wait and a read. A
   * missing, wrong-type or invalid reply leaves retVal null and the loop tries again, up to 4
   * times; null is returned if every attempt fails.
   */
  private Result getDeviceInfo(VCIConnection conn) throws CheckVersionInternalException
  {
    int retryCount = 0;
    Result retVal = null;
    
    publishProgress(new Progress(getString(R.string.check_version_send_tooldata)));
    
    while (retVal == null && retryCount < DEVICE_INFO_RETRY_COUNT)
    {
      retryCount++;

      if(!conn.sendMessage(VCIApp.GetToolData))
      {
        throw new CheckVersionInternalException(getString(R.string.check_version_tooldata_failed));
      }

      this.waitForResponse();

      // Grab our tool data response msg
      VCIAppToolDataResponse toolDataResponse = null;
      try
      {
        // A reply of another type throws ClassCastException, leaving the variable null, which
        // validation then rejects.
        toolDataResponse = (VCIAppToolDataResponse)this.getCurMsg();
      }
      catch (ClassCastException e)
      {
      }

      // Our version comes from the version info response:
      if(!conn.sendMessage(VCIApp.GetVersionInfo))
      {
        throw new CheckVersionInternalException(getString(R.string.check_version_version_failed));
      }

      this.waitForResponse();

      // Grab our version info response msg
      VCIAppVersionInfoResponse versionResponse = null;
      try
      {
        versionResponse = (VCIAppVersionInfoResponse)this.getCurMsg();
      }
      catch (ClassCastException e)
      {
      }
      
      if(validateToolDataResponse(toolDataResponse) && validateVersionInfoResponse(versionResponse))
      {
        try
        {
          // Build the result
          retVal = Result.successResult(versionResponse.getMajorVersion(), versionResponse.getMinorVersion(), null, toolDataResponse.getBrand());
          retVal.boardId = toolDataResponse.getBoardId();
          retVal.bootVersion = toolDataResponse.getBootVersion();
          retVal.burnDate = toolDataResponse.getBurnDate();
          retVal.burnLocation = toolDataResponse.getBurnLocation();
          retVal.serialNumber = toolDataResponse.getSerialNumber();
          retVal.appId = toolDataResponse.getAppId();
          retVal.softwareId = toolDataResponse.getSoftwareId();
          retVal.productId = toolDataResponse.getProductId();
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
          // Wait for a little bit and then try again.
          
          Utils.chill(MSG_WAIT_TIMEOUT);
          // An ArrayIndexOutOfBoundsException from a getter drops the partial result, so the loop
          // retries after the pause.
          retVal = null;
        }
      }
    }

    return retVal;
  }

  /**
   * Sends the program-mode ping and waits once; a true result needs a reply echoing element 0 and
   * reporting OK status. A timeout gives false. A reply of another type throws ClassCastException,
   * which doInBackground turns into a failure Result.
   */
  private boolean inProgramMode(VCIConnection conn) throws CheckVersionInternalException
  {
    if(conn.sendMessage(ProgramMode.Ping))
    {
      this.waitForResponse();

      ProgramModeResponse response = (ProgramModeResponse)this.getCurMsg();
      return (response != null ? (response.checkEcho(ProgramMode.Ping[0]) && response.isStatusOK()) : false);
    }
    else
    {
      throw new CheckVersionInternalException(getString(R.string.check_version_progping_failed));
    }
  }
  
  private boolean validateToolDataResponse(VCIAppToolDataResponse response)
  {
    return response == null ? false : response.checkEcho(VCIApp.GetToolData[4]) && response.isStatusOK();
  }
  
  private boolean validateVersionInfoResponse(VCIAppVersionInfoResponse response)
  {
    return response == null ? false : response.checkEcho(VCIApp.GetVersionInfo[4]) && response.isStatusOK();
  }

  @Override
  protected Result doInBackground(VCIConnection... params)
  {
    Result result = null;
    VCIConnection conn = null;

    // Only one connection is accepted; more are rejected before any message is sent.
    if (params.length > 1)
    {
      // We passed in too many queue's - should only be 1 connection
      result = Result.failureResult("Too many connections passed to CheckVersion.  Only one device at a time please");
      return result;
    }
    else
    {
      conn = params[0];
    }

    try
    {
      publishProgress(new Progress(getString(R.string.check_version_init_conn)));

      if (conn == null || !conn.isConnected())
      {
        result = Result.failureResult(getString(R.string.check_version_conn_error));
        return result;
      }
      
      // Add the task as a message listener.  We'll remove ourselves at the end.
      conn.addMessageListener(this);

      // The listener is registered before the first send so that the ping reply reaches
      // msgReceived.
      if (ping(conn))
      {
        result = getDeviceInfo(conn);
      }
      else
      {
        // If the ping failed, check whether the device is in program mode.
        if(inProgramMode(conn))
        {
          // Program mode counts as success, with version 0.0, brand 0 and the literal version
          // string.
          result = Result.successResult(0, 0, "program mode", 0);
        }
      }

      if (result == null)
      {
        // Reached when both ping and program mode fail or device info never validates; throwing
        // sends this case down the same failure path as any other exception.
        throw new CheckVersionInternalException(getString(R.string.check_version_error_msg));
      }
    }
    catch (Exception e)
    {
      // Any exception becomes a failure Result carrying its message.
      result = Result.failureResult(e.getMessage());
    }
    finally
    {
      // Make sure we clean up any message hooks we've registered.
      if(conn != null)
        conn.removeMessageListener(this);
    }

    return result;
  }

  @Override
  protected void onProgressUpdate(Progress... values)
  {
  }

  @Override
  protected void onPostExecute(Result result)
  {
    // The Result is delivered as msg.obj whether it is a success or a failure.
    Message msg = status.obtainMessage();
    msg.obj = result;
    status.sendMessage(msg);
  }

  private ResponseMsg getCurMsg()
  {
    // Taking the message clears it, so each reply is read once and a stale reply cannot answer a
    // later request.
    synchronized (curMsgLock)
    {
      ResponseMsg save = curMsg;
      curMsg = null;
      return save;
    }
  }

  private void setCurMsg(ResponseMsg msg)
  {
    synchronized (curMsgLock)
    {
      curMsg = msg;
    }
  }

  private void waitForResponse()
  {
    waitForResponse(MSG_WAIT_TIMEOUT);
  }

  /**
   * Waits only if no reply is already stored. responseLock is held from that check until wait
   * releases it, and msgReceived needs that lock to notify, so a reply landing in between still
   * wakes this thread. Returns on notify, on timeout or on a logged exception.
   */
  private void waitForResponse(int timeout)
  {
    synchronized (responseLock)
    {
      try
      {
        boolean pending;
        // curMsgLock nests inside responseLock here, but msgReceived never holds curMsgLock while
        // taking responseLock, so the two cannot deadlock.
        synchronized (curMsgLock)
        {
          pending = curMsg != null;
        }
        if (!pending)
          responseLock.wait(timeout);
      }
      catch (Throwable t)
      {
        Log.i(debugTag, "exception in waitForResponse. Error:" + t);
      }
    }
  }

  @Override
  public void msgReceived(ResponseMsg msg)
  {
    // Null messages are ignored. The reply is stored before the notify so that a woken waiter
    // finds it.
    if (msg != null)
    {
      setCurMsg(msg);

      synchronized (responseLock)
      {
        try
        {
          responseLock.notifyAll();
        }
        catch (Throwable t)
        {
          // nothing to do here
        }
      }
    }
  }

  @Override
  public boolean wantsPings()
  {
    // Returns true, unlike DirectVCITask and NativeLeoTask.
    return true;
  }
  
  private static class CheckVersionInternalException extends Exception
  {
    private static final long serialVersionUID = 4610071461377920419L;

    public CheckVersionInternalException(String msg)
    {
      super(msg);
    }
  }
}
