/*
 * Starts an erase-codes scan only after the user accepts an instruction dialog.
 * performLaunchForVciVehicle first checks itIsSafeToLaunch, then userHasPermissions for the
 * inherited vciVehicle and scanModule, and then shows the turn-off-engine dialog. Accepting the
 * dialog calls the inherited performLaunch, and declining does nothing. userHasPermissions maps
 * the module to a license group and checks the vehicle's navigation permission, showing a purchase
 * message when it is missing.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleNavigationState;

public class EraseCodesScanLauncher extends ScanLauncher 
{
    //--------------------------------------------------------------
    // Dialog Identifiers
    //--------------------------------------------------------------
    private static final String MSG_TURN_OFF_ENGINE_DIALOG_TAG = "MSG_TURN_OFF_ENGINE_TAG";

    //--------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------
    public EraseCodesScanLauncher(UScanActivityBase parentActivity) {
        super(parentActivity);
    }
    
    //##############################################
    //ScanLauncher Implementation
    //##############################################
    @Override
    protected void performLaunchForVciVehicle() { 
        // Because && short-circuits, the permission check and any purchase dialog are skipped when
        // launching is not judged safe.
        if(itIsSafeToLaunch() && userHasPermissions(vciVehicle, scanModule)){
            showInstructionalDialog();
        } 
    }
    
	//##############################################
    //Internal logic
    //##############################################
    private void showInstructionalDialog() {
        // The tag identifies this dialog; the listener decides whether the scan actually starts.
        parentActivity.showAcceptDeclineDialog(R.string.SID_MSG_TURN_OFF_ENGINE, MSG_TURN_OFF_ENGINE_DIALOG_TAG, new EraseCodesInstructionalDialogListener(), false);
    }

    /**
     * Returns true when the module needs none of the three licenses. The groups are checked in
     * order ABS (permission 0), powertrain (2) and SRS (1), so a module matching several is judged
     * only by the first. For example, an ABS-licensed module on a vehicle without permission 0
     * returns false and shows the ABS purchase message.
     */
    public boolean userHasPermissions(Vehicle vehicle, DiagnosticsModule module) 
    {
        boolean status = true;
        
        if (vehicle != null && module != null) 
        {
            LeoVehicleModule moduleId =  LeoVehicleModule.valueOf(module.getId());
            if (LeoVehicleModule.doesModuleRequireABSLicensing(moduleId)) 
            {
                if (!vehicle.getNavigationState().doesVehicleHaveThisNavigationPermission(0)) 
                {
                    status = false;
                    parentActivity.showSingleButtonDialog(R.string.SID_MSG_USER_MUST_PURCHASE_ABS, null, null);
                }

            }
            else if(LeoVehicleModule.doesModuleRequirePowertrainLicensing(moduleId))
            {
                VehicleNavigationState navState = vehicle.getNavigationState();
                // Powertrain purchase is only enforced for the USCAN brand
                if (!navState.doesVehicleHaveThisNavigationPermission(2) && 
                        AppConstants.SELECTEDBRAND == Brand.USCAN) 
                {
                    status = false;
                    parentActivity.showSingleButtonDialog(R.string.SID_MSG_USER_MUST_PURCHASE_POWERTRAIN, null, null);
                }
            }
            else if(LeoVehicleModule.doesModuleRequireSRSLicensing(moduleId))
            {
                if (!vehicle.getNavigationState().doesVehicleHaveThisNavigationPermission(1)) {
                    status = false;
                    parentActivity.showSingleButtonDialog(R.string.SID_MSG_USER_MUST_PURCHASE_SRS, null, null);
                }
            }

        }
        else
        {
            // A null vehicle or module is refused and shows the module error message.
            status = false;
            parentActivity.showSingleButtonDialog(R.string.SID_MSG_ERASE_CODES_MODULE_ERROR, null, null);
        }
        
        return status;
    }
    
    //##############################################################
    // Private Inner Classes
    //##############################################################
    private class EraseCodesInstructionalDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {
        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogFragment, boolean didAccept) {
            // Only acceptance launches; declining does nothing, and cancel below is empty too.
            if (didAccept) {
                performLaunch();
            }
        }
        
        @Override
        public void cancel() {
        }
    };
}
