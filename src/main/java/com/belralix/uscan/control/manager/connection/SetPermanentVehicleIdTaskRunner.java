package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.SetPermanentVehicleIDTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * The Class SetPermanentVehicleIdTaskRunner, is used to set vehicle IDs
 * permanently.
 */
class SetPermanentVehicleIdTaskRunner extends NativeLeoTaskRunner {

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#canTaskCancel()
	 */
	@Override
	public boolean canTaskCancel() {
		// Once this runner has started committing vehicle data, it cannot be canceled.
		return false;
	}
	/** The data block. */
	private VehicleIDDataBlock dataBlock;

	/**
	 * Gets the data block.
	 *
	 * @return the data block
	 */
	public VehicleIDDataBlock getDataBlock() {
		return dataBlock;
	}

	/**
	 * Sets the data block.
	 *
	 * @param dataBlock the new data block
	 */
	public void setDataBlock(VehicleIDDataBlock dataBlock) {
		this.dataBlock = dataBlock;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#getActiveTaskResourceId
	 * ()
	 */
	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_VEHICLE_SAVE;
	}

	/**
	 * Instantiates a new sets the permanent vehicle id task runner.
	 *
	 * @param connectionManager
	 *            the connection manager
	 * @param useNotifications
	 *            the use notifications
	 */
	public SetPermanentVehicleIdTaskRunner(ConnectionManager connectionManager,
			boolean useNotifications) {
		super(connectionManager, useNotifications);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#getActiveTaskCode()
	 */
	@Override
	public int getActiveTaskCode() {

		return ConnectionActivityState.CONNECTION_TASK_SET_PERMANENT_VEHICLE_ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#onPreTaskLaunch()
	 */
	@Override
	protected boolean onPreTaskLaunch() throws LeoException {
		boolean wasVehicleResultCommited = false;

		// Returns false when no block was set. Because the field is cleared after the commit, a
		// second launch also returns false unless setDataBlock is called again.
		if (dataBlock != null) {
			// Commit vehicle data block to database
			dataBlock.commit();
			// Cleared so the same block is never committed twice.
			dataBlock = null;
			wasVehicleResultCommited = true;
			// TODO Do we need to update the database?
		}

		return wasVehicleResultCommited;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#launchNotification()
	 */
	@Override
	protected void launchNotification() {
		connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, 
				R.string.SID_MSG_NOTIFICATION_SAVING_VEHICLE, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#taskLaunch(android
	 * .content.Context, com.belralix.vcicomm.entities.UScanDevice,
	 * com.belralix.vcicomm.VCIConnection)
	 */
	@Override
	protected void taskLaunch(Context applicationContext, UScanDevice activeDevice,
			VCIConnection activeConnection) throws LeoException {
		// The context and device go to the task's constructor. The connection is passed only when
		// the task is executed.
		activeNativeLeoTask = new SetPermanentVehicleIDTask(applicationContext, activeDevice);
		activeNativeLeoTask.setProgressHandler(this);
		UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, activeConnection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belralix.uscan.control.manager.connection.NativeLeoTaskRunner#notifyManagerDelegates
	 * (boolean, com.belralix.leolibrary.common.LeoException)
	 */
	@Override
	protected void notifyManagerDelegates(boolean wasTaskSuccessful, LeoException exception) {
		// wasTaskSuccessful is not forwarded. Delegates see only the exception, where null means
		// success (see SimpleConnectionManagerDelegate.taskWasSuccessful).
		for (ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
			delegate.setPermanentVehicleIdComplete(exception);
	}
}
