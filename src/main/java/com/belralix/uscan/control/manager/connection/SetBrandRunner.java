package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.os.Message;

import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.DirectVCITask;
import com.belralix.vcicomm.SetBrandTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Set;

/**
 * The Class SetBrandRunner, is used to set brand of scan tool.
 */
public class SetBrandRunner extends WriteVciTaskRunner {
    /**
     * Instantiates a new set brand runner.
     *
     * @param connectionManager
     *            the connection manager
     */
    public SetBrandRunner(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Run set brand on active connection.
     *
     * @param brand
     *            the brand
     * @param applicationContext
     *            the application context
     * @param activeDevice
     *            the active device
     * @param activeConnection
     *            the active connection
     * @return the connection task launch result
     */
    public ConnectionTaskLaunchResult runSetBrandOnActiveConnection(int brand, Context applicationContext, UScanDevice activeDevice, VCIConnection activeConnection) {
        ConnectionTaskLaunchResult result = null;
        ConnectionActivityState connActivityState = connectionManager.getConnectionActivityState();

        // Only connection state 5 starts the write. In any other state nothing is changed and the
        // current state goes back to the caller.
        if (connActivityState.getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {

            connectionManager.getPowerManager().activateWakeLock();
            result = new ConnectionTaskLaunchResult(true, null);
            // The requested brand is saved to the device store before the write is sent, so the
            // store holds it while the task runs.
            activeDevice.brand = brand;
            // Save brand to database
            connectionManager.getDeviceManager().getDeviceStore().updateDevice(activeDevice);
            DirectVCITask.Parameters params = new DirectVCITask.Parameters();
            params.connection = activeConnection;
            params.device = activeDevice;
            // The task reports back through handleMessage, with its result code in msg.what.
            params.responseHandler = this;
            activeWriteTask = new SetBrandTask();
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

        processSetBrandTaskResult(result);
    }

    /**
     * Process set brand task result.
     *
     * @param result
     *            the result
     */
    private void processSetBrandTaskResult(Integer result) {

        connectionManager.getPowerManager().cancelConnectionActivityNotification();
        activeWriteTask = null;

        // Any non-zero code, including the cancel code 2, resets the stored brand to -1. Only a
        // result of 0 keeps the requested brand.
        if (result != 0) {
            // Reset brand in database to mark the failure
            UScanDevice activeDevice = connectionManager.getActiveDevice();
            activeDevice.brand = -1;
            connectionManager.getDeviceManager().getDeviceStore().updateDevice(activeDevice);
        }

        // Grab delegates
        Set<ConnectionManagerDelegate> managerDelegates = connectionManager.getAllDelegates();

        // Code 2 is reported only as cancelOperationComplete. Every other code goes to
        // setBrandComplete, which is true only for 0.
        if (result == 2) {
            for (ConnectionManagerDelegate delegate : managerDelegates)
                delegate.cancelOperationComplete();
        } else {
            // Nofify set brand complete
            boolean wasTaskSuccessful = (result == 0);
            for (ConnectionManagerDelegate delegate : managerDelegates)
                delegate.setBrandComplete(wasTaskSuccessful);
        }
    }
}
