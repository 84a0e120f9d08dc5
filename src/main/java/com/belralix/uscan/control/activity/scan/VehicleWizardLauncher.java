/*
 * Opens the add-vehicle wizard activity for a result; in mode 1 it first obtains the vehicle's VIN
 * from the connected device. launchAddVehicleWizard stores the mode and request code, then
 * branches on the connection state. A busy connection goes through the cancel prompt, and an
 * available one runs auto-ID in mode 1 or opens the wizard directly. Other states open the wizard
 * directly, except in mode 1, where they show a dialog. The VIN comes from the identification
 * manager's cached data block or from an auto-ID run whose completion is posted back through
 * actionHandler.
 */
package com.belralix.uscan.control.activity.scan;

import android.content.Intent;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.VehicleWizardActivity;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.Vehicle;

public class VehicleWizardLauncher extends LauncherBase<VehicleWizardLauncherDelegate> {

    /**
     * These sentinels are set by clearLaunchState, and performLaunchInternal opens nothing while
     * either field holds -1. A caller passing -1 as mode or request code is therefore never
     * launched.
     */
    private static final int INVALID_VEHICLE_MODE = -1;
    private static final int INVALID_RESULT_CODE = -1;
    
    private int launchVehicleMode;
    private int launchResultCode;
    private String launchVin;
    
    /**
     * The delegate is created on the first auto-ID run and then reused; it is registered with the
     * connection manager only while an auto-ID is in progress.
     */
    private VehicleWizardLauncherConnectionManagerDelegate connectionDelegate; 

    public VehicleWizardLauncher(UScanActivityBase activity) {
        super(activity);
    }
    
    public void launchAddVehicleWizard(int addVehicleMode, int requestCode) {
        launchVehicleMode = addVehicleMode;
        launchResultCode = requestCode;
        
        // checkMaxVehicleLimit returns true for any activity, so this check always passes.
        if(VehicleWizardLauncher.checkMaxVehicleLimit(parentActivity)) {
            
            ConnectionActivityState connectionActivityState = connectionManager.getConnectionActivityState();
            int stateCode = connectionActivityState.getConnectionStateCode();
            
            if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
                // A running vehicle identification blocks mode 1 with a wait message; in other
                // modes, or with any other task, the user is offered to cancel it.
                if((addVehicleMode == 1)
                        && (connectionActivityState.getActiveTaskCode() == ConnectionActivityState.CONNECTION_TASK_VEHICLEID)) {
                    parentActivity.showSingleButtonDialog(
                            R.string.SID_MSG_RUNNING_VEHICLE_ID_MUST_WAIT,
                            null,
                            null);
                }
                
                else {
                    promptUserForRunningTask(connectionActivityState);
                }
            }
            
            
            else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
            	if(addVehicleMode == 1){
            		performAutoId(addVehicleMode, requestCode);
            	}
            	else{
            		performLaunchInternal();
            	}
            }
            
            else if(addVehicleMode == 1) { 
                if(stateCode == ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE){
                    parentActivity.showAcceptDeclineDialog(
                            R.string.SID_MSG_VCI_UNAVAILABLE,
                            null,
                            navigationListListener);
                }
                
                else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE){
                    parentActivity.showAcceptDeclineDialog(
                            R.string.SID_MSG_VCI_REQUIRES_UPDATE,
                            null,
                            navigateDeviceListener);
                }
                
