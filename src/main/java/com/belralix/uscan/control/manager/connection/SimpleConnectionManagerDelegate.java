/*
 * Implements every ConnectionManagerDelegate callback with an empty body, so a listener can extend
 * this class and override only the completion events it cares about, while the rest are ignored.
 * Runners such as SetBrandRunner and VehicleIdTaskRunner call these methods on each delegate from
 * connectionManager.getAllDelegates() when a task finishes, is canceled or reports low power.
 * requiresActivePing is the one query here, and it answers no. The protected helper turns the
 * LeoException passed to most completion callbacks into a success flag, so subclasses read every
 * exception-style callback the same way.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * The Class SimpleConnectionManagerDelegate.
 */
public class SimpleConnectionManagerDelegate implements ConnectionManagerDelegate {

	/**
	 * Returns false by default.
	 * @return false
	 */
	@Override
	public boolean requiresActivePing() {
		// The base answer is false; a subclass gets true here only by overriding this method.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connectionAttemptComplete(Integer connectionResultCode,
			VCIConnection vciConnection, 
			UScanDevice scanDevice) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#connectionClosed()
	 */
	public void connectionClosed() {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#loadProgramComplete(boolean, boolean)
	 */
	public void loadProgramComplete(boolean wasSuccessful,
			boolean wasCanceled) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#cancelOperationComplete()
	 */
	public void cancelOperationComplete() {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#vehicleIdComplete(com.belralix.leolibrary.common.LeoException)
	 */
	public void vehicleIdComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#autoIdComplete(com.belralix.leolibrary.common.LeoException)
	 */
	public void autoIdComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#quickCheckComplete(com.belralix.leolibrary.common.LeoException)
	 */
	public void quickCheckComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#setPermanentVehicleIdComplete(com.belralix.leolibrary.common.LeoException)
	 */
	public void setPermanentVehicleIdComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#discoverModulesComplete(com.belralix.leolibrary.common.LeoException)
	 */
	public void discoverModulesComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#readCodesComplete(com.belralix.leolibrary.common.LeoException)
	 */
	public void readCodesComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#eraseCodesComplete(com.belralix.leolibrary.common.LeoException, boolean)
	 */
	public void eraseCodesComplete(LeoException exception, boolean hasCommunicationProblem) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#notifyPowerIsLow(float, long)
	 */
	@Override
	public void notifyPowerIsLow(float voltage, long milliSecondsTillKill) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#discoverGlobalAddressesComplete(com.belralix.leolibrary.common.LeoException)
	 */
	@Override
	public void discoverGlobalAddressesComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#validatePidsComplete(com.belralix.leolibrary.common.LeoException)
	 */
	@Override
	public void validatePidsComplete(LeoException exception) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#liveDataUpdate(com.belralix.leolibrary.entities.PIDMapEntry, com.belralix.leolibrary.entities.PIDValues)
	 */
	@Override
	public void liveDataUpdate(PIDMapEntry pid, PIDValues valueResult) {}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#liveDataError(com.belralix.leolibrary.entities.PIDMapEntry)
	 */
	@Override
	public void liveDataError(PIDMapEntry pid) {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBrandComplete(boolean wasTaskSuccessful) {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSerialNumberComplete(boolean wasTaskSuccessful) {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void calibrateVSAComplete(LeoException exception) {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activeTaskProgress(ConnectionActivityState connectionActivityState) {}	

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#validatePidsCompleteCustom(com.belralix.leolibrary.common.LeoException)
	 */
	@Override
	public void validatePidsCompleteCustom(LeoException exception) {	}

	/**
	 * Task was successful.
	 *
	 * @param exception
	 *            the exception
	 * @return true, if successful
	 */
	protected boolean taskWasSuccessful(LeoException exception) {
		// Success depends only on whether an exception was passed, not on any status inside it.
		// For example, VehicleIdTaskRunner calls vehicleIdComplete(null) after a completed
		// identification, which gives true. When identification is still BUSY after its timeout,
		// it passes the BUSY LeoException, which gives false.
		boolean wasTaskSuccessful = false;

		// A null exception is the only case that counts as success; any non-null exception leaves
		// the flag false.
		if (exception == null)
			wasTaskSuccessful = true;

		// Callers get a plain boolean, so the exception's details are dropped here and must be
		// read from the callback argument if needed.
		return wasTaskSuccessful;
	}
}
