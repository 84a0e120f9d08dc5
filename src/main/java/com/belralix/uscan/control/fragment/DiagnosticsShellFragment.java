/*
 * Routes diagnostics navigation for the selected vehicle. A broadcast intent, a back press or the
 * vehicle's stored navigation state chooses a DiagnosticsItem. Its destination either starts the
 * data stream through DataStreamLauncher or swaps the matching DiagnosticsBaseFragment from the
 * pager adapter into the shell's frame. History lives in the vehicle's VehicleNavigationState
 * stack: processIntent pushes entries, onBackPressed pops them, and navigateToSelectedVehicle
 * reads the selected entry. While resumed, the shell is set as the DiagnosticsNavigationEvent
 * listener, and an intent that arrives before its view exists is held until onCreateView.
 */
package com.belralix.uscan.control.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.DataStreamLauncher;
import com.belralix.uscan.control.adapter.fragment.DiagnosticsFragmentPagerAdapter;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsBaseFragment;
import com.belralix.uscan.control.interfaces.FragmentBroadcastListener;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleNavigationState;

import java.util.HashMap;
import java.util.Map;

/**
 * This Fragment's job is to launch the proper Fragment for a given
 * DiagnosticsItem and ActivityLogEntry based on the intent sent. It also
 * performs some basic initialization for new Fragments launched.
 * 
 */
public class DiagnosticsShellFragment extends Fragment implements FragmentBroadcastListener, OnBackPressedListener, RefreshShowHideFragment {
    private VehicleProfileDataDomain mVehicleDomain;
    private DiagnosticsItemDataDomain mDiagDomain;
    private DiagnosticsFragmentPagerAdapter mFragmentAdapter;
    private DiagnosticsBaseFragment mCurrentFragment;
    /**
     * This holds an intent received through processOutstandingIntent before the view existed, and
     * onCreateView consumes it.
     */
    private Intent mOutstandingBroadcast;

    // true if this instance should register with the DiagnosticsNavigation
    // event after a pause call.
    private boolean mRegisterWithNavigationOnResume;

    // MARK: Overrides
    /**
     * Called when the fragment is created. Save off references.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FragmentActivity activity = getActivity();
        // Both domains are looked up by key once. The selected vehicle is still read from the
        // domain's data each time it is needed.
        mVehicleDomain = (VehicleProfileDataDomain)DomainDataManager.getDomainDataManager(activity).getDataDomain("VehicleProfileDataDomain"); 
        mDiagDomain = (DiagnosticsItemDataDomain)DomainDataManager.getDomainDataManager(activity).getDataDomain("DiagnosticsItemDataDomain"); 
        
        // Registering here covers the first start; onPause clears the listener and sets the flag
        // that makes onResume register again.
        registerWithDiagnosticsNavigationEvent();
        // The adapter is built on the activity's fragment manager, while nextFragment commits its
        // transactions on the child fragment manager.
        mFragmentAdapter = new DiagnosticsFragmentPagerAdapter(this.getActivity().getSupportFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRegisterWithNavigationOnResume) {
            registerWithDiagnosticsNavigationEvent();
        }
    }

    @Override
    public void onPause() {
        unRegisterWithDiagnosticsNavigationEvent();
        super.onPause();
    }

    private void registerWithDiagnosticsNavigationEvent() {
        DiagnosticsNavigationEvent.setListener(this);
        mRegisterWithNavigationOnResume = false;
    }

    private void unRegisterWithDiagnosticsNavigationEvent() {
        DiagnosticsNavigationEvent.setListener(null);
        mRegisterWithNavigationOnResume = true;
    }

    /**
     * Inflates the shell view and performs the initial navigation, either
     * from a pending broadcast or from the selected vehicle's state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is non-null from here on, which tells processOutstandingIntent to handle intents
        // directly.
        mView = inflater.inflate(R.layout.fragment_diagnostics_shell, container, false);
        
        if (mOutstandingBroadcast != null) {
        	processIntent(mOutstandingBroadcast);
        } else {
        	navigateToSelectedVehicle();
        }
        // The held intent is cleared in both branches, so it is handled only once.
        mOutstandingBroadcast = null;

        return mView;
    }

    @Override
    public void onDestroy() {
    	// The launcher is created only when navigate first reaches a DataStream destination, so it
    	// may still be null here.
    	if (mDataStreamLauncher != null) {
    		mDataStreamLauncher.onDestroy();
    		mDataStreamLauncher = null;
    	}
    	super.onDestroy();
    }

    /**
     * Navigation from the built-in controls of the fragment to another Fragment
     * as the fragment panels morph through their life cycle.
     * 
     * @param curVehicle
     * @param selectedItem
     * @param logEntry
     * @param navigationSettings
     *            Map with access control settings replicated from this.
     */
    private void navigate(Vehicle curVehicle, DiagnosticsItem selectedItem, ActivityLogEntry logEntry, Map<String, String> navigationSettings) {
        // A DataStream destination bypasses the fragment frame: it clears the vehicle's
        // diagnostics navigation state and passes the vehicle to the launcher. Any other
        // destination asks the pager adapter for a fragment, and if none matches nothing changes.
        DesiredDestination destination = selectedItem.getNavigationDestination();
        DiagnosticsBaseFragment nextFragment;

        if (destination == DesiredDestination.DataStream) {
        	FragmentActivity activity = getActivity();
        	if (mDataStreamLauncher == null) {
        		if (activity instanceof UScanActivityBase) {
        			mDataStreamLauncher = new DataStreamLauncher((UScanActivityBase)getActivity());
        		} else {
        			// The launcher requires a UScanActivityBase as host, and any other activity
        			// type fails here.
        			throw new IllegalStateException("A DataStreamLauncher instance must be hosted by a UScanActivityBase.");
        		}
        	}
        	
        	curVehicle.getNavigationState().clearDiagnosticsNavigationState(getResources());
        	mDataStreamLauncher.launchDataStream(curVehicle);
        } else {
	        nextFragment = mFragmentAdapter.getItemByDesiredDestination(destination);        	
	        if (nextFragment != null) {
	            // The item, the log entry and the shell reference are set before onNavigateTo runs
	            // and before the fragment is committed.
	            nextFragment.setSelectedDiagnosticsItem(selectedItem);
	            nextFragment.setSelectedActivityLogEntry(logEntry);
	            nextFragment.setDiagnosticsShellFragment(this);
	            nextFragment.onNavigateTo();
	            nextFragment(nextFragment, destination.toString());
	        }
        }
    }
    
