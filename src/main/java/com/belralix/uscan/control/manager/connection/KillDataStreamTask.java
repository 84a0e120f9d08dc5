package com.belralix.uscan.control.manager.connection;

import android.os.AsyncTask;

/**
 * KillDataStreamTask is responsible for closing an open data stream after allowing a delay in case another active
 * data stream delegate needs to resume operation immediately.
 */
public class KillDataStreamTask extends AsyncTask<DataStreamManager, Void, DataStreamManager> {

    /**
     * Gives another delegate 750 ms to attach and reuse the stream before it is closed.
     */
    private static final long DATA_STREAM_KILL_CHECK_TIME_MILLISECONDS = 750;

    /**
     * Waits for a brief amount of time, then after a slight delay returns the reference to the same data stream
     * manager to onPostExecute where it will be checked to see if the stream should be terminated.
     */
    @Override
    protected DataStreamManager doInBackground(DataStreamManager... streamManagers) {
        
        //sleep the thread and return in order to perform a kill check
        DataStreamManager streamManager = streamManagers[0];

        // A null manager cancels the task. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the null never reaches the delegate check below.
        if (null != streamManager) {
            try {
                Thread.sleep(DATA_STREAM_KILL_CHECK_TIME_MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
        } else {
            //cancel this task if streamManager is null
            this.cancel(false);
        }

        return streamManager;
    }

    /**
     * Checks to see if there are any delegates for this data stream.  If there are none, closes the data stream.
     */
    @Override
    protected void onPostExecute(DataStreamManager dataStreamManager) {
        //enforce that data stream is only killed if it was not cancelled
        if (!isCancelled() && dataStreamManager.getAllDelegates().size() == 0) {
            //data stream currently inactive!  close stream and set as inactive.
            dataStreamManager.closeActiveStream();
        }
    }
}
