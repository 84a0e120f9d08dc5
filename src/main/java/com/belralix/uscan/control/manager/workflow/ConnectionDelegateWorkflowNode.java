/*
 * A workflow node base that also acts as a connection manager delegate. It gives every connection
 * callback an empty body and answers false to requiresActivePing, so a subclass overrides only the
 * events it waits for. Any callback it does not override is ignored. It inherits result reporting
 * through run() from PostRunnableWorkflowNode.
 */
package com.belralix.uscan.control.manager.workflow;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

public abstract class ConnectionDelegateWorkflowNode extends PostRunnableWorkflowNode implements ConnectionManagerDelegate
{

	@Override
	public boolean requiresActivePing()
	{
		// A subclass that needs an active ping must override this; the default opts out.
		return false;
	}
	
	/**
	 * An empty body drops the event; a node that must report a result after this callback sets
	 * nodeResult in its override and then gets run().
	 */
	@Override
	public void connectionAttemptComplete(Integer resultcode, VCIConnection connection, UScanDevice uscanDevice)
	{
	}

	@Override
	public void connectionClosed()
	{
	}

	@Override
	public void loadProgramComplete(boolean success, boolean reconnected)
	{
	}

	@Override
	public void cancelOperationComplete()
	{
	}

	@Override
	public void vehicleIdComplete(LeoException exception)
	{
	}

	@Override
	public void autoIdComplete(LeoException exception)
	{
	}

	@Override
	public void quickCheckComplete(LeoException exception)
	{
	}

	@Override
	public void setPermanentVehicleIdComplete(LeoException exception)
	{
	}

	@Override
	public void discoverModulesComplete(LeoException exception)
	{
	}

	@Override
	public void readCodesComplete(LeoException exception)
	{
	}

	@Override
	public void eraseCodesComplete(LeoException exception, boolean reconnected)
	{
	}

	@Override
	public void notifyPowerIsLow(float voltage, long idleMs)
	{
	}

	@Override
	public void calibrateVSAComplete(LeoException exception)
	{
	}

	@Override
	public void setBrandComplete(boolean success)
	{
	}

	@Override
	public void setSerialNumberComplete(boolean success)
	{
	}

	@Override
	public void discoverGlobalAddressesComplete(LeoException exception)
	{
	}

	@Override
	public void validatePidsComplete(LeoException exception)
	{
	}

	@Override
	public void liveDataUpdate(PIDMapEntry mapEntry, PIDValues pidValues)
	{
	}

	@Override
	public void liveDataError(PIDMapEntry mapEntry)
	{
	}

	@Override
	public void activeTaskProgress(ConnectionActivityState activity)
	{
	}

}
