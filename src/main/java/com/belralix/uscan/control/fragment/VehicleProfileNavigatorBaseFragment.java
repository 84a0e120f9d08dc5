/*
 * A base fragment that listens for screen-transition broadcasts and disables its main view while a
 * transition runs. It also gives subclasses helpers that send screen, tab and
 * diagnostics-navigation broadcasts through the host activity, and that show or hide a progress
 * bar in the activity's layout. The receiver is registered on the activity in onCreate and
 * unregistered in onDestroy. Every helper that sends a broadcast needs the fragment to be attached
 * to an activity.
 */
package com.belralix.uscan.control.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;

public class VehicleProfileNavigatorBaseFragment extends Fragment {
    // BroadcastReceiver members
    protected VehicleProfileFragmentBroadcastReceiver fragmentReceiver;

    /**
     * Nothing here assigns this field, so it stays null unless a subclass sets it; while it is
     * null, transitions only update isAnimationRunning.
     */
    protected View mainView;

    /**
     * Set to true by a BEGIN_SCREEN_TRANSITION broadcast and back to false by
     * END_SCREEN_TRANSITION.
     */
    protected boolean isAnimationRunning;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is kept in a field so that onDestroy can unregister the same instance that
        // was registered here.
        fragmentReceiver = new VehicleProfileFragmentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BEGIN_SCREEN_TRANSITION");
        filter.addAction("END_SCREEN_TRANSITION");
        this.getActivity().registerReceiver(fragmentReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and uses the activity the receiver was registered on, so it
        // pairs exactly with the registration in onCreate.
        this.getActivity().unregisterReceiver(fragmentReceiver);
        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Protected and private methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected void setScrollAnimationRunning(boolean enable) {
        this.isAnimationRunning = enable;

        // the main view is disabled while a screen transition is running
        if (this.mainView != null) {
            // The view's enabled state is the inverse of the flag: setScrollAnimationRunning(true)
            // calls setEnabled(false), which blocks input during the transition.
            this.mainView.setEnabled(!isAnimationRunning);
        }
    }

    protected void broadcastSetScreenIntent(int newScreen) {
        // broadcast the new selected screen
        Intent setScreenIntent = new Intent(
                "CHANGE_SCREEN");
        // Whatever handles CHANGE_SCREEN reads the screen index from the CHANGE_SCREEN_KEY extra.
        setScreenIntent.putExtra(
                "CHANGE_SCREEN_KEY", newScreen);
        this.getActivity().sendBroadcast(setScreenIntent);
    }

    protected void broadcastSetTabIntent(int newTab) {
        // broadcast the new tab selection
        Intent setTabIntent = new Intent(
                "CHANGE_TAB");
        setTabIntent.putExtra(
                "CHANGE_TAB_KEY", newTab);
        this.getActivity().sendBroadcast(setTabIntent);
    }
    
    protected void navigateToDiagnostics(ActivityLogEntry entry) {
        // Takes the diagnostics item from the entry itself, so entry must not be null.
        navigateToDiagnostics(entry, entry.getDiagnosticsItem());
    }
    
    protected void navigateToDiagnostics(ActivityLogEntry logEntry, DiagnosticsItem diagnosticsItem) {
    	// Two separate broadcasts are sent: first one that switches to tab 1, then the
    	// item-selection broadcast.
    	broadcastSetTabIntent(1);

        Intent navigateByItemIntent = new Intent(
                "CLEAR_NAVIGATE_BY_SELECTED_ITEM");
        navigateByItemIntent.putExtra(
                "KEY_SELECTED_DIAGNOSTIC_ITEM",
                diagnosticsItem);
        
        // include the selected activity log entry
        navigateByItemIntent.putExtra(
                "KEY_SELECTED_ACTIVITY_LOG_ENTRY",
                logEntry);
        
        // Only items whose category id is DI_READCODES carry the module's erase permission, so
        // handlers of other categories get no KEY_MODULE_ALLOWS_ERASE extra.
        if (diagnosticsItem.getDiagnosticsItemCategory().getId().equals("DI_READCODES")) {
        	navigateByItemIntent.putExtra(
                    "KEY_MODULE_ALLOWS_ERASE",
                    diagnosticsItem.getModule().getVehicleCodeEraseAllowed());
        }
        
    	this.getActivity().sendBroadcast(navigateByItemIntent);
    }
    
    protected void navigateToService() {
    	// Unlike diagnostics navigation, this only switches to tab 2 and sends no item.
    	broadcastSetTabIntent(2);
    }
    
    private void setProgressIndicator(boolean isVisible) {
    	Activity activity = getActivity();
    	// getActivity returns null when the fragment is detached, and in that case the call does
    	// nothing.
    	if (activity != null) {
	        ProgressBar progressIndicator = (ProgressBar) activity.findViewById(R.id.progress_indicator);
	        if (progressIndicator != null) {
	            // GONE rather than INVISIBLE, so a hidden indicator takes up no layout space.
	            progressIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	        }
    	}
    }
    
    protected void showProgressIndicator() {
        setProgressIndicator(true);
    }
    
    protected void hideProgressIndicator() {
        setProgressIndicator(false);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Broadcast receivers
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class VehicleProfileFragmentBroadcastReceiver extends BroadcastReceiver {
        ////////////////////////////////////////////////////////////////////////////////////////////
        // BroadcastReceiver Overrides
        ////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only the two transition actions, and any other action leaves the
            // state unchanged.
            if (action.equals("BEGIN_SCREEN_TRANSITION")) {
                setScrollAnimationRunning(true);
            } else if (action.equals("END_SCREEN_TRANSITION")) {
                setScrollAnimationRunning(false);
            }
        }
    }
}
