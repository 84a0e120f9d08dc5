package com.belralix.uscan.control.manager.connection;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.CheckVersion;
import com.belralix.vcicomm.VCIApp;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VCIDeviceUtils;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Date;
import java.util.Set;

/**
 * Connects to the last paired dongle on a background task and reports one status code to every
 * delegate. If the firmware version must be read first, a CheckVersion task follows after a delay.
 */
public class DeviceConnectionRunner extends ConnectionHandler {
	private VciConnectionHandler connectionHandler;
	/**
	 * Stays false while getUScanBluetoothAdapter() returns null, so the lookup is retried on each
	 * attempt. Once it is true it is never checked again.
	 */
	private boolean isBluetoothAdapterInitialized;
	private DeviceConnectionTask activeConnectionTask;
	private CheckVersion activeCheckVersionTask;
	
	public DeviceConnectionRunner(ConnectionManager connectionManager, VciConnectionHandler connectionHandler) {
		super(connectionManager);
		this.connectionHandler = connectionHandler;
		this.isBluetoothAdapterInitialized = false;
	}
	
	@Override
	public boolean canTaskCancel() {
		return false;
	}

	@Override
	public int getActiveTaskCode() {
		return ConnectionActivityState.CONNECTION_TASK_ESTABLISH_CONNECTION;
	}

	@Override
	public int getActiveTaskResourceId() {
		return R.string.SID_MSG_CONNECTION_ATTEMPT;
	}

	/**
	 * At most one task is cancelled, the connection task first. Returns true whenever a task was
	 * active. Both use cancel(false), so running background work is not interrupted.
	 */
	@Override
	public boolean cancelTask() throws LeoException {
		boolean result = false;
		if (this.isActive()) {
			result = true;
			
			if (this.activeConnectionTask != null) {
				this.activeConnectionTask.cancel(false);
				this.activeConnectionTask = null;
			}
			else if (this.activeCheckVersionTask != null) {
				// Clearing the field below also stops a CheckVersionRunnable that is still waiting
				// out its delay from launching the task.
				this.activeCheckVersionTask.cancel(false);
				this.activeCheckVersionTask = null;
			}
			
			this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
		}
		
		return result;
	}

	@Override
	public boolean isActive() {
		return (this.activeConnectionTask != null) || (this.activeCheckVersionTask != null);
	}
	
	/**
	 * CheckVersion is constructed with this handler and reports here. Any message that is not a
	 * CheckVersion.Result is ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof CheckVersion.Result)
			this.processCheckVersionTaskResult((CheckVersion.Result) msg.obj);
	}
	
	/**
	 * With a device already active, the status is reported right away and no task is launched
	 * (false). A state code of 6 also launches nothing and hands that state back. Otherwise the
	 * notification is shown and the connection task starts (true).
	 */
	public ConnectionTaskLaunchResult attemptDeviceConnectionAndReportStatus() {
		ConnectionTaskLaunchResult result;
		
		if (!this.isBluetoothAdapterInitialized)
			this.isBluetoothAdapterInitialized = (VCIDeviceUtils.getUScanBluetoothAdapter() != null);
		
		if (this.connectionManager.getActiveDevice() != null) {
			this.processCurrentStatusResult(this.reportStatusOfActiveDevice(), false);
			result = new ConnectionTaskLaunchResult(false, null);
		}
		else {
			ConnectionActivityState connectionActivityState = this.connectionManager.getConnectionActivityState();
			if (connectionActivityState.getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
				this.connectionManager.getPowerManager().launchConnectionActivityNotification(R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING, R.string.SID_MSG_NOTIFICATION_CONNECTING, true);
				result = new ConnectionTaskLaunchResult(true, null);
				
				this.activeConnectionTask = new DeviceConnectionTask();
				UScanParallelAsyncTaskExecutor.executeTask(this.activeConnectionTask, (Void[]) null);
			}
			else
				result = new ConnectionTaskLaunchResult(false, connectionActivityState);
		}
			
		return result;
	}
	
	/**
	 * The checks run in a fixed order and the first match wins. A wrong brand outranks every
	 * firmware check: it gives 8 when the selected brand is ALLSTATE, and 9 otherwise.
	 */
	private Integer reportStatusOfActiveDevice() {
		Integer status;

		boolean wrongBrandedDevice = !this.connectionManager.doesActiveDeviceHasSelectedBrand();
		if (wrongBrandedDevice){
			if(AppConstants.SELECTEDBRAND==Brand.ALLSTATE){
				status = 8;
			}
			else{
				status = 9;
				Log.e("connlog", "reportStatusOfActiveDevice WRONG DONGLE!!");
			}
		}
		// -1 means the firmware version still has to be read from the device.
		else if (this.connectionManager.doesActiveDeviceRequireFirmwareCheck())
			status = -1;
		else if (this.connectionManager.doesActiveDeviceHaveInvalidBootLoader())
			status = 4;
		else if (this.connectionManager.doesActiveDeviceHaveRequiredUpdate())
			status = 6;
		else if (this.connectionManager.doesActiveDeviceHaveOptionalUpdate())
			status = 5;
		else if (this.connectionManager.doesActiveDeviceRequireDescription())
			status = 7;
		else status = 8;
			
		return status;
	}
	
