package com.belralix.uscan.control.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.activity.RebrandVciActivityBase;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.servicelog.RebrandVciWorkflow;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.PEDLogEntry;
import com.belralix.uscan.control.webclient.entity.VCIBrand;
import com.belralix.uscan.control.webclient.entity.VCILogEntry;
import com.belralix.uscan.control.webclient.serviceoperation.GetWhiteListedVcisOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogPEDOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LogVCIOperation;
import com.belralix.uscan.control.webclient.serviceoperation.UploadBlackBoxOperation;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This class represents a logical "manager" and is a representation of the features
 * offered by UScan's webservice logging function. It also registers a connection delegate
 * so that VCI usage logs can be generated for each device that is connected.
 */
public class ServiceLogManager extends UScanDelegateAggregateBase<ServiceLogManagerDelegate> {
    /**
     * Created lazily by getManager and kept for the life of the process, so reportedDeviceIds and
     * the connection delegate last that long too.
     */
    private static ServiceLogManager singletonManager = null;

    private boolean isRebrandNeeded;
    private WebClientManager webClientManager;
    private ConnectionManager connectionManager;
    private RebrandVciWorkflow rebrandWorkflow;
    private HashSet<String> reportedDeviceIds;
    private RebrandVciDelegate rebrandDelegate;
    private ServiceLogManagerConnectionDelegate connectionDelegate;

    public static synchronized ServiceLogManager getManager(Context context){
        if( singletonManager == null ){
            // The application context is passed on, so the singleton never holds on to the
            // caller's Activity.
            singletonManager = new ServiceLogManager(context.getApplicationContext());
        }
        return singletonManager;
    }

    private ServiceLogManager(Context context){ //Prevents external instantiation
        super();

        this.reportedDeviceIds = new HashSet<String>();
        this.isRebrandNeeded = false;
        webClientManager = WebClientManager.getManager(context);
        connectionManager = ConnectionManager.getManager(context);
        connectionDelegate = new ServiceLogManagerConnectionDelegate();
        // This delegate is never removed, so every connection attempt completion in the app
        // reaches this manager.
        connectionManager.addDelegate(connectionDelegate);
        rebrandDelegate = new RebrandVciDelegate();
    }

    public boolean isRebrandNeeded(){
    	// For WELVAVAN a pending rebrand is reported even offline; other brands report it only
    	// while the web client has network connectivity.
    	if(AppConstants.SELECTEDBRAND == Brand.WELVAVAN){
    		return isRebrandNeeded;
    	}
    	return isRebrandNeeded && webClientManager.hasNetworkConnectivity();
    }

    public boolean isRebrandActive(){
        return this.rebrandWorkflow != null;
    }

    /**
     * If a rebrand is in progress, this returns a list of available brands to which
     * the VCI can be branded, null if a rebrand is not in progress.
     */
    public VCIBrand[] getAvailableBrands(){
        return rebrandWorkflow != null ? rebrandWorkflow.getAvailableBrands() : null;
    }

    /**
     * Blasts out PED log, whitelist retrieval, and VCI log upload requests.
     */
    public void blastInitializationWebServiceCalls() {
        Context context = this.webClientManager.getContext();
        SharedPreferencesStore store = SharedPreferencesStore.getStore(context);

        PackageInfo pInfo = null;
        try {
            // If the lookup fails, pInfo stays null and the PED entry is sent without a software
            // version.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e1) {
            //noop
        }

        //Log the PED first
        PEDLogEntry pedLogEntry = new PEDLogEntry();
        pedLogEntry.setDeviceID(store.getApplicationInstallId());
        pedLogEntry.setDeviceName(Build.MODEL);
        pedLogEntry.setOsVersion(Build.VERSION.RELEASE);
        if(pInfo != null){
            // Version name, a space, then the package name, e.g. version "1.4" and package "p"
            // give "1.4 p".
            pedLogEntry.setSoftwareVersion(pInfo.versionName + " " + context.getPackageName());
        }

        // One Empty instance serves as the body for both payload-free requests.
        Empty empty = new Empty();

        //Kick off the web service requests
        this.webClientManager.execute(LogPEDOperation.getId(), pedLogEntry);
        this.webClientManager.execute(GetWhiteListedVcisOperation.getId(), empty);
        this.webClientManager.execute(UploadBlackBoxOperation.getId(), empty);
    }