	private void nextFragment(DiagnosticsBaseFragment nextFragment, String tag) {
		// The transaction replaces whatever fragment occupies the shell frame and uses a fade.
		// mCurrentFragment is the fragment that refreshOnShow forwards to.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.frame_diagnostics_shell, nextFragment);
        ft.commit();
        mCurrentFragment = nextFragment;
	}

    /*
     * (non-Javadoc)
     * @see com.belralix.uscan.control.interfaces.OnBackPressedListener#onBackPressed()
     */
    @Override
	public boolean onBackPressed() {
		Vehicle curVehicle = mVehicleDomain.getData().getSelectedVehicle();
		VehicleNavigationState navState = curVehicle.getNavigationState();
		
		boolean handled = false;
		// The stack is popped only while more than one entry remains, so its bottom entry stays.
		// With one entry this returns false and leaves the back press to the caller. For example,
		// with the stack [Read Codes, item], a back press pops the item and navigates to Read
		// Codes.
		if (navState.getNavStackSize() > 1) {
			navState.popDiagnosticsNavigationState();
			GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>> dest =
					navState.getSelectedDiagnosticsNativationState();
			navigate(curVehicle, dest.getVal1(), dest.getVal2(), dest.getVal3());
			handled = true;
		}
		
		return handled;
	}