	/**
	 * taskComplete is true only after a background task, since that is when the notification is
	 * up. The code is stored and sent to delegates after -1 is mapped to 3. Ping start happens
	 * before delegates are told, and the disconnect check comes last.
	 */
	private void processCurrentStatusResult(Integer statusCode, boolean taskComplete) {
		if (taskComplete)
			this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
		
		// An unresolved firmware check is reported as a failed connection.
		if (statusCode == -1)
			statusCode = 3;
		
		this.connectionManager.setActiveConnectionResultCode(statusCode);

		this.connectionManager.startPingThreadIfNeeded(false);
		
		// Get our connection and device, but be aware that either could be
		// null at this point.
		VCIConnection connection = this.connectionManager.getActiveConnection();
		UScanDevice device = this.connectionManager.getActiveDevice();
		
		for (ConnectionManagerDelegate delegate : this.connectionManager.getAllDelegates())
			delegate.connectionAttemptComplete(statusCode, connection, device);
			
		this.connectionManager.checkForPostTaskCompleteDisconnect();
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. On -1, activeCheckVersionTask is set before the
	 * delay, so isActive() stays true and the notification stays up through the 3500 ms wait.
	 */
	private void processDeviceConnectionTaskResult(Integer statusCode) {
		boolean wasCanceled = this.activeConnectionTask.isCancelled();
		this.activeConnectionTask = null;
		
		if (wasCanceled)
			this.connectionManager.closeDeviceConnection(false);
		// The firmware version has to be read first; the check is launched after a delay.
		else if (statusCode == -1) {
			this.activeCheckVersionTask = new CheckVersion(this.connectionManager.getApplicationContext(), this);
			this.postDelayed(new CheckVersionRunnable(), 3500);
		}
		else {	
			// NOTE: We pass true since the active device connection task ran in its own thread.
			this.processCurrentStatusResult(statusCode, true);
		}
	}
	
	/**
	 * A null or failed result closes the connection and reports 3. On success the version data is
	 * copied into the active device and saved before the status is worked out again, so the checks
	 * see the new values.
	 */
	private void processCheckVersionTaskResult(CheckVersion.Result result) {
		boolean wasCanceled = this.activeCheckVersionTask.isCancelled();
		this.activeCheckVersionTask = null;
		
		if (!wasCanceled) {
			if ((result == null) ||  result.isFailure()) {
				// The version could not be read; drop the connection so the user can try again.
				this.connectionManager.closeDeviceConnection(false);
				this.processCurrentStatusResult(3, true);
			}
			else {
				// Inject our values.
				UScanDevice device = this.connectionManager.getActiveDevice();
				device.appMajor = result.majorVersion;
				device.appMinor = result.minorVersion;
				device.boardID = result.boardId;
				device.bootVersion = result.bootVersion;
				device.brand = result.brand;
				device.burnDate = result.burnDate;
				device.burnLocation = result.burnLocation;
				device.productID = result.productId;
				device.serialNum = result.serialNumber;
				// Firmware older than the app protocol (VCIApp 2.x, as LoadProgram counts it) must be updated.
				device.belowRequiredFirmwareThreshold = result.majorVersion < VCIApp.majorVersion;
				device.modified = new Date();
				
				this.connectionManager.getDeviceManager().getDeviceStore().updateDevice(device);
				
				// Now position forward in the task flow.
				this.processCurrentStatusResult(this.reportStatusOfActiveDevice(), true);
			}
		}
	}

	/**
	 * Background status codes: 0 Bluetooth off, 1 no paired dongle, 2 no usable last address, 3
	 * connect failed. An active or newly connected device reports through
	 * reportStatusOfActiveDevice().
	 */
	private class DeviceConnectionTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Integer statusResult;
			
			// First, we check to see if we have an active device.  If we do not, then we
			// need to perform a series of operations to determine whether or not we can
			// make a connection. We do these operations in this order:
			//
			// (1) determine whether or not the user has bluetooth enabled on their phone
			// (2) determine that the user has at least one paired uscan dongle
			// (3) determine whether or not we have a last successful connection stored
			// (4) determine whether or not the last successful connection is still paired
			// (5) make a connection to the device ... if this fails, erase the last connection;
			//	   otherwise, examine the device to determine the current status
			//     of that connection.
			//
			if (DeviceConnectionRunner.this.connectionManager.getActiveDevice() != null) {
				statusResult = DeviceConnectionRunner.this.reportStatusOfActiveDevice();
			}
			else if (!VCIDeviceUtils.isBTEnabled())
				// Bluetooth is disabled, so there is no connection in this state.
				statusResult = 0;
			else {
				DeviceManager deviceManager = DeviceConnectionRunner.this.connectionManager.getDeviceManager();
				// getAllPairedUScanDevices() does a raw pull from the bluetooth
				// adaptor of the devices matching the dongle prefix.
				Set<BluetoothDevice> pairedUScanDevices = VCIDeviceUtils.getAllPairedUScanDevices(deviceManager.getDongleDeviceAddressPrefix());
				
				if (pairedUScanDevices.size() <= 0)
					// No point in continuing. We have no dongles paired with this phone
					// so no usable device in our store.
					statusResult = 1;
				else {
					// Store records for newly paired dongles are created before the last address
					// is looked up.
					deviceManager.updateUScanDeviceSetFromBluetoothDeviceSet(pairedUScanDevices);
					
					SharedPreferencesStore preferencesStore = DeviceConnectionRunner.this.connectionManager.getPreferencesStore();
					String lastUScanStringAddress = preferencesStore.getLastDeviceAddress(); 
					if (lastUScanStringAddress == null) {
						// We have no previous successful connection.
						statusResult = 2;
					}
					else {
						UScanDevice uscanDevice = deviceManager.getDeviceStore().getDeviceByAddress(lastUScanStringAddress);
						if (uscanDevice == null) {
							// The last connected device is not in our store, so forget it.
							preferencesStore.setLastDeviceAddress(null);
							statusResult = 2;
						}
						else {
							// Since our device exists, we need to be sure that it's
							// still paired.
							BluetoothDevice lastBTDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(uscanDevice);
							
							if (lastBTDevice == null) {
								// The device is no longer paired, so we clear our last known
								// successful connection; the user has to pair the dongle again.
								preferencesStore.setLastDeviceAddress(null);
								statusResult = 2;
							}
							else {
								// At this point, we need to make the connection before we can determine
								// what needs to be done for the user.
								// 
								// NOTE: A connection is not a success until isConnected()
								// 		 of our VCIConnection object returns true.
								DeviceConnectionRunner.this.connectionManager.setConnectionStateChangingInternal(true);
								
								VCIConnection vciConnection;
								vciConnection = new VCIConnection(DeviceConnectionRunner.this.connectionManager.getApplicationContext(), lastBTDevice);
								vciConnection.connect();
								
								// The device and connection become active only once isConnected()
								// is true. The listener is attached before they are published.
								if (vciConnection.isConnected()) {
									vciConnection.addConnectionListener(DeviceConnectionRunner.this.connectionHandler);
									DeviceConnectionRunner.this.connectionManager.setActiveDevice(uscanDevice);
									DeviceConnectionRunner.this.connectionManager.setActiveConnection(vciConnection);
									preferencesStore.setDongleConnected(true);
									
									// Report status of the active (newly active now) device.
									statusResult = DeviceConnectionRunner.this.reportStatusOfActiveDevice();
									// A wrong-branded dongle (9) stays connected, but its address
									// is forgotten so the next attempt does not pick it again.
									if(statusResult==9){
										preferencesStore.setLastDeviceAddress(null);
										Log.e("connlog", this.getClass().getCanonicalName() + " - CONNECTION_STATE_CONNECTED_WRONG_BRANDED_DONGLE in "+DeviceConnectionRunner.class.getName());
									}
								}
								else {
									DeviceConnectionRunner.this.connectionManager.setActiveDevice(null);
									DeviceConnectionRunner.this.connectionManager.setActiveConnection(null);
									
									// The connection failed, so get rid of the previous connection
									// so that the next attempt can be fresh.
									preferencesStore.setLastDeviceAddress(null);
									statusResult = 3;
								}
								
								DeviceConnectionRunner.this.connectionManager.setConnectionStateChangingInternal(false);
							}
						}
					}						
				}
			}
			
			return statusResult;
		}
		
		/**
		 * Runs on the UI thread. A cancelled task skips result processing, so a cancel can never
		 * start a version check.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (!this.isCancelled())
				DeviceConnectionRunner.this.processDeviceConnectionTaskResult(result);
		}
	}
	
	/**
	 * Runs on the handler after the delay. The null check covers a cancel during the wait. The
	 * connection is read at run time, not when the task was posted.
	 */
	private class CheckVersionRunnable implements Runnable {
		@Override
		public void run() {			
			if (DeviceConnectionRunner.this.activeCheckVersionTask != null) {
				UScanParallelAsyncTaskExecutor.executeTask(DeviceConnectionRunner.this.activeCheckVersionTask, 
						new VCIConnection[] { DeviceConnectionRunner.this.connectionManager.getActiveConnection() });
			}
		}
	}
}