    public void rebrandVci(RebrandVciActivityBase context, int sharingRequestCode){
        // The flag is cleared before the device check, so with no active device the request is
        // used up and nothing starts until a later connection sets it again.
        if(isRebrandNeeded && context != null){
            this.isRebrandNeeded = false; //prevent multiple brands from being shown
            if(connectionManager.getActiveDevice() != null){
                this.rebrandWorkflow = new RebrandVciWorkflow(context, connectionManager, webClientManager, sharingRequestCode);
                this.rebrandWorkflow.addDelegate(rebrandDelegate);
                this.rebrandWorkflow.beginWorkflow();
            }
        }
    }

    public boolean handleActivityResultForBrand(int requestCode, int resultCode, Intent data){
        // Returns false when no rebrand workflow is running, leaving the result for the caller to
        // handle.
        return rebrandWorkflow != null ? rebrandWorkflow.handleActivityResultForBrand(requestCode, resultCode, data) : false;
    }

    private void logConnectedDevice(UScanDevice uscanDevice) {
        //log the current device if it wasn't already logged
        if( uscanDevice != null && !this.reportedDeviceIds.contains(uscanDevice.address)){
            // Keyed by address and never cleared, so each VCI is logged at most once while the
            // process lives.
            this.reportedDeviceIds.add(uscanDevice.address); //prevent same device from being reported multiple times per app session

            String appMajor = Integer.toString(uscanDevice.appMajor);
            String appMinor = Integer.toString(uscanDevice.appMinor);

            VCILogEntry vciLogEntry = new VCILogEntry();
            // Lowercase hex with no prefix, e.g. brand 26 gives "1a".
            vciLogEntry.setBrand(Integer.toHexString(uscanDevice.brand));
            // E.g. appMajor 3 and appMinor 12 give "3.12".
            vciLogEntry.setFirmwareVersion(appMajor + "." + appMinor);
            vciLogEntry.setSerialNumber(uscanDevice.serialNum);

            this.webClientManager.execute(LogVCIOperation.getId(), vciLogEntry);
        }
    }

    /**
     * This class acts as our delegate for vci connections.
     * It hooks the vci connection attempt completion event to determine if
     * we need to rebrand the vci in question.
     *
     */
    private class ServiceLogManagerConnectionDelegate extends SimpleConnectionManagerDelegate {
        @Override
        public void connectionAttemptComplete(Integer connectionAttemptId, VCIConnection connection, UScanDevice uscanDevice) {
            if(uscanDevice != null){

                Log.d("trace", "inside connectionAttemptComplete - > " + uscanDevice.brand);
                /*
                 * A vci without a brand or serial number must be rebranded, unless a rebrand
                 * is already in progress. Registered delegates are told so they can show the rebrand screen.
                 */

                boolean isUnbranded = (uscanDevice.brand == -1) || (uscanDevice.serialNum == null ) || (uscanDevice.serialNum.equalsIgnoreCase("-1"));
                if(isUnbranded && rebrandWorkflow == null){
                    isRebrandNeeded = true;
                    for(ServiceLogManagerDelegate oCurDelegate : mDelegates){
                        oCurDelegate.rebrandNeeded();
                    }
                }
                else {
                    isRebrandNeeded = false;
                    // Unbranded devices are logged only after a rebrand succeeds, from
                    // RebrandVciDelegate.
                    if(!isUnbranded){
                        logConnectedDevice(uscanDevice);
                    }
                }
            }
        }
    }

    /**
     * This delegate tracks the state of a rebrand workflow and notifies all
     * dependencies once it completes. Once completed, this delegate also
     * queues up a vci usage log.
     *
     */
    private class RebrandVciDelegate implements WorkflowDelegate {
        @Override
        public void processWorkflowResult(WorkflowResult result, Workflow value) {
            // The workflow is detached and cleared before delegates are notified, so
            // isRebrandActive is already false inside rebrandComplete.
            rebrandWorkflow.removeDelegate(this);
            rebrandWorkflow.dispose();
            rebrandWorkflow = null;
            isRebrandNeeded = false;

            if(result == WorkflowResult.Success){
                // May be null if the device went away; logConnectedDevice then does nothing.
                UScanDevice uscanDevice = connectionManager.getActiveDevice();
                logConnectedDevice(uscanDevice);
            }

            // Delegates are told on every result, success or not.
            for(ServiceLogManagerDelegate delegate : mDelegates) {
                delegate.rebrandComplete();
            }
        }
    }
}
