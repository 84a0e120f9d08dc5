package com.belralix.vcicomm;

import android.os.Message;

/**
 * Task that writes to the VCI over the connection, retrying while the write reports 1
 */
public abstract class WriteDirectVCITask extends DirectVCITask<DirectVCITask.Parameters, Void, Integer>
{
    /* up to 3 tries to send the write */
    private static final int nTotalTries = 3;

    /** parameters of the current run */
    protected Parameters parameters;

    /**
     * Sends the write using the current connection, retrying if needed.
     */
    protected Integer doInBackground(Parameters... parameters)
    {
        // Without a live connection, 1 is returned and no write is tried.
        int result = 1;

        /** bookkeep tries **/
        int nTries = 0;

        this.parameters = parameters[0];

        if(this.parameters.connection != null && this.parameters.connection.isConnected())
        {
            this.parameters.connection.addMessageListener(this);

            /**
             * retry while the write returns 1 and tries remain
             */
            while(result == 1 && nTries < nTotalTries)
            {
                // check for cancel
                if(isCancelled())
                {
                    // 2 reports a cancel before another try.
                    result = 2;
                    break;
                }

                // At most 3 calls; any result other than 1 stops the retries.
                result = sendWrite();

                nTries++;
            }

            this.parameters.connection.removeMessageListener(this);
        }

        return result;
    }

    protected abstract Integer sendWrite();

    /** passes the result to the response handler **/
    protected void onPostExecute(Integer result)
    {
        // m.what carries 1, 2 or the last sendWrite result. This uses the parameters stored by
        // doInBackground.
        Message m = parameters.responseHandler.obtainMessage();
        m.what = result;
        parameters.responseHandler.sendMessage(m);
    }
}