                else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER){
                    parentActivity.showSingleButtonDialog(
                            R.string.SID_MSG_INVALID_BOOTLOADER,
                            null,
                            null);
                }
                
                else if(stateCode == ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO) {
                    parentActivity.showSingleButtonDialog(
                            R.string.SID_MSG_LEO_NOT_LOADED,
                            null,
                            null);
                }
            }
            
            else {
                performLaunchInternal();
            }
        }
    }
    
    public static boolean checkMaxVehicleLimit(UScanActivityBase activity) {
    	return true;
    }
    
    @Override
    public void onDestroy() {
    	// The delegate is removed before super.onDestroy, which sets connectionManager to null.
    	connectionManager.removeDelegate(connectionDelegate);
    	
    	super.onDestroy();
    }
    
    @Override
    protected void performLaunch() {
        // As the continuation after a cancel, this replays the whole launch with the stored mode
        // and code, so the connection state is checked again; for example, a stored mode 1 and
        // code 42 re-enter launchAddVehicleWizard(1, 42).
        launchAddVehicleWizard(launchVehicleMode, launchResultCode);
    }
    
    @Override
    protected void clearLaunchState() {
        launchVehicleMode = INVALID_VEHICLE_MODE;
        launchResultCode = INVALID_RESULT_CODE;
        launchVin = null;
    }
    
    private void performLaunchInternal() {
        // Both values are -1 after clearLaunchState, so a repeated call with no new request opens
        // nothing.
        if((launchVehicleMode != -1) && (launchResultCode != -1)) {
            Intent intent = new Intent(parentActivity, VehicleWizardActivity.class);
            intent.putExtra("ADD_VEHICLE_MODE", launchVehicleMode);
            
            // Only mode 1 passes the VIN, and launchVin is set just before this method is called
            // on the auto-ID paths.
            if(launchVehicleMode == 1) {
                intent.putExtra("VIN", launchVin);
            }
            
            parentActivity.startActivityForResult(intent, launchResultCode);
            
            // Clearing after the start means a duplicate continuation cannot open a second wizard.
            clearLaunchState();
            for(VehicleWizardLauncherDelegate delegate : mDelegates){
            	delegate.wizardLaunched();
            }
        }
    }
    
    private void performAutoId(int addVehicleMode, int requestCode) {
    	// If a cached data block exists, no auto-ID run is needed and the VIN is taken from it
    	// directly.
    	VehicleIDDataBlock vidDataBlock = vehicleIdentificationManager.getActiveVehicleIDDataBlock();
    	
    	// VID information is already available
    	if(vidDataBlock != null){
    		Vehicle activeVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
    		// If the cached data already matches an identified vehicle, the wizard is not opened.
    		if(activeVehicle != null){
    			parentActivity.showSingleButtonDialog(
                        R.string.SID_MSG_ALREADY_IN_GARAGE,
                        null,
                        null);
    		}
    		else{
    			String vin = vidDataBlock.getVIN();
    			// A null or empty VIN is treated as auto-ID being unavailable.
    			if((vin != null) && (vin.length() > 0)){
    				launchVin = vin;
    				performLaunchInternal();
    			}
    			else{
    				parentActivity.showSingleButtonDialog(
                            R.string.SID_MSG_AUTOID_UNAVAILABLE,
                            null,
                            null);
    			}
    		}
    	}
    	
    	else{
    		// The progress dialog stays open until ConnectionAutoIdCompleteRunnable closes it.
    		parentActivity.openProgressDialog();
	    	if(connectionDelegate == null){
	    		connectionDelegate = new VehicleWizardLauncherConnectionManagerDelegate();
	    	}
	    	// The delegate is added before auto-ID starts so the completion callback cannot be
	    	// missed.
	    	connectionManager.addDelegate(connectionDelegate);
	    	connectionManager.runAutoIDOnActiveConnection();
    	}
    }
    
    private class VehicleWizardLauncherConnectionManagerDelegate extends SimpleConnectionManagerDelegate{
    	@Override
    	public void autoIdComplete(LeoException exception){
    		// taskWasSuccessful turns the exception into a success flag, which is captured now and
    		// handled later on actionHandler's thread.
    		actionHandler.post(new ConnectionAutoIdCompleteRunnable(taskWasSuccessful(exception)));
    	}
    }
	
	private class ConnectionAutoIdCompleteRunnable implements Runnable{
		private boolean success;
		
		public ConnectionAutoIdCompleteRunnable(boolean success){
			this.success = success;
		}
		
		@Override
		public void run(){
			parentActivity.closeProgressDialog();
			// Unregistering means a later auto-ID started elsewhere will not reopen the wizard.
			connectionManager.removeDelegate(connectionDelegate);
			
			String vin = null;
			if(success){
				// On success the VIN is read from a freshly loaded data block rather than the
				// manager's cached one. A LeoException from load leaves vin null, which ends in
				// the unavailable dialog.
				VehicleIDDataBlock dataBlock = new VehicleIDDataBlock();
				try{
					dataBlock.load();
					vin = dataBlock.getVIN();
				} catch (LeoException ignored){}
			}
			
			// For example, a successful run with a non-empty VIN sets launchVin and opens the
			// wizard in mode 1, while a failure or an empty VIN shows the auto-ID-unavailable
			// dialog.
			if((vin != null) && (vin.length() > 0)){
				launchVin = vin;
				performLaunchInternal();
			}
			else{
				parentActivity.showSingleButtonDialog(
	                    R.string.SID_MSG_AUTOID_UNAVAILABLE,
	                    null,
	                    null);
			}
		}
	}
}
