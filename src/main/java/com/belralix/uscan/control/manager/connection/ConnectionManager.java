package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide singleton owning the active dongle (UScanDevice) and its VCIConnection. Every task
 * on the dongle goes through one of its runners; it reports the connection state, fans the
 * runners' results out to the delegates and keeps the ping thread, notification and wake lock.
 */
public class ConnectionManager {

	/** Set by runValidatePidsOnActiveConnectionget(); ValidatePidsTaskRunner reads and resets it. */
	public static boolean FLAG_CUSTOM = false;

	/** EngineeringSettingsActivity's list: position 0 enables any brand, 1 reverts. */
	public static List<String> toggleUseAnyBrand = Arrays.asList("Use with any VCI brand", "Use with this app's VCI brand only");

	private static boolean useAnyBrand;
	private static ConnectionManager singletonManager = null;

	private Context applicationContext;
	private ConnectionPowerManager powerManager;
	private Set<ConnectionManagerDelegate> delegates = new CopyOnWriteArraySet<ConnectionManagerDelegate>();

	private volatile UScanDevice activeDevice;
	private volatile VCIConnection activeConnection;
	private int activeConnectionResultCode;
	private volatile boolean connectionStateChangingInternal;
	private boolean connectionClosurePendingTaskCompletion;

	private VciConnectionHandler vciConnectionHandler;
	private DeviceConnectionRunner deviceConnectionRunner;
	private LoadProgramRunner loadProgramRunner;
	private SetBrandRunner setBrandRunner;
	private SetSerialNumberRunner setSerialNumberRunner;
	private VehicleIdTaskRunner vehicleIdRunner;
	private AutoIdTaskRunner autoIdRunner;
	private SetPermanentVehicleIdTaskRunner setPermanentVehicleIdRunner;
	private DiscoverModulesTaskRunner discoverModulesRunner;
	private DiscoverGlobalAddressesTaskRunner discoverGlobalAddressesRunner;
	private ValidatePidsTaskRunner validatePidsRunner;
	private GetLiveDataTaskRunner getLiveDataRunner;
	private ReadCodesTaskRunner readCodesRunner;
	private EraseCodesTaskRunner eraseCodesRunner;
	private QuickCheckTaskRunner quickCheckRunner;
	private CalibrateVSARunner calibrateVSARunner;
	private List<ConnectionHandler> runners;

	public static synchronized ConnectionManager getManager(Context context) {
		if (singletonManager == null)
			singletonManager = new ConnectionManager(context.getApplicationContext());
		return singletonManager;
	}

	/** Sets whether a dongle of any brand counts as the app's brand (EngineeringSettingsActivity). */
	public static void isSimulatedDevice(boolean anyBrand) {
		useAnyBrand = anyBrand;
	}

	private ConnectionManager(Context context) {
		this.applicationContext = context;
		this.powerManager = new ConnectionPowerManager(context);
		// The engineering setting is kept in these preferences across runs.
		useAnyBrand = context.getSharedPreferences("simulatedBrands", 0).getBoolean("isSimulatedDevice", false);

		this.vciConnectionHandler = new VciConnectionHandler(this);
		this.deviceConnectionRunner = new DeviceConnectionRunner(this, this.vciConnectionHandler);
		this.loadProgramRunner = new LoadProgramRunner(this);
		this.setBrandRunner = new SetBrandRunner(this);
		this.setSerialNumberRunner = new SetSerialNumberRunner(this);
		this.vehicleIdRunner = new VehicleIdTaskRunner(this, true);
		this.autoIdRunner = new AutoIdTaskRunner(this, true);
		this.setPermanentVehicleIdRunner = new SetPermanentVehicleIdTaskRunner(this, true);
		this.discoverModulesRunner = new DiscoverModulesTaskRunner(this, true);
		// The data stream runners leave the notification to DataStreamManager.
		this.discoverGlobalAddressesRunner = new DiscoverGlobalAddressesTaskRunner(this, false);
		this.validatePidsRunner = new ValidatePidsTaskRunner(this, false);
		this.getLiveDataRunner = new GetLiveDataTaskRunner(this, false);
		this.readCodesRunner = new ReadCodesTaskRunner(this, true);
		this.eraseCodesRunner = new EraseCodesTaskRunner(this, true);
		this.quickCheckRunner = new QuickCheckTaskRunner(this, true);
		this.calibrateVSARunner = new CalibrateVSARunner(this, true);
		this.runners = Arrays.<ConnectionHandler>asList(this.deviceConnectionRunner, this.loadProgramRunner, this.setBrandRunner,
				this.setSerialNumberRunner, this.vehicleIdRunner, this.autoIdRunner, this.setPermanentVehicleIdRunner,
				this.discoverModulesRunner, this.discoverGlobalAddressesRunner, this.validatePidsRunner, this.getLiveDataRunner,
				this.readCodesRunner, this.eraseCodesRunner, this.quickCheckRunner, this.calibrateVSARunner);
	}

