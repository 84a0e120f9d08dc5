package com.belralix.vcicomm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.leolibrary.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is used to represent a Bluetooth connection with a VCI.
 * handles talking to the Bluetooth radio to get and send data.
 *  
 */
public class VCIConnection
{
    /** Well known SPP UUID */
    private static final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The current OUTPUT stream */
    private OutputStream writeStream;
    
    /** The current INPUT stream reading thread */
    private ReadThread readThread;
    
    /** The current connected BT socket, if any */
    private BluetoothSocket socket;
    
    /** is the connection connected */
    private boolean isConnected = false;

    /** has a vehicle id been attempted */
    private boolean hasAttemptedVehicleId = false;

    /** initially before we know what to ping with, we ping with the VehiclePower message
     * (then possibly we change state)
     */
    private PingState pingState = PingState.VehiclePower; 
    
    /** guards the connected state, the listeners and the ping state **/ 
    private Object connectedLock = new Object();

    private PingThread pingThread;
    /**
     * These are sets, so a listener added twice is held once and one remove drops it.
     */
    private Set<VCIMessageListener> messageListeners = new CopyOnWriteArraySet<VCIMessageListener>();
    private Set<VCIConnectionListener> connectionListeners = new HashSet<VCIConnectionListener>();
    
    private Context context;
	private BluetoothDevice btDevice;

	public VCIConnection(Context context, BluetoothDevice btDevice)
    {
        this.context = context; 
		this.btDevice = btDevice;
    }

    public Context getContext()
	{
		return context;
	}

    /**
     * Manage the list of messages we're receiving.
     */
    public interface VCIMessageListener
    {
        /**
         * callback, a peek preview VCI response for general purpose
         * use.
         */
        public void msgReceived(ResponseMsg msg);
        /**
         * is this listener interested in power ping responses?
         */
        public boolean wantsPings();
    }

    /**
     * add a message listener
     */
    public void addMessageListener(VCIMessageListener l)
    {
        this.messageListeners.add(l);
    }
    
    /**
     * remove a message listener
     */
    public void removeMessageListener(VCIMessageListener l)
    {
        this.messageListeners.remove(l);
    }

    /**
     * We may be interested in knowing if the connection state changeed
     */
    public interface VCIConnectionListener
    {
        /** connection was either connected or disconnected */
        public void connectionStateChanged(boolean isConnected);
        /** informs the listener that a power low event occurred */
        public void notifyPowerIsLow(float voltage, long timeRemaining);
    }

    /**
     * add a connection listener
     */
    public void addConnectionListener(VCIConnectionListener l)
    {
        this.connectionListeners.add(l);
    }

    /**
     * remove a connection listener
     */
    public void removeConnectionListener(VCIConnectionListener l)
    {
    	this.connectionListeners.remove(l);
    }

    @Override
    public String toString()
    {
    	return "VCIConnection:(" + hashCode() + ")";
    }
    
    /**
     * Get the connected address so we can tell if we're connected to the same
     * one we're trying to connect to next time.
     */
    public String connectedAddress()
    {
        // Null whenever not connected, even though btDevice is always set.
        return isConnected() ? btDevice.getAddress() : null;
    }
    
    /**
     * Performs the connect operation. It initializes the socket and streams
     */
    public boolean connect()
    {
        /** will be false unless we are connecting **/
        boolean connected = false;

        socket = initSocket(btDevice);

        if(socket != null)
        {
        	/** we were successful if so **/
        	connected = initStreams(socket);
		}

        // short pause before reporting the new connection state
        Utils.chill(1000);
        // Listeners are told after a one-second pause, and they are also told (with false) when
        // the connection failed.
        setConnected(connected);
        return connected;
    }
    
    /**
     * Disconnects the connection getting rid of the socket and the stream
     */
    public boolean disconnect()
    {
    	// Order: the streams and read thread go first, then the ping thread is flagged to stop,
    	// then the listeners hear false.
    	killSocket(socket);
    	killPingThread();
    	setConnected(false);
    	return true;
    }
    
    /**
     * Return whether we're connected currently
     */
    public boolean isConnected()
    {
        synchronized(connectedLock)
        {
            return this.isConnected;
        }
    }
    
