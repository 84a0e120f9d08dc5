package com.belralix.uscan.control.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.FirmwareManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.mileage.ServiceAlarmScheduler;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that displays an image while the application verifies satisfactory operating conditions to advance the user
 *
 */
public class SplashActivity extends UScanActivityBase {

    /**
     * Timer and TimerTask that advance the splash activity if vehicle identification takes too long
     */
	private Timer timeoutTimer;
    private VehicleIdentificationTimeoutTask vehicleTimeout;
    private static final long VEHICLE_ID_TIMEOUT_INTERVAL_MILLIS = 10000; // 10 seconds

	/**
	 * Extra information passed to the Vehicle Profile Activity when the version history dialog is going to be presented.
	 */
	public static final String WHATS_NEW_KEY="WHATS_NEW_KEY";

    /**
     *  Reference to the root view of the Splash Activity, set to invisible when the activity is created
     */
	private View rootView;

    /**
     * true when the Splash activity has captured all of the information it needs and launched the next activity
     */
	private boolean hasSplashCompleted;

	/**
	 * Set to true if the a new version of the application has been detected
	 */
	private boolean newVersion;

    /**
     * Reference to the SharedPreferencesStore that is used by the Splash Activity and all derived classes - set after the database is created
     */
	private SharedPreferencesStore preferencesStore;

    // Manager and Manager Delegate references utilized by the Splash activity
    private DomainDataManager dataManager;
    private SplashDomainDataManagerDelegate dataManagerDelegate;
    private VehicleIdentificationManager vehicleIdentificationManager;
    private SplashVehicleIdentificationEventHandler identificationHandler;
    private SplashConnectionManagerEventHandler connectionHandler;
    private CreateDatabaseTask activeDatabaseTask;

    /**
     * Start the PlotActivity
     * @param v
     */
    public void onDebugPlotClick(View v) {
        launchNextActivity(PlotActivity.class);
        // Finishing removes the splash from the back stack so Back does not return to it.
        finish();
    }

    /**
     * Enables the FirmwareManager if it is not already enabled
     * @param v
     */
    public void onDebugFirmwareManagerClick(View v){
        FirmwareManager fwm = FirmwareManager.getManager(this);
        if(!fwm.getIsEnabled()){
            fwm.enable("1.2.1");
        }
    }

    /**
     * Displays the power saving dialog frag
     * @param v
     */
    public void onDebugPowerManagementClick(View v){
        // 120000L is two minutes in milliseconds.
        showPowerManagementDialogFragment(120000L,10.5f);
    }

    /**
     * Launches the Vehicle Profile Activity, used for debugging
     * @param v
     */
    public void onDebugVehicleProfileClick(View v){
        launchNextActivity(VehicleProfileActivity.class);
        finish();
    }

    /**
     * Launches the Landing Page Activity, used for debugging
     * @param v
     */
    public void onDebugLandingPageClick(View v){
        launchNextActivity(LandingPageActivity.class);
        finish();
    }

    /**
     * Launches the Vehicle Wizard Activity, used for debugging
     * @param v
     */
    public void onDebugAddVehicleClick(View v){
        Intent intent = new Intent(this, VehicleWizardActivity.class);
        intent.putExtra("ADD_VEHICLE_MODE", 1);
        intent.putExtra("VIN", "1FALP52U9TA303269");
        startActivity(intent);
    }