	public Context getApplicationContext() {
		return this.applicationContext;
	}

	public DeviceManager getDeviceManager() {
		return DeviceManager.getManager(this.applicationContext);
	}

	public SharedPreferencesStore getPreferencesStore() {
		return SharedPreferencesStore.getStore(this.applicationContext);
	}

	public ConnectionPowerManager getPowerManager() {
		return this.powerManager;
	}

	/** A delegate that needs pings starts the ping thread of an open connection. */
	public void addDelegate(ConnectionManagerDelegate delegate) {
		this.delegates.add(delegate);
		if (delegate.requiresActivePing())
			this.startPingThreadIfNeeded(false);
	}

	/** Shortly after, the ping thread stops if no delegate left needs it. */
	public void removeDelegate(ConnectionManagerDelegate delegate) {
		if (this.delegates.remove(delegate))
			UScanParallelAsyncTaskExecutor.executeTask(new KillPingThreadTask(), this);
	}

	/** Safe to iterate while delegates add or remove themselves. */
	public Set<ConnectionManagerDelegate> getAllDelegates() {
		return this.delegates;
	}

	/**
	 * 6 (unavailable) with the task's code, title and cancel ability while a runner is active;
	 * otherwise 0 without a connection, or the state of the last connection result: 4 invalid
	 * boot loader gives 2, 6 required update gives 3, 9 wrong brand gives 7, any other gives 5.
	 */
	public ConnectionActivityState getConnectionActivityState() {
		for (ConnectionHandler runner : this.runners)
			if (runner.isActive())
				return new ConnectionActivityState(ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE, runner.getActiveTaskCode(), runner.getActiveTaskResourceId(), runner.canTaskCancel(), null);

		int state;
		if ((this.activeConnection == null) || (this.activeDevice == null))
			state = 0;
		else if (this.activeConnectionResultCode == 4)
			state = 2;
		else if (this.activeConnectionResultCode == 6)
			state = 3;
		else if (this.activeConnectionResultCode == 9)
			state = 7;
		else
			state = 5;
		return new ConnectionActivityState(state, 0, 0, false, null);
	}

	public UScanDevice getActiveDevice() {
		return this.activeDevice;
	}

	public void setActiveDevice(UScanDevice device) {
		this.activeDevice = device;
	}

	public VCIConnection getActiveConnection() {
		return this.activeConnection;
	}

	public void setActiveConnection(VCIConnection connection) {
		this.activeConnection = connection;
	}

	public void setActiveConnectionResultCode(int code) {
		this.activeConnectionResultCode = code;
	}

	public boolean isConnectionStateChangingInternal() {
		return this.connectionStateChangingInternal;
	}

	public void setConnectionStateChangingInternal(boolean changing) {
		this.connectionStateChangingInternal = changing;
	}

	/** Set when the link drops while a task runs; the task's end then closes the connection. */
	public void setConnectionClosurePendingTaskCompletion(boolean pending) {
		this.connectionClosurePendingTaskCompletion = pending;
	}