    public void notifyPowerIsLow(float voltage, long timeRemaining)
    {
        // Callbacks run while connectedLock is held, so isConnected and the ping state calls block
        // until they return.
        synchronized(connectedLock)
        {
            for(VCIConnectionListener l : this.connectionListeners)
            {
                l.notifyPowerIsLow(voltage, timeRemaining);
            }
        }
    }

    /**
     * Set that the connection is connected and then let the listeners know of that change
     */
    private void setConnected(boolean c)
    {
        synchronized(connectedLock)
        {
            // Listeners are told even when the value is unchanged.
            this.isConnected = c;
            for(VCIConnectionListener l : this.connectionListeners)
            {
                l.connectionStateChanged(this.isConnected);
            }
        }
    }

    public boolean hasAttemptedVehicleId()
    {
        return hasAttemptedVehicleId;
    }

    public void setHasAttemptedVehicleId(boolean hasAttemptedVehicleId)
    {
        this.hasAttemptedVehicleId = hasAttemptedVehicleId;
    }

    public void setPingStateToDisconnect()
    {
        // Wakes the ping thread so the Disconnect message goes out now rather than after the long
        // interval.
        setPingState(true, PingState.Disconnect);
    }

    public void setPingStateToDisarm()
    {
        setPingState(true, PingState.DisarmLowPowerShutdown);
    }

    public void resetPingState(boolean notify)
    {
        // The ping thread calls this after a non-busy disarm or disconnect response.
        setPingState(notify, PingState.VehiclePower);
    }

    private void setPingState(boolean notifyImmediate, PingState state)
    {
        PingState oldState = PingState.VehiclePower;
        Resources res = context.getResources();

        // block just to make sure ping state
        // info isn't accessed while we update it
        synchronized(connectedLock)
        {
            oldState = pingState;
            pingState = state;
        }

        // only need to notify the ping thread if state changed
        // and if we have a ping thread to notify.
        PingInfo info = pingStateToPingInfo(state, res);
        // Only a change is passed on. With notifyImmediate the waiting ping thread wakes and sends
        // the new message right away, instead of after its current interval.
        if(oldState != state && isPingThreadRunning())
        {
            pingThread.setPingInfo(info, notifyImmediate);
        }
    }

    public PingInfo getPingInformation()
    {
        PingState state = PingState.VehiclePower;

        synchronized(connectedLock)
        {
            state = pingState;
        }

        return pingStateToPingInfo(state, context.getResources());
    }

    private PingInfo pingStateToPingInfo(PingState state, Resources res)
    {
        PingInfo info = null;

        // Every PingState needs a case here; otherwise null is returned.
        switch(state)
        {
        case VehiclePower:
           // Only VehiclePower pings use the long sleep; the other two use the short one.
           info = new PingInfo(state, res.getInteger(R.integer.vci_connection_ping_long_sleep), VCIApp.VehiclePower);
            break;
        case Disconnect:
            info = new PingInfo(state, res.getInteger(R.integer.vci_connection_ping_short_sleep), VCIApp.Disconnect);
            break;
        case DisarmLowPowerShutdown:
            info = new PingInfo(state, res.getInteger(R.integer.vci_connection_ping_short_sleep), VCIApp.DisarmLowPowerShutdown);
            break;
        }

        return info;
    }

    public void startPingThread()
    {
        // Resets without waking anything. The new thread reads its ping info itself at the start
        // of run().
        resetPingState(false);
        pingThread = new PingThread(this);
        pingThread.start();
    }
    
    public void killPingThread()
    {
        if(pingThread != null && !pingThread.isDone)
        {
            pingThread.done();
        }
    }
    
    public boolean isPingThreadRunning()
    {
        return pingThread != null && !pingThread.isDone;
    }
    
    /**
     * Send a raw byte buffer to the VCI
     */
    public boolean sendMessage(byte[] buf)
    {
        boolean writeSucceeded = false;

        try
        {
            // Only a write that completes through flush updates lastWrite. An IOException returns
            // false and keeps the previous value.
            OutputStream out = writeStream;
            if(out == null)
                return false;
            out.write(buf);
            out.flush();

            // update info about what the last written message was
            synchronized(lastWriteLock)
            {
                // The ReadThread uses this to size responses whose length depends on the request.
                lastWrite = buf;
                lastWriteTS = System.currentTimeMillis();
                writeSucceeded = true;
            }
        }
        catch(IOException e) {}
        return writeSucceeded;
    }

    public static enum PingState
    {
        VehiclePower,
        DisarmLowPowerShutdown,
        Disconnect;
    }

