package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.vcicomm.WriteDirectVCITask;

/**
 * The Class WriteVciTaskRunner. Is used to write data to hardware, such as
 * the brand or serial number of the scan tool
 */
public abstract class WriteVciTaskRunner extends ConnectionHandler {
    /**
     * Instantiates a new write vci task runner.
     *
     * @param connectionManager
     *            the connection manager
     */
    public WriteVciTaskRunner(ConnectionManager connectionManager) {
        super(connectionManager);
	}

    /** The active write task. */
	protected WriteDirectVCITask activeWriteTask;

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionHandler#canTaskCancel()
	 */
	@Override
	public boolean canTaskCancel() {
		// TODO Need to change this
		return false;
	}

	/**
	 * Cancel task.
	 *
	 * @return true, if successful
	 * @throws LeoException
	 *             the leo exception
	 */
	public boolean cancelTask() throws LeoException {
		boolean taskWasCancelled = false;

		if (isActive()) {
			// FIXME Need to check on canceling here
			activeWriteTask.cancel(false);
			// Cleared so isActive turns false at once, even though cancel(false) lets a running
			// doInBackground finish.
			activeWriteTask = null;
			taskWasCancelled = true;
			connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}

		return taskWasCancelled;
	}

	/**
	 * Checks if is active.
	 * 
	 * @return true, if is active
	 */
	public boolean isActive() {
		return (activeWriteTask != null);
	}

	/**
	 * Gets the active task code.
	 * 
	 * @return the active task code
	 */
	@Override
	public int getActiveTaskCode() {
		// Brand and serial number writes both report this shared task code 2, since neither
		// overrides it.
		return 2;
	}

	/**
	 * Gets the active task resource id.
	 * 
	 * @return the active task resource id
	 */
	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_FIRMWARE;
	}
}