	public void checkForPostTaskCompleteDisconnect() {
		if (this.connectionClosurePendingTaskCompletion && (this.getConnectionActivityState().getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)) {
			this.connectionClosurePendingTaskCompletion = false;
			this.closeDeviceConnection(false);
		}
	}

	/**
	 * Drops the active device and connection and closes the link; delegates hear connectionClosed
	 * if a connection was open. With cancelTasks the running tasks are cancelled first.
	 */
	public void closeDeviceConnection(boolean cancelTasks) {
		if (cancelTasks)
			this.cancelRunningTasks();
		VCIConnection connection = this.activeConnection;
		this.activeConnection = null;
		this.activeDevice = null;
		this.getPreferencesStore().setDongleConnected(false);
		if (connection != null) {
			connection.removeConnectionListener(this.vciConnectionHandler);
			connection.disconnect();
			for (ConnectionManagerDelegate delegate : this.delegates)
				delegate.connectionClosed();
		}
	}

	/** With force the thread starts even if no delegate needs pings. */
	public void startPingThreadIfNeeded(boolean force) {
		VCIConnection connection = this.activeConnection;
		if ((connection == null) || !connection.isConnected() || connection.isPingThreadRunning())
			return;
		boolean needed = force;
		for (ConnectionManagerDelegate delegate : this.delegates)
			needed |= delegate.requiresActivePing();
		if (needed)
			connection.startPingThread();
	}

	/** Asks every active cancelable task to stop; true if one was asked. */
	public boolean cancelRunningTasks() {
		boolean canceled = false;
		for (ConnectionHandler runner : this.runners) {
			try {
				if (runner.isActive() && runner.canTaskCancel())
					canceled |= runner.cancelTask();
			}
			catch (LeoException e) {
				e.printStackTrace();
			}
		}
		return canceled;
	}

	/** Low power: keep the dongle on (the ping thread sends the disarm). */
	public void activateDisarm() {
		if (this.activeConnection != null)
			this.activeConnection.setPingStateToDisarm();
	}

	/** Low power: let the dongle shut down (the ping thread sends the disconnect). */
	public void activateDisconnect() {
		if (this.activeConnection != null)
			this.activeConnection.setPingStateToDisconnect();
	}

	/** Unbranded (-1) dongles count as the app's brand; they get branded after connecting. */
	public boolean doesActiveDeviceHasSelectedBrand() {
		int brand = this.activeDevice.brand;
		return useAnyBrand || (brand == -1) || (brand == AppConstants.SELECTEDBRAND.getiBrandId());
	}

	/** The firmware version is unknown (a new dongle, or one just flashed). */
	public boolean doesActiveDeviceRequireFirmwareCheck() {
		return this.activeDevice.appMajor == -1;
	}

	/** The dongle reported no boot loader version. */
	public boolean doesActiveDeviceHaveInvalidBootLoader() {
		return this.activeDevice.bootVersion <= 0;
	}

	public boolean doesActiveDeviceHaveRequiredUpdate() {
		return this.activeDevice.belowRequiredFirmwareThreshold && this.doesActiveDeviceHaveOptionalUpdate();
	}

	/** Newer firmware is available than the dongle has, and its update was not deferred. */
	public boolean doesActiveDeviceHaveOptionalUpdate() {
		FirmwareUpdateInfo info = this.getPreferencesStore().getAvailableFirmwareUpdateInfo();
		return (info != null) && !this.getDeviceManager().isDeviceFirmwareUpToDate(this.activeDevice, info);
	}

	public boolean doesActiveDeviceRequireDescription() {
		return (this.activeDevice.description == null) || this.activeDevice.description.isEmpty();
	}

	/**
	 * The user declined the update (a required one when allowSync, an optional one otherwise):
	 * either way the offered version is deferred, so the dongle counts as up to date until a
	 * newer one is offered.
	 */
	public void deferLoadProgramOnActiveDevice(boolean allowSync) {
		FirmwareUpdateInfo info = this.getPreferencesStore().getAvailableFirmwareUpdateInfo();
		if ((info != null) && (this.activeDevice != null)) {
			this.activeDevice.updateDeferred = true;
			this.activeDevice.deferredAppMajor = info.major;
			this.activeDevice.deferredAppMinor = info.minor;
			this.getDeviceManager().getDeviceStore().updateDevice(this.activeDevice);
		}
	}