    public static class PingInfo
    {
        private PingState mPingState;
        private int mPingInterval;
        private byte[] mPingMessage;

        public PingState getState() { return mPingState; }
        public int getInterval() { return mPingInterval; }
        /**
         * isDone is read here without the lock, and done() only sets the flag, so a ping thread
         * still inside its wait keeps going until that wait ends.
         */
        public byte[] getMessage() { return mPingMessage; }

        public PingInfo(PingState state, int interval, byte[] message)
        {
            mPingMessage = message;
            mPingInterval = interval;
            mPingState = state;
        }
    }

    // support class that manages the most recent message
    // written out.
    private byte[] lastWrite = null;
    private long lastWriteTS = 0;
    private Object lastWriteLock = new Object();
    // permits access to last written message.
    private byte[] getLastWrite()
    {
        byte[] ret = null;
        synchronized(lastWriteLock)
        {
            ret = this.lastWrite;
        }

        return ret;
    }

    // clients of class may want to know how long it's been
    // since we wrote something.
    private long getLastWriteTime()
    {
        long ret = 0;
        synchronized(lastWriteLock)
        {
            ret = this.lastWriteTS;
        }

        return ret;
    }

    /**
     * Creates and connects an RFCOMM socket to the device. On API level 10 and
     * above an insecure socket is used, otherwise a secure one.
     * Returns null if the socket could not be created or connected.
     */
    @SuppressLint("NewApi")
    private BluetoothSocket initSocket(BluetoothDevice device)
    { 
    	BluetoothAdapter uscanBluetoothAdapter = VCIDeviceUtils.getUScanBluetoothAdapter();
    	// discovery must be cancelled before connecting
    	if(uscanBluetoothAdapter.isDiscovering())
    		uscanBluetoothAdapter.cancelDiscovery();

    	BluetoothSocket bsock = null;
    	try
    	{
    		// Level 10 and above use an insecure socket, which needs no authenticated link key.
    		if (Build.VERSION.SDK_INT >= 10)
    			bsock = device.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
    		else
    			bsock = device.createRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
     		
    		// Blocks until connected or an IOException, which becomes a null result.
    		bsock.connect();
    	}
    	catch (IOException e)
    	{
    		if(bsock != null)
    		{
    			try { bsock.close(); }
    			catch (IOException e2) {}
    		}
    		bsock = null;
    	}

    	return bsock;
    }
    
    /**
     * Kill an existing socket
     */
    private synchronized void killSocket(BluetoothSocket sock)
    {
        try
        {
            // The streams close before the socket, which stops the read thread first.
            closeStreams();
            if(sock != null)
            {
            	sock.close();
            }
        }
        catch(IOException e) {}
    }

    /**
     * Performs socket init logic creating the instream and outstream and a read thread
     */
    private boolean initStreams(BluetoothSocket bsock)
    {
        InputStream instream = null;
     
        boolean successful = false;
        try 
        {
            if(bsock!=null)
            {
            	// we shouldnt be here in this state...if so kill it
        		if(this.writeStream != null || this.readThread != null)
        		{
        			// Stops the old read thread and closes the old output stream before they are
        			// replaced.
        			closeStreams();
        		}

                instream = bsock.getInputStream();
                this.writeStream = bsock.getOutputStream();
            }
        } 
        catch (IOException e) 
        {
            // No read thread is started in this case, so the method returns false.
            this.writeStream = null;
        }
        
        // make our read thread
        if(instream!=null && this.writeStream!=null)
        {	
            this.readThread = new ReadThread(instream);
            this.readThread.start();

            successful = true;
        }

        return successful;
    }
    
    /**
     * Kill an existing socket or streams
     */
    private void closeStreams()
    {
        try
        {
            if(this.readThread!=null)
            {
            	this.readThread.done();
                this.readThread = null;
            }
            if(this.writeStream!=null)
            {
                this.writeStream.close();
                this.writeStream = null;
            }
        }
        catch(IOException e) {}
    }

    /**
     * Low level IO communication helper thread reading from the instream 
     * getting data and passing it out as a response message to the listeners
     */
    private class ReadThread extends Thread
    {
        private InputStream is;
        private boolean isDone = false;

        public ReadThread(InputStream is)
        {
            this.is = is;
        }

