package com.belralix.uscan.control.manager.connection;

import android.os.Handler;

import com.belralix.vcicomm.VCIConnection;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * The Class VciConnectionHandler. Handles power notification and connection
 * events for the VCI connection
 */
// TODO Do we need to have a static instance of this so that the handlers
// don't get confused and we don't end up with duplicate power notifications
class VciConnectionHandler extends Handler implements VCIConnection.VCIConnectionListener {

    /** The connection manager. */
    protected ConnectionManager connectionManager;

    /**
     * Instantiates a new vci connection handler.
     *
     * @param connectionManager
     *            the connection manager
     */
    public VciConnectionHandler(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
	}

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belralix.vcicomm.VCIConnection.VCIConnectionListener#notifyPowerIsLow(float, long)
     */
    @Override
    public void notifyPowerIsLow(float voltage, long milliSecondsTillKill) {
        // Voltage and remaining time are copied into the runnable now, so delegates see the values
        // from the moment of the report.
        NotifyPowerIsLowRunnable runnable = new NotifyPowerIsLowRunnable(voltage, milliSecondsTillKill);

        // post runs the runnable later on the thread whose Looper this handler is bound to, not on
        // the caller's thread.
        post(runnable);
	}

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belralix.vcicomm.VCIConnection.VCIConnectionListener#connectionStateChanged
     * (boolean)
     */
	@Override
    public void connectionStateChanged(boolean isConnected) {
        /* Ignore if the update came from an internal method in the connection
         * manager, otherwise we will process it twice (one from the post below
         * and one from within the connection manager's internal method). */
        if ((!connectionManager.isConnectionStateChangingInternal()) && (!isConnected)) {
            /* In connection state 6, wait for the running task to complete
             * before closing the connection - the connection will be closed by the task. */
            if (connectionManager.getConnectionActivityState().getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
                // Reports with isConnected true are ignored entirely, so this path only handles a
                // disconnect.
                connectionManager.setConnectionClosurePendingTaskCompletion(true);
            } else {
                // Otherwise, close the connection
                post(new CloseConnectionRunnable());
            }
		}
	}

	/**
	 * The Class NotifyPowerIsLowRunnable.
	 */
    private class NotifyPowerIsLowRunnable implements Runnable {

        /** The voltage level . */
        private float mVoltage;

        /** The time remaining till kill . */
        private long mTimeTilKill;

        /**
         * Instantiates a new notify power is low runnable.
         *
         * @param voltage
         *            the voltage level at receive
         * @param timeTilKill
         *            the time till kill
         */
        public NotifyPowerIsLowRunnable(float voltage, long timeTilKill) {
            this.mVoltage = voltage;
            this.mTimeTilKill = timeTilKill;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Runnable#run()
		 */
        @Override
        public void run() {
            // The delegate set is read when the runnable runs, so a delegate added after the
            // report is still notified.
            for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates()) {
                delegate.notifyPowerIsLow(mVoltage, mTimeTilKill);
			}

		}
	}

	/**
	 * The Class CloseConnectionRunnable.
	 */
    private class CloseConnectionRunnable implements Runnable {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Runnable#run()
		 */
        @Override
        public void run() {
            // Posted rather than called directly, so the close happens only after the listener
            // callback has returned.
            connectionManager.closeDeviceConnection(false);
		}
	}

}