	public ConnectionTaskLaunchResult attemptDeviceConnectionAndReportStatus() {
		return this.deviceConnectionRunner.attemptDeviceConnectionAndReportStatus();
	}

	public ConnectionTaskLaunchResult loadProgramOntoActiveDevice(FirmwareUpdateInfo.FirmwareFileProvider fileProvider) {
		return this.loadProgramRunner.loadProgramOntoActiveDevice(fileProvider);
	}

	public ConnectionTaskLaunchResult runSetBrandOnActiveConnection(int brand) {
		return this.setBrandRunner.runSetBrandOnActiveConnection(brand, this.applicationContext, this.activeDevice, this.activeConnection);
	}

	public ConnectionTaskLaunchResult runSetSerialNumberOnActiveConnection(String serialNumber) {
		return this.setSerialNumberRunner.runSetSerialNumberOnActiveConnection(serialNumber, this.applicationContext, this.activeDevice, this.activeConnection);
	}

	public ConnectionTaskLaunchResult runVehicleIDOnActiveConnection() {
		return this.runTask(this.vehicleIdRunner);
	}

	public ConnectionTaskLaunchResult runAutoIDOnActiveConnection() {
		return this.runTask(this.autoIdRunner);
	}

	public ConnectionTaskLaunchResult runSetPermanentVehicleIDOnActiveConnection(VehicleIDDataBlock dataBlock) {
		this.setPermanentVehicleIdRunner.setDataBlock(dataBlock);
		return this.runTask(this.setPermanentVehicleIdRunner);
	}

	public ConnectionTaskLaunchResult runDiscoverModulesOnActiveConnection() {
		return this.runTask(this.discoverModulesRunner);
	}

	public ConnectionTaskLaunchResult runDiscoverGlobalAddressesOnActiveConnection() {
		return this.runTask(this.discoverGlobalAddressesRunner);
	}

	public ConnectionTaskLaunchResult runValidatePidsOnActiveConnection() {
		return this.runTask(this.validatePidsRunner);
	}

	/** The custom PID list variant: delegates hear validatePidsCompleteCustom. */
	public ConnectionTaskLaunchResult runValidatePidsOnActiveConnectionget() {
		FLAG_CUSTOM = true;
		return this.validatePidsRunner.runTaskOnActiveConnectionGet(this.applicationContext, this.activeDevice, this.activeConnection);
	}

	public ConnectionTaskLaunchResult runGetLiveDataOnActiveConnection(PIDMap pidMap, int firstIndex, int lastIndex) {
		this.getLiveDataRunner.setPidMap(pidMap);
		this.getLiveDataRunner.setMapPollRange(firstIndex, lastIndex);
		return this.runTask(this.getLiveDataRunner);
	}

	public void setActiveLiveDataRangeForPidMap(int firstIndex, int lastIndex) {
		this.getLiveDataRunner.setMapPollRange(firstIndex, lastIndex);
	}

	public ConnectionTaskLaunchResult runReadCodesOnActiveConnection(LeoVehicleModule module) {
		this.readCodesRunner.setLeoModule(module);
		return this.runTask(this.readCodesRunner);
	}

	public ConnectionTaskLaunchResult runEraseCodesOnActiveConnection(LeoVehicleModule module) {
		this.eraseCodesRunner.setLeoModule(module);
		return this.runTask(this.eraseCodesRunner);
	}

	public ConnectionTaskLaunchResult runQuickCheckOnActiveConnection() {
		return this.runTask(this.quickCheckRunner);
	}

	public ConnectionTaskLaunchResult runCalibrateVSAOnActiveConnection() {
		return this.runTask(this.calibrateVSARunner);
	}

	private ConnectionTaskLaunchResult runTask(NativeLeoTaskRunner runner) {
		return runner.runTaskOnActiveConnection(this.applicationContext, this.activeDevice, this.activeConnection);
	}
}
