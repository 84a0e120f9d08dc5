package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.os.Message;

import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DirectVCITask;
import com.belralix.vcicomm.SetSerialNumberTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Set;

/**
 * The Class SetSerialNumberRunner, is used to change serial number of scan tool
 * to send command to update serial number
 */
public class SetSerialNumberRunner extends WriteVciTaskRunner {
	/**
	 * Instantiates a new sets the serial number task runner.
	 * 
	 * @param connectionManager
	 *            the connection manager
	 */
	public SetSerialNumberRunner(ConnectionManager connectionManager) {
		super(connectionManager);
	}


	/**
	 * Run set serial number on active connection.
	 * 
	 * @param serialNumber
	 *            the serial number
	 * @param applicationContext
	 *            the application context
	 * @param activeDevice
	 *            the active device
	 * @param activeConnection
	 *            the active connection
	 * @return the connection task launch result
	 */
	public ConnectionTaskLaunchResult runSetSerialNumberOnActiveConnection(String serialNumber,
			Context applicationContext, UScanDevice activeDevice, VCIConnection activeConnection) {
		ConnectionTaskLaunchResult result = null;
		ConnectionActivityState connActivityState = connectionManager.getConnectionActivityState();

		if (connActivityState.getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {

			connectionManager.getPowerManager().activateWakeLock();
			result = new ConnectionTaskLaunchResult(true, null);
			// The new serial number is stored as entered before the write is sent. Afterwards it
			// is replaced either by the check-digit form or by "-1".
			activeDevice.serialNum = serialNumber;
			// Save serial number to database
			connectionManager.getDeviceManager().getDeviceStore().updateDevice(activeDevice);

			DirectVCITask.Parameters params = new DirectVCITask.Parameters();
			params.connection = activeConnection;
			params.device = activeDevice;
			params.responseHandler = this;
			activeWriteTask = new SetSerialNumberTask();
			UScanParallelAsyncTaskExecutor.executeTask(activeWriteTask, params);
		} else {
			result = new ConnectionTaskLaunchResult(false, connActivityState);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belralix.uscan.control.manager.connection.ConnectionHandler#handleMessage(android
	 * .os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		Integer result = msg.what;

		processSetSerialNumberTaskResult(result);

	}

	/**
	 * Process set serial number task result.
	 * 
	 * @param result
	 *            the result
	 */
	private void processSetSerialNumberTaskResult(Integer result) {

		connectionManager.getPowerManager().cancelConnectionActivityNotification();
		activeWriteTask = null;

		UScanDevice activeDevice = connectionManager.getActiveDevice();
		if (result == 0) {
			// Update serial number in database to add check digits
			int serialNumber = Integer.parseInt(activeDevice.serialNum);
			serialNumber = BitMaskingUtils.getSerialNumberWithCheckDigits(serialNumber);
			activeDevice.serialNum = BitMaskingUtils.getFormattedSerialNumber(serialNumber);

		} else {
			// Update serial number in the database to failed check digits
			activeDevice.serialNum = "-1";
		}

		// The device is saved in every outcome. After a failure or the cancel code 2 the stored
		// serial is "-1".
		connectionManager.getDeviceManager().getDeviceStore().updateDevice(activeDevice);

		// Grab delegates
		Set<ConnectionManagerDelegate> managerDelegates = connectionManager.getAllDelegates();

		// Code 2 goes only to cancelOperationComplete. Any other code goes to
		// setSerialNumberComplete, which is true only for 0.
		if (result == 2) {
			for (ConnectionManagerDelegate delegate : managerDelegates)
				delegate.cancelOperationComplete();
		} else {
			// Notify set serial number complete
			boolean wasTaskSuccessful = (result == 0);
			for (ConnectionManagerDelegate delegate : managerDelegates)
				delegate.setSerialNumberComplete(wasTaskSuccessful);
		}
	}
}