	// MARK: FragmentBroadcastListener
    /**
     * Process a broadcast received by the containing activity. This broadcast
     * holds the Activity and DiagnosticsItem for the event on a way to a
     * DiagnosticsBaseFragment display.
     * 
     * @param intent
     */
    @Override
    public void processIntent(Intent intent) {
    	String intentAction = intent.getAction();
    	
    	// unparcel contents of intent.
    	DiagnosticsItem selectedDiagnosticItem = intent.getParcelableExtra("KEY_SELECTED_DIAGNOSTIC_ITEM");
    	// The log entry is optional; when present, it is linked to the selected item before it is
    	// pushed or navigated to.
    	Parcelable logEntryObject = intent.getParcelableExtra("KEY_SELECTED_ACTIVITY_LOG_ENTRY");
    	ActivityLogEntry logEntry = null;
    	if (logEntryObject != null) {
    		logEntry = (ActivityLogEntry)logEntryObject;
    		logEntry.setDiagnosticsItem(selectedDiagnosticItem);
    	}
    	
        Vehicle curVehicle = mVehicleDomain.getData().getSelectedVehicle();
    	VehicleNavigationState vehicleNavState = curVehicle.getNavigationState();
    	
    	// get accessControl data for current Vehicle 
    	Map<String, String> navigationSettings = new HashMap<String, String>();
    	// Both flags default to false when absent, and they are stored as "true" or "false"
    	// strings in the settings that are pushed with each navigation entry.
    	boolean codeLookupAccess = intent.getBooleanExtra("KEY_CODE_LOOKUP_ACCESS", false);
        boolean lCanModuleErase = intent.getBooleanExtra("KEY_MODULE_ALLOWS_ERASE", false);
        navigationSettings.put("KEY_CODE_LOOKUP_ACCESS", Boolean.toString(codeLookupAccess));
        navigationSettings.put("KEY_MODULE_ALLOWS_ERASE", Boolean.toString(lCanModuleErase));
    	
    	// do appropriate navigation
    	if (intentAction.equals("NAVIGATE_BY_SELECTED_ITEM")) {
    		// This action pushes onto the existing history and navigates straight to the pushed
    		// item. Any action other than the two handled here leaves state unchanged.
    		vehicleNavState.pushDiagnosticsNavigationState(selectedDiagnosticItem, logEntry, navigationSettings);
    		mDiagDomain.unlockSelectedVehicleNavigationState();
    		navigate(curVehicle, selectedDiagnosticItem, logEntry, navigationSettings);
    	} else if (intentAction.equals("CLEAR_NAVIGATE_BY_SELECTED_ITEM")) {
    		Resources res = getResources();
    		// This action clears the history, then pushes a Read Codes item with no log entry, and
    		// the selected item on top of it, so a back press returns to Read Codes. The stack's
    		// selected entry is then navigated to.
    		vehicleNavState.clearDiagnosticsNavigationState(res);
    		vehicleNavState.pushDiagnosticsNavigationState(new DiagnosticsItem(res.getString(R.string.SID_BUTTON_READ_CODES), "", DesiredDestination.ReadCodes), null, navigationSettings);
    		vehicleNavState.pushDiagnosticsNavigationState(selectedDiagnosticItem, logEntry, navigationSettings);
			GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>> dest = vehicleNavState.getSelectedDiagnosticsNativationState();
			mDiagDomain.unlockSelectedVehicleNavigationState();
			navigate(curVehicle, dest.getVal1(), dest.getVal2(), dest.getVal3());
    	}
    }
    
    private DataStreamLauncher mDataStreamLauncher;
    private View mView;
    
	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.interfaces.FragmentBroadcastListener#processOutstandingIntent(android.content.Intent)
	 */
	@Override
	public void processOutstandingIntent(Intent intent) {
		// While onCreateView has not run, mView is null and the intent is held. Each call
		// overwrites the held intent, so only the latest one survives.
		if (mView == null) {
			mOutstandingBroadcast = intent;
		} else {
			processIntent(intent);
		}
	}

	/**
	 * used to navigate to the first diagnostics fragment. Use a
	 * DiagnosticsItem representing the appropriate destination and navigate
	 * from it.
	 */
	public void navigateToSelectedVehicle() {
		// Navigation happens only if the domain has a result, its data is present and a vehicle is
		// selected; otherwise nothing changes.
		if (mVehicleDomain.getResultState()) {
			VehicleProfileDataDomain.Data data = mVehicleDomain.getData();
			if (data != null) {
				Vehicle curVehicle = data.getSelectedVehicle();
				if (curVehicle != null) {
					VehicleNavigationState navState = curVehicle.getNavigationState();
					GenericTriple<DiagnosticsItem, ActivityLogEntry, Map<String,String>> dest = 
							navState.getSelectedDiagnosticsNativationState();
					mDiagDomain.unlockSelectedVehicleNavigationState();
					navigate(curVehicle, dest.getVal1(), dest.getVal2(), dest.getVal3());
				}
			}
		}
	}

	@Override
	public void refreshOnShow() {
		// Only the fragment last committed by nextFragment is refreshed, and before any navigation
		// nothing is.
		if (mCurrentFragment != null) {
			mCurrentFragment.refreshOnShow();
		}
	}

	@Override
	public void refreshOnBackstack() {
		// no implementation
		
	}
}