        public void run()
        {
            while(!this.isDone)
            {
                byte[] bytesOutAll = new byte[2048];
                boolean socketDied = false;
                /** length of data so far stored **/
                int nDataLen = 0;

                try
                {
	                // read the 4 byte header
	                byte[] bytesOutTemp = new byte[4];
	                for(int i=0; i<bytesOutTemp.length; i++)
	                {
	                	int b = is.read();
	                	if(b < 0)
	                	{
	                		throw new IOException("End of stream");
	                	}
	                	bytesOutTemp[i] = (byte)(b & 0xff);
	                }
	                System.arraycopy(bytesOutTemp, 0, bytesOutAll, 0, bytesOutTemp.length);
	                nDataLen = bytesOutTemp.length;

	                // the control byte decides the total message length
	            	int byteslen;
	            	// ctrl is a signed byte widened to int, so each constant is cast to byte to
	            	// compare like with like: 0xBF compares as -65, and the range 0xC1..0xE1 is
	            	// -63..-31.
	            	int ctrl = bytesOutTemp[0];

    				if(ctrl == (byte)0xBF)
    				{
    					/** diagnostic message: header plus payload length plus one **/
    					byte[] bShort = new byte[]{ bytesOutTemp[1], bytesOutTemp[2] };
    					// Bytes 1 and 2 give the payload size; a value of 16 gives a 21-byte
    					// message, 17 bytes beyond the header.
    					byteslen = BitMaskingUtils.getShortValHiLo(bShort) + 5;
    				}
    				else if((ctrl >= (byte)0xC1 && ctrl <= (byte)0xE1) || ctrl == (byte)0xFF)
    				{
    					// The whole message is the header, so the loop below reads nothing more.
    					byteslen = 4;
    				}
    				else
    				{
    					// length depends on the last message written
    					byteslen = ResponseMsg.getResponseLength(getLastWrite());
    				}

    				// make room for messages longer than the default buffer
    				if(byteslen > bytesOutAll.length)
    				{
    					byte[] bigger = new byte[byteslen];
    					System.arraycopy(bytesOutAll, 0, bigger, 0, nDataLen);
    					bytesOutAll = bigger;
    				}

	                boolean isDone = false;
	                while(!isDone)
	                {
	    				if(nDataLen < byteslen)
	    				{
	    					byte[] bXfer = new byte[2048];
	    					// Reads at most the bytes still missing, so the start of the next
	    					// message stays in the stream.
	    					int nInLen = is.read(bXfer, 0, Math.min(bXfer.length, byteslen - nDataLen));
	    					if(nInLen < 0)
	    					{
	    						throw new IOException("End of stream");
	    					}
	    					
	    					/** append into outbuffer **/
	    					System.arraycopy(bXfer, 0, bytesOutAll, nDataLen, nInLen);
	                        nDataLen += nInLen;	                       
	                        
	                        // When byteslen is 4 or less, no more bytes are read and the 4 header
	                        // bytes are delivered.
	                        isDone = (nDataLen >= byteslen);
	    				}
	    				else
	    				{
	    				    isDone = true;
	    				}
	                }
                }
                catch(IOException e)
                {
                    // forward the error since reconnect logic is located up there
                    setConnected(false);
                    // This tells the connection listeners from the read thread. It also happens
                    // when done() closes the stream during a disconnect.
                    socketDied = true;
                    
                    // be done if we're still not
                    if(!this.isDone)
                        this.done();
                }

                if(!socketDied)
                {
                    // grab the data
                    byte[] bytesOut = Utils.copyOfArray(bytesOutAll, nDataLen);
                    
                    try
                    {
                        // Parse failures and exceptions thrown by listeners are caught together
                        // below. The message is dropped and the loop reads the next one.
                        ResponseMsg msg = ResponseMsg.ResponseFactory.getMessage(bytesOut);

                        // forward it to the listening folks
                        for(VCIMessageListener l : messageListeners)
                        {
                        	// Delivery holds the listener's monitor. For the ping thread that is
                        	// the monitor its wait and setPingInfo use, so delivery and a ping
                        	// send never overlap.
                        	synchronized(l)
                        	{
	                            // power responses only go to listeners that want pings
	                            if(msg instanceof VCIAppPowerResponse)
	                            {
	                                if(l.wantsPings())
	                                {
	                                    l.msgReceived(msg);
	                                }
	                            }
	                            else
	                            {
	                                l.msgReceived(msg);
	                            }
                        	}
                        }
                    }
                    catch (Throwable t) {}
                }
            }
        }

