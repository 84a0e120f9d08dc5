/*
 * Hosts the vehicle profile screens, where a stack layout holds the tab host, settings and garage
 * fragment views, and "CHANGE_SCREEN" broadcasts choose which one slides into view. Screen codes
 * 3, 4 and 5 are turned into actions that end back on the tab host. The navigation receiver and
 * the vehicle identification delegate are added in onStart and removed in onStop, so those
 * callbacks arrive only while the activity is visible. When identification completes or a rebrand
 * ends, safePromptForVehicleIdentification decides whether to ask the user to pick among ambiguous
 * vehicles, add an unidentified one, or make the identified vehicle active. Editing a vehicle
 * flips the layout out, launches the wizard for a result, and flips it back in when that result
 * returns.
 */
package com.belralix.uscan.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.fragment.SettingsFragment;
import com.belralix.uscan.control.fragment.VehicleGarageFragment;
import com.belralix.uscan.control.fragment.VehicleProfileTabHostFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.ActivityWithCustomTransition;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.view.SlidingCoverStackLayout;
import com.belralix.uscan.view.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Acts as the tab host's identification prompter, so the fragment can ask for
 * safePromptForVehicleIdentification, and as a custom-transition activity whose transitionOut
 * takes an integer id.
 */
public class VehicleProfileActivity extends ProductPurchaseActivityBase implements
        VehicleProfileTabHostFragment.VehicleIdentificationPrompter, ActivityWithCustomTransition<Integer>
{
    ///////////////////////////////////////////////////////////////////////////
    // Private Member Variables
    ///////////////////////////////////////////////////////////////////////////
    private static final int ACTIVITY_EDIT_VEHICLE_RESULT_CODE = 5;
    /**
     * Request code for the vehicle selection activity; on return, a null active identified vehicle
     * suppresses the next disambiguation prompt.
     */
    private static final int ACTIVITY_DISAMBIGUATE_VEHICLE_RESULT_CODE = 6;

    private VehicleProfileNavigationBroadcastReceiver navReceiver;
    private SharedPreferencesStore preferencesStore;
    private VehicleIdentificationManager vehicleIdentificationManager;
    private VehicleProfileDataDomain mVehicleDomain;

    private SlidingCoverStackLayout fragmentStackLayout;
    private VehicleProfileTabHostFragment tabHostFragment;
    private SettingsFragment settingsFragment;
    private VehicleGarageFragment garageFragment;

    private ProfileVehicleIdentificationDelegate vehicleIdentificationDelegate;

    private ViewPagerSlidingCoverAnimationListener slideListener;
    /**
     * The three indices are child positions of the fragment views inside fragmentStackLayout, read
     * once in onCreate; currentScreen holds the screen code last shown (0 settings, 1 tab host, 2
     * garage), never 3, 4 or 5, because setScreen maps those back to 1.
     */
    private int tabHostIndex, settingsIndex, garageIndex, currentScreen;
    private SelectActiveVehicleDialogListener selectActiveVehicleListener;
    /**
     * Set when the user came back from vehicle selection without choosing one; the next
     * checkForVehicleIdentificationPrompt call consumes it and skips exactly one disambiguation
     * prompt.
     */
    private boolean blockNextIdentifyVehiclePrompt;
    private Animation.AnimationListener mTransitionListener;
    private Animation mCardFlipInAnimation;
    private Animation mCardFlipOutAnimation;
    /**
     * Asked in insertion order on back press while the tab host is shown; onCreate adds only the
     * tab host fragment.
     */
    private ArrayList<OnBackPressedListener> mBackPressedListeners;
    /**
     * True only when the launching intent carried a WHATS_NEW_KEY extra; it is cleared on the
     * first onResume, so the message dialog appears once per created instance.
     */
    private boolean showInitialAlert;

    ///////////////////////////////////////////////////////////////////////////
    // Public / Protected Methods
    ///////////////////////////////////////////////////////////////////////////

    ////////////////////////////////
    // Android Lifecycle Methods
    ////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All setup below runs only when the activity is not already finishing; on that path every
        // field set here stays null.
        if (!isFinishing()) {
            checkForUpdates();
            setContentView(R.layout.activity_vehicle_profile);
            mBackPressedListeners = new ArrayList<OnBackPressedListener>(5);

            this.navReceiver = new VehicleProfileNavigationBroadcastReceiver();

            // find the content fragments
            FragmentManager fragmentManager = getSupportFragmentManager();
            this.tabHostFragment =
                    (VehicleProfileTabHostFragment) fragmentManager.findFragmentById(R.id.activity_vehicle_profile_fragment_tab_host);
            // Lets the tab host fragment call back into this activity to request an identification
            // prompt.
            this.tabHostFragment.setVehicleIdentificationCheckUIProvider(this);
            this.settingsFragment =
                    (SettingsFragment) fragmentManager.findFragmentById(R.id.activity_vehicle_profile_fragment_settings);
            this.garageFragment =
                    (VehicleGarageFragment) fragmentManager.findFragmentById(R.id.activity_vehicle_profile_fragment_garage);

            // grab a handle on the fragment stack layout and setup the
            // sliding cover
            this.fragmentStackLayout =
                    (SlidingCoverStackLayout) this.findViewById(R.id.activity_vehicle_profile_stack_layout);
            // indexOfChild returns -1 for a view that is not a direct child, so the layout must
            // contain each fragment view directly for selection by index to work.
            this.tabHostIndex =
                    this.fragmentStackLayout.indexOfChild(this.tabHostFragment.getView());
            this.settingsIndex =
                    this.fragmentStackLayout.indexOfChild(this.settingsFragment.getView());
            this.garageIndex =
                    this.fragmentStackLayout.indexOfChild(this.garageFragment.getView());
            // Starts on the tab host without animation, which matches the currentScreen code 1 set
            // next.
            this.fragmentStackLayout.setSelectedChildIndex(this.tabHostIndex, false);
            this.currentScreen = 1;
            this.slideListener = new ViewPagerSlidingCoverAnimationListener();
            this.fragmentStackLayout.setSlidingCoverListener(this.slideListener);

            // The animations must exist before checkIntentForAnimationRequest runs, because that
            // method attaches the flip-in animation to the layout.
            createCardFlipAnimation();
            checkIntentForAnimationRequest();

            this.preferencesStore = SharedPreferencesStore.getStore(this);
            this.vehicleIdentificationManager = VehicleIdentificationManager.getManager(this);
            this.vehicleIdentificationDelegate = new ProfileVehicleIdentificationDelegate();
            DomainDataManager ddm = DomainDataManager.getDomainDataManager(this);
            // Looked up by name and cast; its executing flag holds back identification prompts in
            // safePromptForVehicleIdentification.
            this.mVehicleDomain =  (VehicleProfileDataDomain) ddm.getDataDomain("VehicleProfileDataDomain");
            mBackPressedListeners.add(this.tabHostFragment);
            this.showInitialAlert = getIntent().hasExtra("WHATS_NEW_KEY");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // register this receiver
        IntentFilter intentFilter = new IntentFilter();
        // Screen changes and profile exit arrive as broadcasts, handled by
        // VehicleProfileNavigationBroadcastReceiver.
        intentFilter.addAction("CHANGE_SCREEN");
        intentFilter.addAction("EXIT_PROFILE");
        this.registerReceiver(this.navReceiver, intentFilter);
        DiagnosticsNavigationEvent.registerReceiver(this);

        // From here until onStop, each completed identification run calls
        // safePromptForVehicleIdentification through the delegate.
        this.vehicleIdentificationManager.addDelegate(this.vehicleIdentificationDelegate);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (this.showInitialAlert)
        {
            // The flag is cleared before the dialog is shown, so a later resume of the same
            // instance does not show it again.
            this.showInitialAlert = false;
            Intent i = getIntent();
            if (i.hasExtra("WHATS_NEW_KEY"))
            {
                showSingleButtonDialog(i.getStringExtra("WHATS_NEW_KEY"), "WHATS_NEW_KEY", null);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Mirrors onStart: each registration made there is undone here, so the next onStart can
        // register again without duplicates.
        this.unregisterReceiver(this.navReceiver);
        DiagnosticsNavigationEvent.unRegisterReceiver(this);
        this.vehicleIdentificationManager.removeDelegate(this.vehicleIdentificationDelegate);
    }

    @Override
    protected void onDestroy()
    {
        // Detaches the slide listener so the layout no longer calls back into this activity; the
        // null check covers an onCreate that skipped setup.
        if ( fragmentStackLayout != null )
        {
            fragmentStackLayout.setSlidingCoverListener( null );
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // For example, on the garage (currentScreen 2) back slides to the tab host; only on the
        // tab host do the listeners get a turn, and if none returns true the default back handling
        // finishes the activity.
        if (currentScreen != 1)// not on the tab host screen, so go back to showing tabhost
        {
            setScreen(1);
        }
        else
        {
            // check for each listener for back press being handled and 
            // break on the 1st one that does handle it
            boolean backPressHandled = false;
            // The first listener that returns true stops the loop, so listeners added later are
            // not asked.
            for (OnBackPressedListener  backListener : mBackPressedListeners)
            {
                backPressHandled = backListener.onBackPressed();
                if (backPressHandled) break;
            }
            if (!backPressHandled)
            {
                super.onBackPressed();
            }
        }
    }
    ////////////////////////////////
    // Crash Management
    ////////////////////////////////
    private void checkForCrashes()
    {
        CrashManager.register( this, "YOUR_HOCKEYAPP_APP_ID" );
    }

    private void checkForUpdates()
    {
        // Called from onCreate; registers this activity with the update manager under the given
        // app id string.
        UpdateManager.register( this, "YOUR_HOCKEYAPP_APP_ID" );
    }

    ////////////////////////////////
    // VID Identified Dialog Callbacks and UI
    ////////////////////////////////
    
    @Override
    protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {
    	boolean activityHandled = false;
    	// The base class gets the first chance; only results it leaves unhandled are matched
    	// against this activity's two request codes.
    	activityHandled = super.wasActivityResultHandled(requestCode, resultCode, data);
    	if (!activityHandled)
    	{
    		if (requestCode == ACTIVITY_EDIT_VEHICLE_RESULT_CODE) // edit vehicle activity was called
            {
    			activityHandled = true;
                // cancel last animation attempt
                if ( fragmentStackLayout != null )
                {
                    // Removes the fill-after flip-out still applied to the layout by
                    // transitionOut, so a cancelled edit shows the screen again without animation.
                    fragmentStackLayout.clearAnimation();
                }
                if (resultCode != RESULT_CANCELED) // do not run in animation if the edit was cancelled
                {
                	// Suppresses the system window transition so only the card flip is seen.
                	overridePendingTransition( 0, 0 );
                    fragmentStackLayout.startAnimation(mCardFlipInAnimation);
                }
            }
    		else if (requestCode == ACTIVITY_DISAMBIGUATE_VEHICLE_RESULT_CODE)
            {
    			activityHandled = true;
                // A null active vehicle after selection means no single vehicle was picked.
                if ( this.vehicleIdentificationManager.getActiveIdentifiedVehicle() == null )
                {
                    // the user elected not to choose a single vehicle,
                    // so skip the next disambiguation prompt
                    this.blockNextIdentifyVehiclePrompt = true;
                }
            }
    	}
    	return activityHandled;
    }

    @Override
    public void transitionOut(Integer transitionId) {
        // A value of -1 means no last vehicle is stored, and then nothing happens for any id.
        int lastVehicleId = SharedPreferencesStore.getStore(this).getLastVehicleId();
        if (lastVehicleId != -1)
        {
        	// only do something if there is a vehicle to edit
            switch (transitionId)
            {
                // Only id 4 sets a listener and starts the flip-out; any other id returns before
                // an animation starts.
                case 4:
                    // Only id 4 sets a new listener. Any other id starts no animation.
                    mTransitionListener = new EditProfileTransitionAnimationListener(fragmentStackLayout, lastVehicleId);
                    break;
                default:
                    return;
            }
            // For example, setScreen(4) with last vehicle id 12 flips the layout out, and when the
            // flip ends the listener starts the wizard for vehicle 12.
            mCardFlipOutAnimation.setAnimationListener(mTransitionListener);
            fragmentStackLayout.startAnimation(mCardFlipOutAnimation);
        }
    }

    ////////////////////////////////
    // Animation Helper Methods
    ////////////////////////////////
    private void checkIntentForAnimationRequest()
    {
        // get the extras from the intent
        Intent i = this.getIntent();
        // Integer.MIN_VALUE marks the extra as absent: any other REQUEST_TRANSITION value, 0
        // included, makes this screen open with the flip-in animation instead of the system
        // transition.
        if ((i != null) && (i.getIntExtra("REQUEST_TRANSITION", Integer.MIN_VALUE) != Integer.MIN_VALUE))
        {
            this.fragmentStackLayout.setAnimation(this.mCardFlipInAnimation);
            this.overridePendingTransition(0, 0);
        }
    }

    private void createCardFlipAnimation()
    {
        // create the animations used to flip the screen shown
        this.mCardFlipInAnimation =
                AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipIn);
        this.mCardFlipOutAnimation =
                AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipOut);
        // Fill-after keeps the layout in its flipped-out end state while the wizard opens, until
        // clearAnimation or the flip-in replaces it on return.
        this.mCardFlipOutAnimation.setFillAfter(true);
    }

    private void setScreen(int screen)
    {
        // Requests for the screen already shown are ignored, so a CHANGE_SCREEN with the default
        // code 1 while on the tab host does nothing.
        if (screen != this.currentScreen)
        {
            if (screen == 0) // settings
            {
                this.fragmentStackLayout.setSelectedChildIndex(this.settingsIndex, true);
            }
            else if (screen == 1) // tab host
            {
                this.fragmentStackLayout.setSelectedChildIndex(this.tabHostIndex, true);
            }
            else if (screen == 2) // garage
            {
                this.fragmentStackLayout.setSelectedChildIndex(this.garageIndex, true);
            }
            else if (screen == 3) // add vehicle
            {
                // Codes 3, 4 and 5 are actions rather than screens, and each ends with
                // currentScreen set to 1; for code 3 the add dialog opens over a tab host that
                // slides into view.
                this.openAddVehicleDialog();
                this.fragmentStackLayout.setSelectedChildIndex(this.tabHostIndex, true);
                screen = 1;
            }
            else if (screen == 5)
            {
                // transitionOut starts no animation for id 5, so this branch only resets the
                // screen code to 1.
                this.transitionOut(5);
                screen = 1;
            }
            else if (screen == 4)
            {
                // open the wizard activity to edit the vehicle
                this.transitionOut(4);
                screen = 1;
            }
            this.currentScreen = screen;
        }
    }

    /**
     * Sends BEGIN_SCREEN_TRANSITION before a slide and END_SCREEN_TRANSITION after it, so other
     * receivers can react while a slide is in progress.
     */
    private void broadcastTransitionStateIntent(boolean isStarting)
    {
        // create broadcast intent and launch it

        Intent broadcastIntent;

        if (isStarting)
        {
            broadcastIntent = new Intent("BEGIN_SCREEN_TRANSITION");
        }
        else
        {
            broadcastIntent = new Intent("END_SCREEN_TRANSITION");
        }

        this.sendBroadcast(broadcastIntent);
    }

    ////////////////////////////////
    // Log Manager Rebranding
    ////////////////////////////////
    private boolean checkForRebrandingNeeded()
    {
        // Returns true whenever a rebrand is needed, even when one is already running and no new
        // attempt starts, so the caller holds back prompts for that whole time.
        boolean isChecking = false;

        if (logManager.isRebrandNeeded())
        {
            isChecking = true;
            if (!logManager.isRebrandActive())
            {
                attemptRebrand();
            }
        }

        return isChecking;
    }

    @Override
    protected void endRebrand()
    {
        // Once the rebrand ends, the prompts held back by checkForRebrandingNeeded get another
        // chance.
        super.endRebrand();
        this.safePromptForVehicleIdentification();
    }

    ////////////////////////////////
    // Prompting Methods
    ////////////////////////////////
    private void checkForVehicleIdentificationPrompt()
    {
        // before showing any prompt, make sure another dialog isn't
        // already active
        if ( !this.userPromptOpen )
        {
            // Cases are checked in priority order (ambiguous results, then an unidentified
            // vehicle, then an identified vehicle asking to be selected), so at most one prompt is
            // shown per call.
            if ( this.vehicleIdentificationManager.hasAmbiguousVehicleDataBlock() )
            {
                // skip this prompt once if the user declined to pick a vehicle last time
                if ( this.blockNextIdentifyVehiclePrompt )
                {
                    // Consumes the flag so that only one prompt is skipped and the next call
                    // prompts again.
                    this.blockNextIdentifyVehiclePrompt = false;
                }
                else
                {
                    promptUserToDisambiguateIdentifiedVehicle( this.vehicleIdentificationManager.getActiveAmbiguousVehicles() );
                }
            }
            else if ( this.vehicleIdentificationManager.hasUnidentifiedVehicleDataBlock() )
            {
                this.promptUserToAddIdentifiedVehicle();
            }
            else if ( this.vehicleIdentificationManager.hasActiveVehicleThatRequestsSelection() )
            {
                // only prompt if the identified vehicle isn't already the last selected one
                if (this.preferencesStore.getLastVehicleId() != this.vehicleIdentificationManager.getActiveIdentifiedVehicle().getId())
                {
                    this.promptUserToSelectActiveVehicle();
                }
                else
                {
                    // reset the flag so future VID manager tasks can fire off the prompt correctly.
                    this.vehicleIdentificationManager.promptedActiveVehicleSelection();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // VID Identification Dialogs
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Lets the user choose among multiple ambiguous VID results
     * 
     * @param identifiedVehicles
     */
    private void promptUserToDisambiguateIdentifiedVehicle( List< Vehicle > identifiedVehicles )
    {
        // the selection activity handles all user actions on its own
        Intent selectVehicleIntent = new Intent(this, SelectVehicleActivity.class);
        // The choice is made inside the selection activity; its result comes back to
        // wasActivityResultHandled under request code 6.
        this.startActivityForResult( selectVehicleIntent, ACTIVITY_DISAMBIGUATE_VEHICLE_RESULT_CODE );
    }

    /**
     * Prompts the user to make the identified vehicle the active one
     */
    private void promptUserToSelectActiveVehicle()
    {
        this.prepareDialogStateForUserPrompt();

        // Tells the manager that the selection prompt was made, the same call used when the
        // vehicle is already the last selected one.
        this.vehicleIdentificationManager.promptedActiveVehicleSelection();
        // Created on first use and reused for every later select dialog.
        if (this.selectActiveVehicleListener == null)
        {
            this.selectActiveVehicleListener = new SelectActiveVehicleDialogListener();
        }
        this.showAcceptDeclineDialog( R.string.SID_MSG_SELECT_VEHICLE, null, this.selectActiveVehicleListener );
    }

    @Override
    public void safePromptForVehicleIdentification()
    {
        // don't display dialogs while potentially rebranding or potentially upgrading the
        // logged vehicle data
        boolean isVehicleRunning = mVehicleDomain.getIsExecuting();
        if ( !isVehicleRunning && !vehicleIdentificationManager.getIsRunningVehicleIdTask())
        {
            if ( !this.checkForRebrandingNeeded() )
            {
                this.checkForVehicleIdentificationPrompt();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Nested Classes
    ///////////////////////////////////////////////////////////////////////////
    
    private class EditProfileTransitionAnimationListener implements Animation.AnimationListener 
    {
        /**
         * The view is used only for its context when the wizard intent is built; the vehicle id is
         * the last vehicle id read in transitionOut.
         */
        private View mView;
        private int mVehicleId;
        
        public EditProfileTransitionAnimationListener(View view, int vehicleId)
        {
            mView = view;
            mVehicleId = vehicleId;
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Starts the wizard only after the flip-out has finished, so the layout is already
            // hidden when the new activity opens.
            launchVehicleWizardActivity();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationStart(Animation animation) {}
        
        private void launchVehicleWizardActivity()
        {
            
            Intent i = new Intent(mView.getContext(), VehicleWizardActivity.class);
            // The wizard receives the vehicle id under "VID" and a REQUEST_TRANSITION extra; its
            // result returns here under request code 5.
            i.putExtra("ADD_VEHICLE_MODE", 8);
            i.putExtra("VID", mVehicleId);
            i.putExtra( "REQUEST_TRANSITION", 0);
            VehicleProfileActivity.this.startActivityForResult( i, ACTIVITY_EDIT_VEHICLE_RESULT_CODE ); 
        }
        
    }

    /**
     * Wraps each animated slide of the stack layout in begin and end transition broadcasts.
     */
    private class ViewPagerSlidingCoverAnimationListener implements SlidingCoverStackLayout.OnSlidingCoverAnimationListener
    {
        @Override
        public void beginSlide()
        {
            VehicleProfileActivity.this.broadcastTransitionStateIntent(true);
        }

        @Override
        public void endSlide()
        {
            VehicleProfileActivity.this.broadcastTransitionStateIntent(false);
        }
    }

    private class VehicleProfileNavigationBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the two actions registered in onStart reach this receiver; any other action
            // would fall through both branches.
            String action = intent.getAction();
            if (action.equals("CHANGE_SCREEN"))
            {
                // A missing extra defaults to 1, the tab host.
                int screen =
                        intent.getIntExtra("CHANGE_SCREEN_KEY", 1);
                VehicleProfileActivity.this.setScreen(screen);
            }
            else if (action.equals("EXIT_PROFILE"))
            {
                // Opens the landing page and finishes this activity, so back does not return here.
                Intent intent2 = new Intent(context, LandingPageActivity.class);

                VehicleProfileActivity.this.startActivity(intent2);
                VehicleProfileActivity.this.finish();
            }
        }
    }

    /**
     * this dialog listener gets feedback from the "VID Active Vehicle Accept/Decline"
     * dialog and makes the identified vehicle the active one if accepted
     */
    private class SelectActiveVehicleDialogListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener
    {
        @Override
        public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment uScanDialog, boolean accepted )
        {
            // Both dismissal and cancel clear the open-prompt flag, which otherwise blocks every
            // later identification prompt.
            VehicleProfileActivity.this.userPromptOpen = false;
            if ( accepted )
            {
                // On accept, the current identified vehicle's id is broadcast as the vehicle to
                // set on the profile.
                int activeVehicleId = VehicleProfileActivity.this.vehicleIdentificationManager.getActiveIdentifiedVehicle().getId();
                VehicleProfileNavigationEvent.broadcastSetVehicleIntent(VehicleProfileActivity.this, activeVehicleId);
            }
        }

        @Override
        public void cancel()
        {
            VehicleProfileActivity.this.userPromptOpen = false;
        }
    }

    /**
     * Only completion of an identification run triggers anything here; start and disconnect do
     * nothing.
     */
    private class ProfileVehicleIdentificationDelegate implements VehicleIdentificationManagerDelegate
    {
        @Override
        public void vehicleIdInitiated()
        {
        }

        @Override
        public void vehicleIdComplete(Vehicle guessedVehicle, List<Vehicle> exactVehicles)
        {
            VehicleProfileActivity.this.safePromptForVehicleIdentification();
        }

        @Override
        public void vehicleDisconnected(boolean vehicleActual)
        {
        }
    }

}
