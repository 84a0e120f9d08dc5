package com.belralix.vcicomm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Executes vehicle communication through the Leo interface library.
 * 
 * Inherit from VehicleCommTask to get the basics LeoInterface and Connection type stuff wired up to you.
 * Received VCI messages are collected into a local queue that subclasses can read from.
 */
public abstract class VehicleCommTask extends AsyncTask<VCIConnection, VehicleCommTaskStatus, VehicleCommTaskResult> implements VCIConnection.VCIMessageListener
{
	protected BluetoothDevice btDevice;
	protected VCIConnection conn;
	
    protected LeoInterface li;
    protected UScanDevice uscanDevice;
    protected Handler progressHandler;
    protected Context myContext;
    
    protected boolean processPingResponses = false;
    protected boolean wasNativeCanceled = false;

    // used to accumulate a queue of msg responses
    private Object msgQLock = new Object();
    private ArrayList<ResponseMsg> msgQ = new ArrayList<ResponseMsg>();
    protected String debugTag;

	public static boolean isLeoLibraryLoaded = false;
   
    /**
     * Initializes native lib
     */
	static
    {
    	try
    	{
	        System.loadLibrary("LeoInterface");
	        isLeoLibraryLoaded = true;
    	}
    	catch(UnsatisfiedLinkError ule)
    	{
    		// A failed load does not stop the class from loading. Native calls then fail, and
    		// cancelTaskInNative does nothing.
    		isLeoLibraryLoaded = false;
    	}
    }

	public static synchronized void initialize()
	{
	}

	/**
	 * the constructor
	 */
	public VehicleCommTask(Context context, UScanDevice uscanDevice) throws LeoException
	{
		this.myContext = context;
		this.uscanDevice = uscanDevice;
		this.li = LeoInterface.getLeoInterface(this.myContext);
		// This runs before subclass fields are initialised, so getDebugTag must not depend on
		// them.
		this.debugTag = getDebugTag();
	}

	/**
	 * used to cancel this operation
	 */
    public void cancelTaskInNative() throws LeoException
	{
    	// set the flag that the user cancelled
		if(isLeoLibraryLoaded)
		{
			// The flag is set first, so it reads true even when the native cancel throws.
			wasNativeCanceled = true;
			executeNativeCancel();
		}
	}

    /**
     * Used to attach a handler that gets notified of this tasks progress. The hook into the task is through onProgessUpdater
     */
    public final void setProgressHandler(Handler handler)
    {
        this.progressHandler = handler;
    }

    // Runs on the UI thread after publishProgress is invoked. The specified values are the values passed to publishProgress.
    // this subsequently passes that data into the set progress handler so the UI can update after each operation that it
    // wants to notify of
    @Override
    protected void onProgressUpdate(VehicleCommTaskStatus... values)
    {
        // only inform handler if valid 
        if(progressHandler!=null && !this.isCancelled())
        {
        	for(VehicleCommTaskStatus val : values)
        	{
                Message msg = progressHandler.obtainMessage();
                // Status and result objects both reach the handler as msg.obj, so receivers tell
                // them apart by type.
                msg.obj = val;
                progressHandler.sendMessage(msg);        		
        	}
        }
    }

    // The system calls this to perform work in the UI thread and delivers the result from doInBackground().
    // This will not be called if this task was cancelled
    @Override
    protected void onPostExecute(VehicleCommTaskResult result)
    {
        if(progressHandler!=null)
        {
            Message msg = progressHandler.obtainMessage();
            msg.obj = result;
            progressHandler.sendMessage(msg);
        }

        // remove self from the listeners list
        if(conn!=null)
        {
        	conn.removeMessageListener(this);
        }
    }

    /**
     * Sub managers should override this to get their debugging tags
     * @return debug tag to use
     */
    protected abstract String getDebugTag();

    /**
     *  Sets the connection BT device to look for and the connection to use
     */
    protected final void initDeviceConnection(VCIConnection connection) throws IOException
    {
    	// Null when the device is not bonded; this method does not check it.
    	btDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(uscanDevice);
    	
        conn = connection;
        
        // if we have a valid conn add as a message listener. set ref in so we can remove
        if(conn != null)
        {
        	conn.addMessageListener(this);
        }
        else
        {
        	throw new IOException("Failed to get connection");
        }
        
        // validate that we are good to go
        if(!conn.isConnected())
        {
        	throw new IOException("Failed to establish connection");
        }
    }
    
    // implement this to report the current stage of execution. The status field is the name of the stage
    public abstract void _progress(String status);

    protected void progress(String status)
    {
    	_progress(status);
    }
    
    // this is surrogate communications layer -- uses this connection in execution
    // and processes all messages we recieve into a rx q
    protected void sendMessage(byte[] msg)
    {
    	if(conn != null && conn.isConnected())
    	{
    		// The send result is ignored, and nothing is sent while disconnected.
    		conn.sendMessage(msg);
    	}
    }

    // how many bytes are in the oldest message of the rx q
    protected int availableMessageBytes()
    {
    	// 0 when the queue is empty. The message stays queued.
    	return getCurMsgSize();
    }

    // pulls off the oldest msg recvd or null if none
    protected byte[] getMessage()
    {
    	byte[] ret = null;
    	ResponseMsg resp = getCurMsg(); 
    	if(resp!=null)
    		ret = resp.msgBytes;
    	return ret;
    }

    protected void taskWait(long millis)
    {
    	// An interrupt ends the sleep early and stays set on the thread's interrupt status.
    	try{ Thread.sleep(millis); } catch(InterruptedException ie){ Thread.currentThread().interrupt(); } catch(Throwable me){}
    }
    
    // collects connection msgs and stores them into a local queue
    public void msgReceived(ResponseMsg msg)
    {
    	// Runs on the connection's read thread. The queue has no size limit.
    	addMsg(msg);
    }
    
    public boolean wantsPings()
    {
        // False by default, so power ping responses are not queued.
        return this.processPingResponses;
    }

    private ResponseMsg getCurMsg()
    {
    	ResponseMsg msg = null;

        synchronized(this.msgQLock)
        {
    		if(this.msgQ.size() > 0)
    		{
    			// FIFO: the oldest message is taken first.
    			msg = this.msgQ.get(0);
    			this.msgQ.remove(0);
    		}
        }
        
        return msg;
    }
    
    private int getCurMsgSize()
    {
    	int len = 0;

        synchronized(this.msgQLock)
        {
    		if(this.msgQ.size() > 0)
    		{
    			len = this.msgQ.get(0).msgBytes.length;
    		}
        }
        
        return len;
    }
    
    private void addMsg(ResponseMsg msg)
    {
        synchronized(this.msgQLock)
        {
        	this.msgQ.add(msg);
        }
    }

    /** 
     * Tells native leo impl to cancel itself
     */
    protected abstract void executeNativeCancel() throws LeoException;
}