    /**
     * creates test vehicle data that can be used for debugging
     * @param v
     */
    public void onDebugAddVehiclesClick(View v){
        VehicleStore vehicleStore = VehicleStore.getVehicleStore(this);
        // Every stored vehicle is removed before the test set is written, so repeated taps do not
        // pile up vehicles.
        vehicleStore.deleteAllVehicles();
        Vehicle v1 = null;
        Resources res = getResources();
        for(int i = 1; i < 8; i++){
            // The loop runs for i = 1 to 7; for i = 3 this gives model "MOD3", VIN "VIN3", "i300"
            // and 30000.
            Vehicle v2 = new Vehicle(i, "", "2009", "ACURA", "MOD"+i, "VIN" + i, "i"+ 100 * i, i * 10000);
            v2.setNickName(UScanConvert.leoModelToDefaultName(res, v2.getModel(), v2.getEngine()));
            VehicleAttribute va1 = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, v2, 1, SelectionStep.Method, "Method?", "",
                    "Auto");
            VehicleAttribute va2 = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, v2, 2, SelectionStep.Year, "Year?", "",
                    v2.getYear());
            VehicleAttribute va3 = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, v2, 3, SelectionStep.Make, "Make?", "",
                    v2.getMake());
            VehicleAttribute va4 = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, v2, 4, SelectionStep.Model, "Model?", "",
                    v2.getModel());
            VehicleAttribute va5 = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, v2, 5, SelectionStep.Engine, "Engine?", "",
                    v2.getEngine());

            v2.addAttribute(va1);
            v2.addAttribute(va2);
            v2.addAttribute(va3);
            v2.addAttribute(va4);
            v2.addAttribute(va5);

            // Steps 6 to 9 add four Additional attributes after the five fixed steps, giving nine
            // attributes per vehicle.
            for(int j =6; j < 10; j++ ){
            	 VehicleAttribute vax = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, v2, j, SelectionStep.Additional, "Additional?", "",
                         "Additional " + j);
            	 
            	 v2.addAttribute(vax);
            }

            vehicleStore.createVehicle(v2);
            // Keeps the first vehicle created, so the last vehicle id points at i = 1; the loop
            // always runs, so v1 is never null at the end.
            v1 = (v1 == null) ? v2 : v1;
        }
        preferencesStore.setLastVehicleId(v1.getId());
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hasSplashCompleted = false;

        // Make certain that the ImageLoader has been created on the first launch
        UScanImageLoader.initializeCache(this);

        // Trigger the static builder of the sharing manager.
        SharingManager.getManager(this);
			
		// Set the user interface for the Splash Activity.
		setContentView(R.layout.activity_splash);
		rootView = findViewById(android.R.id.content);
		
		// Hide the root view of the splash screen.
		rootView.setVisibility(View.GONE);

        // Obtain the default bluetooth adapter at the start of the application.
        // This does not start a connection attempt.
        BluetoothAdapter.getDefaultAdapter();

        dataManagerDelegate = new SplashDomainDataManagerDelegate();
        connectionHandler = new SplashConnectionManagerEventHandler();
        identificationHandler = new SplashVehicleIdentificationEventHandler();

        // One Timer per activity instance; each timeout task scheduled on it is cancelled through
        // vehicleTimeout.
        timeoutTimer = new Timer();
	}

    @Override
    protected void onDestroy() {
        timeoutTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(hasSplashCompleted) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to a splash that has already launched its successor just closes it instead of
        // running the startup chain again.
        if(hasSplashCompleted) {
            finish();
        }

        // Skips the dialog and database task when finish was just called above.
        if(!isFinishing()) {
            // If the UI is not currently hidden by a progress dialog open the progress dialog because this tasks might take a while to complete
            if(!isProgressDialogOpen) {
                openProgressDialog();
            }

            // If the activeDatabaseTask is not set start the task
            if(activeDatabaseTask == null) {
                activeDatabaseTask = new CreateDatabaseTask();
                activeDatabaseTask.execute(this);
            }
        }
    }

    @Override
    protected void onPause() {
        // Delegates are detached so no manager callback reaches a paused splash screen.
        if(isProgressDialogOpen) {
            closeProgressDialog();
        }
        if(dataManager != null) {
            dataManager.unRegisterDelegate(dataManagerDelegate);
        }
        if(connectionManager != null) {
            connectionManager.removeDelegate(connectionHandler);
        }
        if(vehicleIdentificationManager != null) {
            vehicleIdentificationManager.removeDelegate(identificationHandler);
        }
        // This also clears activeDatabaseTask, so the whole startup chain runs again on the next
        // onResume.
        cancelAsyncTasks();
        super.onPause();
    }

    /**
     * Called when the CreateDatabaseTask is completed
     */
    private void onCreateDatabaseComplete() {
        // Cleared before the rest of the chain so cancelAsyncTasks has nothing left to cancel.
        activeDatabaseTask = null;
        // Trigger the static builder of the product manager class.
        ProductManager.getManager(this);

        // Detects if the application update status has changed and sets classmember variables accordingly.
        updateForApplicationVersion();

        dataManager = DomainDataManager.getDomainDataManager(this);
        dataManager.registerDelegate(dataManagerDelegate);

        // The key must match the one returned by SplashDomainDataManagerDelegate.getDataDomainKey,
        // or the delegate never receives the update.
        dataManager.refreshData("VehicleProfileDataDomain", false);
    }

    /**
     * Evaluates information about the currently installed application version against information about the application version the previous time that the
     * application was launched and sets the newVersion class variable based on the detected state.
     */
    private void updateForApplicationVersion(){

		int lastVersionCode = preferencesStore.getLastApplicationVersion();
		int currentVersionCode = preferencesStore.getCurrentApplicationVersion();
		
		// New version detection is disabled; newVersion is always false.
		newVersion = false;

		// If this is a new version perform any actions that must take place before the app is presented to the user.
		if (newVersion) {			
			// Update the last version code to be the value of the current version.
			preferencesStore.setLastApplicationVersion(currentVersionCode);
			preferencesStore.setIsFirmwareStoreUpgradeRequired(true);
			
			// Reset the hasBeenRead flag on all of the stored vehicles to ensure that modules' data is read from the vehicle once they are launched
			VehicleStore vehicleStore = VehicleStore.getVehicleStore(this);
			for(Vehicle vehicle : vehicleStore.getAllVehicles()){
				vehicle.setModulesHaveBeenRead(false);
				vehicleStore.updateVehicle(vehicle);
			}
		}
        else if(lastVersionCode == 0) {
            preferencesStore.setLastApplicationVersion(currentVersionCode);
        }
	
	}

    /**
     * Called once the vehicle profile data has been populated; attempts to connect to the last device or advances the splash activity.
     */
	private void dataPopulationComplete() {
        // The database has been created and populated with essential data, retrieve the last active device from the shared preferences so that the
        // initial connection status can be established.
        String address = preferencesStore.getLastDeviceAddress();

        // If there is an active device
        if(address != null && address.length() > 0) {
            // Attempt to connect to the device. If the connection attempt was launched, wait for vehicle identification
            // until the timeout expires; otherwise advance the splash activity.
            boolean isConnected = connectionManager.attemptDeviceConnectionAndReportStatus().isTaskLaunched();
            // This flag only says the connection task was launched, not that a device is
            // connected; the result comes later through connectionAttemptComplete or
            // vehicleIdComplete.
            if(isConnected) {
                vehicleTimeout = new VehicleIdentificationTimeoutTask();
                // The task runs on the Timer's own thread, so completeSplashActivity may run off
                // the UI thread if identification does not answer within 10000 ms.
                timeoutTimer.schedule(vehicleTimeout, VEHICLE_ID_TIMEOUT_INTERVAL_MILLIS);
            }
            else {
                completeSplashActivity();
            }
        }
        else {
            completeSplashActivity();
        }
	}

    /**
     * Advances the Splash Activity to the next activity such as the Landing Page, License Agreement Activity or Vehicle Profile Activity.
     */
    private synchronized void completeSplashActivity() {
        if(hasSplashCompleted) {
            return;
        }
        // Mark the splash activity as being completed so that an additional activity will not be launched if the user returns.
        hasSplashCompleted = true;

        launchNextActivity();
    }

    /**
     * Launches the next activity and passes information as to whether or not the what's new (version history) dialog should be presented.  Launches the
     * License Agreement Activity if the EULA has not been accepted.  Otherwise launches the Vehicle Profile Activity if the last vehicle id in the shared
     * preferences store is valid, or the Landing Page Activity if it is not.
     */
    private void launchNextActivity(){
        // The EULA check comes first, so no other screen is reachable until it has been accepted.
        if(preferencesStore.getEulaAccepted()) {
            // Determine where to route the user, get the last vehicle id, if there is a last vehicle id launch the vehicle profile screen.
            int vehicleId = preferencesStore.getLastVehicleId();

            // If there is vehicle with this id prepare to launch the vehicle profile activity.
            if(preferencesStore.isVehicleIdValid(vehicleId)){
                launchNextActivity(VehicleProfileActivity.class);
            }
            else{
                // If there is no valid vehicle id, launch to the landing page
                launchNextActivity(LandingPageActivity.class);
            }
        }
        else {
            launchNextActivity(LicenseAgreementActivity.class);
        }
    }

    /**
     * Launches the next activity and passes information as to whether or not the what's new (version history) dialog should be presented.
     */
    private void launchNextActivity(Class<?> c){
        Intent intent = new Intent(this, c);

        // The extra is added only when newVersion is true, which updateForApplicationVersion never
        // sets, so the what's new text is not passed on.
        if(newVersion)
            intent.putExtra(SplashActivity.WHATS_NEW_KEY, getResources().getString(R.string.SID_MSG_UPGRADE_ALERT));

        startActivity(intent);
    }

	/**
	 * Cancels any lingering async tasks.
	 */
	private void cancelAsyncTasks(){
		if(activeDatabaseTask != null){
			// Passing false lets doInBackground run to its end; only the completion callback is
			// skipped. Clearing the reference lets onResume start a new task.
			activeDatabaseTask.cancel(false);
			activeDatabaseTask = null;
		}
        if(vehicleTimeout != null) {
            vehicleTimeout.cancel();
            vehicleTimeout = null;
        }
	}

	/**
	 * Performs the initial database creation and manager initialization in a background thread.
	 *
	 */
	private class CreateDatabaseTask extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... params) {
			// Create the database with a singleton call.  The database will be created here in a background thread if it is not already initialized.
			Context context = params[0];
			
			UScanOrmLiteDatabaseHelper.getHelper(context);

			// These store classes used by the Splash Activity and derived activities to write derived information and obtain information about the android system
			preferencesStore = SharedPreferencesStore.getStore(SplashActivity.this);
			
			vehicleIdentificationManager = VehicleIdentificationManager.getManager(SplashActivity.this);
            ActivityLogManager.getManager(SplashActivity.this);

            FirmwareManager.getManager(SplashActivity.this);

            // Schedule Service Alarms
            ServiceAlarmScheduler.scheduleServiceAlarms(context);

            // These web service calls run here on the background thread rather than on the UI
            // thread.
            ServiceLogManager.getManager(SplashActivity.this).blastInitializationWebServiceCalls();

            return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// A task cancelled in onPause must not continue the chain, because the next onResume
			// starts a fresh task that does the same work.
			if(!isCancelled()) {
				// The delegates are added on the UI thread once the managers exist; onPause
				// removes them, and the next onResume runs a new task that adds them again.
				connectionManager.addDelegate(connectionHandler);
				vehicleIdentificationManager.addDelegate(identificationHandler);
				onCreateDatabaseComplete();
			}
		}
	}

    private class SplashDomainDataManagerDelegate implements DomainDataManagerDelegate {
        @Override
        public String getDataDomainKey() {
            return "VehicleProfileDataDomain";
        }

        @Override
        public void update(KeyedDataDomain<?> dataChanged) {
            // Unregistering on the first update makes dataPopulationComplete run only once for
            // each registration made in onCreateDatabaseComplete.
            dataManager.unRegisterDelegate(dataManagerDelegate);
            dataPopulationComplete();
        }
    }

    private class SplashConnectionManagerEventHandler extends SimpleConnectionManagerDelegate {
        @Override
        public boolean requiresActivePing() {
            return true;
        }

        @Override
        public void connectionAttemptComplete(Integer value, VCIConnection connection, UScanDevice client) {
            // State code 5 means a connection attempt is still in progress
            if(connectionManager.getConnectionActivityState().getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
                completeSplashActivity();
            }
        }
    }

    private class VehicleIdentificationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            completeSplashActivity();
        }
    };

    private class SplashVehicleIdentificationEventHandler implements VehicleIdentificationManagerDelegate {
        @Override
        public void vehicleIdInitiated() {

        }

        @Override
        public void vehicleIdComplete(Vehicle vehicleData, List<Vehicle> candidates) {
            // Cancelling the pending timeout keeps it from launching the next activity a second
            // time after identification has already advanced the splash.
            if(vehicleTimeout != null) {
                vehicleTimeout.cancel();
                vehicleTimeout = null;
            }

            // Update the last active vehicle to be set in the preference store.
            if (vehicleData != null) {
                // A null result leaves the stored last vehicle id unchanged, so routing then uses
                // the previous vehicle.
                preferencesStore.setLastVehicleId(vehicleData.getId());
            }
            completeSplashActivity();
        }

        @Override
        public void vehicleDisconnected(boolean disconnectionLegitimate) {

        }
    }
}
