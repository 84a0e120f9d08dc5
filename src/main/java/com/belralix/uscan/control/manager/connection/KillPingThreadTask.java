package com.belralix.uscan.control.manager.connection;

import android.os.AsyncTask;

import com.belralix.vcicomm.VCIConnection;

/**
 * KillPingThreadTask is responsible for killing the ping thread of an active connection if no delegate requires it
 * after a small delay.
 */
class KillPingThreadTask extends AsyncTask<ConnectionManager, Void, ConnectionManager> {

    /**
     * A delegate that needs pinging has 250 ms to attach before the ping thread is stopped.
     */
    private static final long PING_THREAD_KILL_CHECK_TIME_MILLISECONDS = 250;

    /**
     * Waits for a brief amount of time, then after a slight delay returns the reference to the same connection manager
     * to onPostExecute where it will be checked to see if the ping thread should be terminated.
     */
    @Override
    protected ConnectionManager doInBackground(ConnectionManager... connectionManagers) {

        //sleep the thread and return in order to perform a kill check
        ConnectionManager connectionManager = connectionManagers[0];

        if (null != connectionManager) {
            try {
                Thread.sleep(PING_THREAD_KILL_CHECK_TIME_MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
        } else {
            //cancel this task if connectionManager is null
            this.cancel(false);
        }

        return connectionManager;
    }

    /**
     * Checks to see if there are any delegates which require an active ping thread, and if not kills the ping
     * thread as required.
     */
    @Override
    protected void onPostExecute(ConnectionManager connectionManager) {
        
        //enforce that ping thread is only killed if it was not cancelled
        if (!isCancelled()) {
            // The connection may have closed or changed during the sleep, so it is read again here
            // rather than before the delay.
            VCIConnection activeConnection = connectionManager.getActiveConnection();

            //make sure the connection is still open and there's a ping thread we can kill
            if (null != activeConnection && activeConnection.isConnected() && activeConnection.isPingThreadRunning()){
                // A single delegate that requires an active ping keeps the thread alive. With no
                // delegates at all, the thread is killed.
                boolean allowPingThreadKill = true;

                for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()) {
                    if (currentDelegate.requiresActivePing()) {
                        allowPingThreadKill = false;
                        break;
                    }
                }
                
                if (allowPingThreadKill) {
                    activeConnection.killPingThread();
                }
            }
        }
    }
}