        public void done()
        {
            synchronized(this)
            {
                // A second call does nothing, so closeStreams and the error path may both call
                // this.
                if(!this.isDone)
                {
                    this.isDone = true;
                    try
                    {
                        if(this.is != null)
                        {
                            // Closing the stream makes a read blocked in run() fail, which ends
                            // the loop.
                            this.is.close();
                            this.is = null;
                        }
                    }
                    catch(IOException e) {}
                }
            }
        }
    } // ReadThread

    private static class PingThread extends Thread implements VCIMessageListener
    {
        private boolean isDone = false;
        private boolean pending = false;
        private int sentCount = 0;
        private int ackCount = 0;
        private VCIConnection conn;
        private PingInfo pingInfo;
            
        private LeoStatus statuses[];
        
        public PingThread(VCIConnection conn)
        {
            this.conn = conn;
            this.statuses = LeoStatus.values();
        }

        public synchronized void callWait()
        {
            // Returns after the interval or when setPingInfo notifies. Waiting releases the
            // monitor, so msgReceived can run meanwhile.
            try { this.wait(this.pingInfo.getInterval()); }
            catch(InterruptedException e) {}
        }

        public synchronized void setPingInfo(PingInfo pingInfo, boolean notify)
        {
            this.pingInfo = pingInfo;

            if(notify)
            {
                this.notify();
            }
        }

        private synchronized boolean sendMessage()
        {
            // pending is set only when the write succeeds. Any matching response clears it.
            boolean sent = this.conn.sendMessage(pingInfo.getMessage());
            if(sent)
            {
                this.pending = true;
            }

            return sent;
        }
        
        private void checkClearPending()
        {
            synchronized(this)
            {
                if(pending)
                {
                    this.pending = false;
                }
                ackCount++;
            }
        }

        public void done()
        {
            synchronized(this)
            {
                this.isDone = true;
            }
        }
        
        public void run()
        {
            this.conn.addMessageListener(this);
            
            pingInfo = conn.getPingInformation();
            
            while(!this.isDone)
            {
                this.callWait();

                // The thread ends itself once the connection drops, so nothing is written to a
                // dead stream.
                if(!conn.isConnected())
                {
                    this.isDone = true;
                }
                else if(!isDone)
                {
                    // isDone is checked again after the wait, so a done() during the wait sends no
                    // ping.
                    if(this.sendMessage())
                        this.sentCount++;
                }
            }

            this.conn.removeMessageListener(this);
        }

        public void msgReceived(ResponseMsg msg)
        {
            if(msg instanceof VCIAppPowerResponse)
            {
                VCIAppPowerResponse resp = (VCIAppPowerResponse)msg;
                // The status code indexes LeoStatus by ordinal and must lie within
                // 0..values().length-1.
                LeoStatus status = statuses[resp.getStatusCode()];
                if(status != LeoStatus.BUSY)
                {
                    if(resp.getVehicleShutdownPendingStatus() == VCIAppPowerResponse.Status.Triggered)
                    {
                        // The voltage is in tenths of a volt: 125 gives 12.5.
                        float volts = (float)resp.getVoltage()/10F;
                        long timeRemaining = resp.getTimeRemainingUntilShutdown();
                        conn.notifyPowerIsLow(volts, timeRemaining);
                    }
                }
                checkClearPending();
            }
            else if(msg instanceof VCIAppDisarmLowPowerShutdownResponse)
            {
                VCIAppDisarmLowPowerShutdownResponse resp = (VCIAppDisarmLowPowerShutdownResponse)msg;
                LeoStatus status = statuses[resp.getStatusCode()];
                if(status != LeoStatus.BUSY)
                {
                     // Goes back to VehiclePower pings without waking the thread, so the next ping
                     // follows the current short wait.
                     conn.resetPingState(false);
                }
                checkClearPending();
            }
            else if(msg instanceof VCIAppDisconnectResponse)
            {
                VCIAppDisconnectResponse resp = (VCIAppDisconnectResponse)msg;
                LeoStatus status = statuses[resp.getStatusCode()];
                if(status != LeoStatus.BUSY)
                {
                     conn.resetPingState(false);
                }
                checkClearPending();            	
            }
        }

        public boolean wantsPings()
        {
            return true;
        }
    } // PingThread
}
