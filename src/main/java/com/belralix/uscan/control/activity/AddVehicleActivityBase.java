/*
 * Gives activities a shared flow for adding vehicles. openAddVehicleDialog shows a wizard-type
 * picker, and either the choice made there or an accepted new-vehicle prompt goes to
 * lauchAddVehicleWizard. The wizard's result comes back through wasActivityResultHandled. The
 * booleans isAddVehicleDialogOpen and userPromptOpen track which dialog is up, so
 * prepareDialogStateForUserPrompt can close the picker before a prompt appears. The launcher is
 * built on first use and released in onDestroy.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.scan.VehicleWizardLauncher;
import com.belralix.uscan.control.fragment.dialog.AddVehicleDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;

public class AddVehicleActivityBase extends UScanActivityBase implements AddVehicleDialogFragment.AddVehicleDialogListener {

	/**
	 * Sent as the request code when the wizard is launched, and matched in
	 * wasActivityResultHandled to recognise the wizard's result.
	 */
	protected final int ACTIVITY_ADD_VEHICLE_RESULT_CODE = 1;
	
	protected VehicleIdentificationManager vehicleIdentificationManager;
	protected VehicleWizardLauncher vehicleWizardLauncher;
	
	protected NewIdentifiedVehicleDialogListener newIdentifiedVehicleDialogListener;
	
	protected AddVehicleDialogFragment addVehicleDialog;
	
	protected boolean isAddVehicleDialogOpen;
	protected boolean userPromptOpen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup is skipped when the activity is already finishing, which leaves the manager and
		// the dialog null.
		if (!isFinishing()) {
			
			vehicleIdentificationManager = VehicleIdentificationManager.getManager(this);
			
			addVehicleDialog = new AddVehicleDialogFragment();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Lets the launcher release its own resources before the activity is torn down; nulling it
		// means the next launch builds a fresh one.
		if (vehicleWizardLauncher != null) {
			
			vehicleWizardLauncher.onDestroy();
			vehicleWizardLauncher = null;
		}
		
		super.onDestroy();
	}
	
	/*** UI CONTROL METHODS ********************************************************************************************************************************************************/
	
	public void openAddVehicleDialog() {
		
		// The dialog opens only when checkMaxVehicleLimit returns true; otherwise nothing is shown
		// and the flag stays false.
		if (VehicleWizardLauncher.checkMaxVehicleLimit(this)) {
			
			isAddVehicleDialogOpen = true;
			
			addVehicleDialog.setDialogListener(this);
			addVehicleDialog.show(getSupportFragmentManager(), "ADD_VEHICLE_DIALOG_TAG");
		}
	}
	
	public void closeAddVehicleDialog() {
		
		isAddVehicleDialogOpen = false;
		
		addVehicleDialog.dismiss();
	}

	/*** LISTENER CALLBACKS ********************************************************************************************************************************************************/
	
	// AddVehicleDialogListener
	
	@Override
	public void onAddVehichleDialogSelection(int wizardType) {
		
		isAddVehicleDialogOpen = false;
		
		lauchAddVehicleWizard(wizardType);
	}

	/*** ACTIVITY RESULT HANDLING **************************************************************************************************************************************************/
	
	protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {
		
		// The superclass gets first claim on every result, and only results it leaves unclaimed
		// are checked here.
		boolean wasHandled = super.wasActivityResultHandled(requestCode, resultCode, data);
		
		if (!wasHandled) {
		
			if (requestCode == ACTIVITY_ADD_VEHICLE_RESULT_CODE) {
				
				// Any result for the wizard's request code is claimed, so the caller gets true
				// even when the result code leads to no action.
				wasHandled = true;
				
				// Only result code 2 triggers re-matching; any other result code is consumed
				// silently.
				if (resultCode == 2) {
					
					if (vehicleIdentificationManager.hasUnidentifiedVehicleDataBlock()) {
	
						// re-run matching for the still unidentified data block
						vehicleIdentificationManager.matchDataBlockToVehicles();
					}
				}
			}
		}
		
		return wasHandled;
	}

	/*** SUBCLASS IMPLEMENTATION HELPERS ********************************************************************************************************************************************************/
	
	protected void lauchAddVehicleWizard(int wizardType) {
		
		// Built lazily on the first launch and reused for later launches until onDestroy.
		if (vehicleWizardLauncher == null) {
			
			vehicleWizardLauncher = new VehicleWizardLauncher(this);
		}
		
		vehicleWizardLauncher.launchAddVehicleWizard(wizardType, ACTIVITY_ADD_VEHICLE_RESULT_CODE);
	}
	
	protected void promptUserToAddIdentifiedVehicle() {
		
		// display prompt
		prepareDialogStateForUserPrompt();
		
		// A single listener instance is reused across prompts.
		if (newIdentifiedVehicleDialogListener == null) {
		
			newIdentifiedVehicleDialogListener = new NewIdentifiedVehicleDialogListener();
		}
		
		showAcceptDeclineDialog(R.string.SID_MSG_DETECTED_NEW_VEHICLE, null, newIdentifiedVehicleDialogListener);
	}
	
	protected void prepareDialogStateForUserPrompt() {
		
		if (isAddVehicleDialogOpen) {
			
			closeAddVehicleDialog();
		}
		
		userPromptOpen = true;
	}
	
	/*** INTERNAL CLASSES ********************************************************************************************************************************************************/
	
	protected class NewIdentifiedVehicleDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {
	
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accepted) {
			
			// Cleared on every dismissal, accepted or not, and also in cancel(), so userPromptOpen
			// stays true only while the prompt is showing.
			userPromptOpen = false;
			
			if (accepted) {
				
				VehicleIDDataBlock dataBlock = vehicleIdentificationManager.getActiveVehicleIDDataBlock();
				
				// With no active data block the acceptance is dropped and no wizard starts.
				if (dataBlock != null) {
				
					String vin = dataBlock.getVIN();
					
					// wizard by VIN when one was read, otherwise by year
					if (vin != null && vin.length() > 0) {
						
						lauchAddVehicleWizard(1);
					}
					else {
						
						lauchAddVehicleWizard(2);
					}
				}
			}
		}

		@Override
		public void cancel() {
			userPromptOpen = false;
		}
	}
}
