/*
 * Hosts the profile screen for the selected vehicle: a row of radio buttons swaps a child
 * container between up to six child fragments, each created on first use and then hidden or shown
 * rather than replaced, so each keeps its state. Data arrives through the vehicle-profile data
 * domain. The fragment registers as a DomainDataManager delegate, and each update() stores the
 * domain's Data and then restores the selected vehicle's saved tab, shows a pending removal prompt
 * and refreshes the connected-vehicle indicator. Broadcasts (CHANGE_VEHICLE, CHANGE_TAB,
 * REMOVE_SELECTED_VEHICLE) and vehicle-identification callbacks lead into the same methods. The
 * domain delegate and the identification delegate are dropped in onPause and restored in onResume.
 */
package com.belralix.uscan.control.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.RemoveVehicleLauncher;
import com.belralix.uscan.control.fragment.dialog.RemoveVehicleDialogFragment;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.Vehicle;

import java.util.List;

/**
 * UI implementation of a fragment hosting the current Vehicle Profile with a
 * tab switcher.
 * 
 */
public class VehicleProfileTabHostFragment extends
		VehicleProfileNavigatorBaseFragment implements
		RemoveVehicleDialogFragment.RemoveVehicleDialogListener, OnBackPressedListener, DomainDataManagerDelegate
{
	/**
	 * Callback supplied by the host; update() calls it on every successful update that has at
	 * least one available vehicle.
	 */
	public interface VehicleIdentificationPrompter {
		/**
		 * Prompts the user for vehicle identification when appropriate.
		 */
		void safePromptForVehicleIdentification();
	}

	/**
	 * The provider may stay null, in which case update() skips the identification prompt; it is
	 * read only inside update().
	 */
	public void setVehicleIdentificationCheckUIProvider(VehicleIdentificationPrompter provider) {
		mIdProvider = provider;
	}

	// Static Data:
	private static String REMOVE_VEHICLE_DIALOG_TAG = "REMOVE_VEHICLE_DIALOG_TAG";

	// Listeners:
	private ModalTouchBlockerOnTouchListener modalTouchListener;
	/**
	 * One instance serves both the settings and garage buttons, which it tells apart by view id.
	 */
	private NavigationVehicleProfileOnClickListener navProfileListener;
	/**
	 * One instance serves all six tab buttons; each button's tag holds the tab index it selects.
	 */
	private NavigationRadioOnClickListener navTabClickListener;

	// Strongly typed references to subordinate fragments (remain in memory):
	private VehicleProfileFragment profileFragment;
	private DiagnosticsShellFragment diagnosticsFragment;
	private ServiceFragment serviceFragment;
	private ActivityLogFragment activityLogFragment;
	private MarketFragment marketFragment;
	private FirestoneWebFragment firestoneFragment;
	/**
	 * Child currently shown, or null before the first load; loadFragment compares against it to
	 * skip redundant transactions and hides it before showing the next child.
	 */
	private Fragment visibleFragment;

	// Member Fields:
	private View fragmentHostView;
	/**
	 * Overlay that, while visible, consumes ACTION_DOWN touches and broadcasts a screen-1 request
	 * through ModalTouchBlockerOnTouchListener.
	 */
	private View modalInteractionBlockerView;
	/**
	 * Set by the settings/garage listener; when the scroll animation stops,
	 * setScrollAnimationRunning shows the blocker once and clears this flag.
	 */
	private boolean showBlockerAfterAnimationCompletes;

	// Menu Buttons:
	private RadioButton profileButton;
	private RadioButton diagnosticsButton;
	private RadioButton serviceButton;
	private RadioButton activityButton;
	private RadioButton martButton;
	private RadioButton firestoneButton;

	/**
	 * True only while unregistered from DomainDataManager (after onPause), so onResume registers
	 * again exactly once and the onResume that follows onCreate does not register a second time.
	 */
	private boolean mRegisterDataDomainOnResume;

	/**
	 * The visible child if it implements OnBackPressedListener, otherwise null; loadFragment keeps
	 * it in step with visibleFragment.
	 */
	private OnBackPressedListener mBackPressedListener;

	private SharedPreferencesStore preferencesStore;

	private VehicleIdentificationManager vehicleIdentificationManager;
	private VehicleTabHostIdentificationDelegate vehicleIdentificationDelegate;

	/**
	 * Fetched once in onCreate; applySelectedVehicleConnectedState checks its getIsExecuting so no
	 * upgrade starts while the domain is busy.
	 */
	private VehicleProfileDataDomain	mDomain;
	/**
	 * Latest snapshot from update(); it is null until the first update, which is why the receiver,
	 * the tab listener, onResume and the identification delegate all check it.
	 */
	private VehicleProfileDataDomain.Data mData;
	/**
	 * Tab last applied by setSelectedTabByIndex; update() compares the vehicle's stored tab index
	 * against it. It starts at 0, matching the profile tab that onCreateView loads.
	 */
	private int mCurrentTabIndex;
	/**
	 * Id of the vehicle whose upgrade is in progress, or -1 for none. It blocks a second upgrade
	 * start and lets update() close the progress dialog once that vehicle no longer needs an
	 * upgrade.
	 */
	private int mUpgradingVehicleId;
	/**
	 * True from the removeVehicle request until the next update(), which closes the progress
	 * dialog; disconnect callbacks are ignored meanwhile.
	 */
	private boolean mIsRemovingVehicle;

	/**
	 * Created on the first removal prompt and released in onDestroy.
	 */
	private RemoveVehicleLauncher mRemoveVehicleLauncher;

	private VehicleProfileTabHostFragmentBroadcastReceiver tabHostReceiver;

	private VehicleIdentificationPrompter mIdProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Activity activity = this.getActivity();

		// Register a Broadcast receiver on our "tabHostReceiver".
		tabHostReceiver = new VehicleProfileTabHostFragmentBroadcastReceiver();
		// The receiver is registered in onCreate and unregistered in onDestroy, so it keeps
		// receiving while the fragment is paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CHANGE_VEHICLE");
		filter.addAction("CHANGE_TAB");
		filter.addAction("REMOVE_SELECTED_VEHICLE");
		activity.registerReceiver(tabHostReceiver, filter);

		navProfileListener = new NavigationVehicleProfileOnClickListener();
		navTabClickListener = new NavigationRadioOnClickListener();
		modalTouchListener = new ModalTouchBlockerOnTouchListener();


		this.preferencesStore = SharedPreferencesStore.getStore(activity);

		this.vehicleIdentificationManager = VehicleIdentificationManager.getManager(activity);
		this.vehicleIdentificationDelegate = new VehicleTabHostIdentificationDelegate();

		// Start on the profile tab with no upgrade tracked and no removal pending.
		mCurrentTabIndex = 0;
		mUpgradingVehicleId = -1;
		mIsRemovingVehicle = false;

		// The domain is looked up by the same string getDataDomainKey returns.
		DomainDataManager mgr = DomainDataManager.getDomainDataManager(getActivity());
		mDomain = (VehicleProfileDataDomain) mgr.getDataDomain(getDataDomainKey());

		// Leaves mRegisterDataDomainOnResume false, so the first onResume does not register again.
		RegisterDataDomainDelegate();

		// Make sure the power train product was at least purchased.
		ProductManager productManager = ProductManager.getManager(activity);
		productManager.getProductCatalog().purchasePowerTrain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		this.mainView = inflater.inflate(R.layout.fragment_vehicle_profile_tab_host, container, false);
		// The view starts disabled if the base class reports a scroll animation running.
		this.mainView.setEnabled(!this.isAnimationRunning);

		this.fragmentHostView = this.mainView.findViewById(R.id.vehicle_profile_tab_host_fragment_container);

		ImageButton settingsButton = (ImageButton) this.mainView.findViewById(R.id.vehicle_profile_button_settings);
		settingsButton.setOnClickListener(this.navProfileListener);
		ImageButton garageButton = (ImageButton) this.mainView.findViewById(R.id.vehicle_profile_button_garage);
		garageButton.setOnClickListener(this.navProfileListener);

		ImageButton shareButton = (ImageButton) this.mainView.findViewById(R.id.vehicle_profile_button_share);
		shareButton.setOnClickListener(new SharingOnClickListener());

		this.profileButton = (RadioButton) this.mainView.findViewById(R.id.vehicle_profile_tab_radio_button_profile);
		// Tags 0 to 5 are the indexes setSelectedTabByIndex understands: profile, diagnostics,
		// service, activity log, mart and the web tab, in that order; the click listener casts the
		// tag back to Integer.
		this.profileButton.setTag(0);
		this.profileButton.setOnClickListener(this.navTabClickListener);

		this.diagnosticsButton = (RadioButton) this.mainView.findViewById(R.id.vehicle_profile_tab_radio_button_diagnostics);
		this.diagnosticsButton.setTag(1);
		this.diagnosticsButton.setOnClickListener(this.navTabClickListener);

		this.serviceButton = (RadioButton) this.mainView.findViewById(R.id.vehicle_profile_tab_radio_button_service);
		this.serviceButton.setTag(2);
		this.serviceButton.setOnClickListener(this.navTabClickListener);

		this.activityButton = (RadioButton) this.mainView.findViewById(R.id.vehicle_profile_tab_radio_button_activity_log);
		this.activityButton.setTag(3);
		this.activityButton.setOnClickListener(this.navTabClickListener);

		this.martButton = (RadioButton) this.mainView.findViewById(R.id.vehicle_profile_tab_radio_button_mart);
		this.martButton.setTag(4);
		this.martButton.setOnClickListener(this.navTabClickListener);

		this.firestoneButton = (RadioButton) this.mainView.findViewById(R.id.vehicle_profile_tab_radio_button_firestone);
		this.firestoneButton.setTag(5);
		this.firestoneButton.setOnClickListener(this.navTabClickListener);

		this.modalInteractionBlockerView = this.mainView.findViewById(R.id.vehicle_profile_modal_interaction_blocker);
		this.modalInteractionBlockerView.setOnTouchListener(this.modalTouchListener);
		// The blocker starts hidden; only setScrollAnimationRunning shows it again.
		this.modalInteractionBlockerView.setVisibility(View.GONE);

		// Only one of the mart and Firestone tabs is shown, depending on the brand.
		if ((AppConstants.SELECTEDBRAND == Brand.ALLSTATE))
		{
			this.martButton.setVisibility(View.GONE);
		}
		else
		{
			this.firestoneButton.setVisibility(View.GONE);
		}

		// The service tab is always hidden.
		this.serviceButton.setVisibility(View.GONE);

		// Runs the tab click path for index 0, so the view always opens on the profile tab; if
		// mData is already set, index 0 is also written into the selected vehicle's navigation
		// state.
		this.navTabClickListener.onClick(this.profileButton);

		return this.mainView;
	}

	/**
	 * Undoes the receiver registration from onCreate and releases the removal launcher.
	 */
	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(tabHostReceiver);
		if (mRemoveVehicleLauncher != null) {
			mRemoveVehicleLauncher.onDestroy();
			mRemoveVehicleLauncher = null;
		}

		super.onDestroy();
	}

	/**
	 * Paired with UnRegisterDataDomainDelegate; the flag records which of the two ran last.
	 */
	private void RegisterDataDomainDelegate()
	{
		DomainDataManager mgr = DomainDataManager.getDomainDataManager(getActivity());
		mgr.registerDelegate(this);
		mRegisterDataDomainOnResume = false;
	}

	private void UnRegisterDataDomainDelegate()
	{
		DomainDataManager mgr = DomainDataManager.getDomainDataManager(getActivity());
		mgr.unRegisterDelegate(this);
		mRegisterDataDomainOnResume = true;
	}

	/**
	 * While paused, no domain updates or identification callbacks reach this fragment; onResume
	 * restores both.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		UnRegisterDataDomainDelegate();
		this.vehicleIdentificationManager.removeDelegate(this.vehicleIdentificationDelegate);
	}

	/**
	 * Re-registers if paused, re-adds the identification delegate, reapplies the indicator for the
	 * current data (callbacks were off while paused), then asks the manager to refresh.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (mRegisterDataDomainOnResume) {
			RegisterDataDomainDelegate();
		}
		this.vehicleIdentificationManager.addDelegate(this.vehicleIdentificationDelegate);
		if (mData != null)
			applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
		DomainDataManager.getDomainDataManager(getActivity()).refreshData(null, false);
	}

	/**
	 * Runs after the base class updates isAnimationRunning. Example: tapping garage sets the flag;
	 * when the animation ends, the blocker becomes visible and the flag clears; the next animation
	 * end hides it. The null check covers calls before onCreateView.
	 */
	@Override
	public void setScrollAnimationRunning(boolean isRunning) {
		super.setScrollAnimationRunning(isRunning);
		if (!this.isAnimationRunning && this.modalInteractionBlockerView != null) {
			if(this.showBlockerAfterAnimationCompletes)
			{
				this.showBlockerAfterAnimationCompletes = false;
				this.modalInteractionBlockerView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.modalInteractionBlockerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing before the view exists or when the fragment is already visible. Otherwise it
	 * hides the current child, then adds the new one to the container on first use or shows it if
	 * already added. It commits with state loss allowed and swallows IllegalStateException,
	 * skipping the visibleFragment assignment if the exception comes before it.
	 */
	private void loadFragment(Fragment fragment)
	{
		if(this.fragmentHostView != null)
		{
			try {
				if(this.visibleFragment != fragment)
				{
					FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
					if(this.visibleFragment != null)
						transaction.hide(this.visibleFragment);

					// The back listener is switched before the commit so back presses follow the
					// incoming child.
					if(fragment instanceof OnBackPressedListener)
						this.mBackPressedListener = (OnBackPressedListener) fragment;
					else
						this.mBackPressedListener = null;

					if(!fragment.isAdded())
						transaction.add(this.fragmentHostView.getId(), fragment, null);
					else
						transaction.show(fragment);
					transaction.commitAllowingStateLoss();

					this.visibleFragment = fragment;

					// Let the newly shown fragment refresh its content.
					if(this.visibleFragment instanceof RefreshShowHideFragment) {
						((RefreshShowHideFragment)this.visibleFragment).refreshOnShow();
					}
				}
			}
			catch (IllegalStateException ignored) { }
		}
	}

	/**
	 * Linear search returning the first vehicle with the id, or null when none matches or the list
	 * is empty.
	 */
	private Vehicle selectVehicleFromListById(List<Vehicle> vehicles, int ID)
	{
		for (Vehicle vehicle : vehicles)
		{
			if(vehicle.getId() == ID)
				return vehicle;
		}
		return null;
	}

	/**
	 * Each case creates its fragment once and keeps it for the host's life. It records the index
	 * in the vehicle's navigation state when a vehicle is given, loads the fragment and checks its
	 * button. Example: index 3 creates the activity log fragment once, stores 3 and sets
	 * mCurrentTabIndex to 3. An index outside 0 to 5 changes nothing.
	 */
	private void setSelectedTabByIndex(int tabIndex, Vehicle currentVehicle) {
		boolean isValid = true;
		switch (tabIndex) {
			case 0:
				if (profileFragment == null) {
					profileFragment = new VehicleProfileFragment();
				}
				if (currentVehicle != null) {
					currentVehicle.getNavigationState()
							.setSelectedProfileTabIndex(tabIndex);
				}
				loadFragment(profileFragment);
				checkRadioIfNeeded(profileButton);
				break;
			case 1:
				if (diagnosticsFragment == null) {
					diagnosticsFragment = new DiagnosticsShellFragment();
				}
				if (currentVehicle != null) {
					currentVehicle.getNavigationState()
							.setSelectedProfileTabIndex(tabIndex);
				}
				loadFragment(diagnosticsFragment);
				checkRadioIfNeeded(diagnosticsButton);
				break;
			case 2:
				if (serviceFragment == null) {
					serviceFragment = new ServiceFragment();
				}
				if (currentVehicle != null) {
					currentVehicle.getNavigationState()
							.setSelectedProfileTabIndex(tabIndex);
				}
				loadFragment(serviceFragment);
				checkRadioIfNeeded(serviceButton);
				break;
			case 3:
				if (this.activityLogFragment == null) {
					this.activityLogFragment = new ActivityLogFragment();
				}
				if (currentVehicle != null) {
					currentVehicle.getNavigationState()
							.setSelectedProfileTabIndex(tabIndex);
				}
				loadFragment(this.activityLogFragment);
				checkRadioIfNeeded(this.activityButton);
				break;
			case 4:
				if (this.marketFragment == null) {
					this.marketFragment = new MarketFragment();
				}
				if (currentVehicle != null) {
					currentVehicle.getNavigationState()
							.setSelectedProfileTabIndex(tabIndex);
				}
				loadFragment(this.marketFragment);
				checkRadioIfNeeded(this.martButton);
				break;
			case 5:
				if (this.firestoneFragment == null) {
					this.firestoneFragment = new FirestoneWebFragment();
				}
				if (currentVehicle != null) {
					currentVehicle.getNavigationState()
							.setSelectedProfileTabIndex(tabIndex);
				}
				loadFragment(this.firestoneFragment);
				checkRadioIfNeeded(this.firestoneButton);
				break;
			default:
				isValid = false;
		}

		if (isValid)
			mCurrentTabIndex = tabIndex;
	}

	/**
	 * Calling it on a button that is already checked leaves it untouched.
	 */
	private void checkRadioIfNeeded(RadioButton radioButton)
	{
		if(!radioButton.isChecked())
			radioButton.setChecked(true);
	}

	/**
	 * Returns the visible child's answer, or false when that child does not handle back, leaving
	 * the press to the caller.
	 */
	@Override
	public boolean onBackPressed() {
		if(this.mBackPressedListener != null)
			return this.mBackPressedListener.onBackPressed();
		return false;
	}

	/**
	 * Compares the id with the manager's active identified vehicle and sets the profile button's
	 * bottom drawable to connected or not connected. When connected, it may start an upgrade.
	 * Example: selected vehicle 12 is connected, needs an upgrade, nothing is busy and
	 * mUpgradingVehicleId is -1; a dialog opens, mUpgradingVehicleId becomes 12 and a
	 * DISCOVERMODULES process starts. Later calls skip this until update() resets the id.
	 */
	private void applySelectedVehicleConnectedState(int activeVehicleId) {
		Resources resources = getResources();
		Vehicle connectedVehicle = vehicleIdentificationManager.getActiveIdentifiedVehicle();
		if (connectedVehicle != null && connectedVehicle.getId() == activeVehicleId) {
			this.profileButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, resources.getDrawable(R.drawable.selector_vehicle_connected_tab));

			Vehicle selected = mData.getSelectedVehicle();
			if (selected.getId() == activeVehicleId
					&& selected.getIsUpgradeRequired()
					&& !mDomain.getIsExecuting()
					&& !vehicleIdentificationManager.getIsRunningVehicleIdTask()
					&& mUpgradingVehicleId == -1) {

				// Show progress while the connected vehicle is upgraded.
				String strUpgrading = getResources().getString(R.string.SID_FORMAT_VEHICLE_IS_UPGRADING);
				((UScanActivityBase) getActivity()).openProgressDialog(String.format(strUpgrading, selected.getNickName()));
				mUpgradingVehicleId = selected.getId();

				ActivityLogManager.getManager(getActivity()).startProcess(
						"DISCOVERMODULES",
						selected,
						"UPGRADE VEHICLE",
						null
				);
			}
		} else {
			this.profileButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, resources.getDrawable(R.drawable.selector_vehicle_not_connected_tab));
		}
	}

	/**
	 * Needs mData set and a UScanActivityBase host; this fragment is passed as the dialog
	 * listener, so confirmation returns through onRemoveClicked.
	 */
	private void showRemoveDialog() {
		if (mRemoveVehicleLauncher == null) {
			FragmentActivity activity = getActivity();
			if (activity instanceof UScanActivityBase)
				mRemoveVehicleLauncher = new RemoveVehicleLauncher((UScanActivityBase) activity);
			else
				throw new IllegalStateException("A RemoveVehicleLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
		}

		mRemoveVehicleLauncher.launchRemoveVehicleDialog(
				mData.getSelectedVehicle().getNickName(),
				this,
				REMOVE_VEHICLE_DIALOG_TAG
		);
	}

	/**
	 * The flag is set before removeVehicle so the update that follows closes the progress dialog
	 * opened here.
	 */
	private void onRemoveSelectedVehicle() {
		DomainDataManager mgr = DomainDataManager.getDomainDataManager(getActivity());
		VehicleProfileDataDomain vpdd = (VehicleProfileDataDomain) mgr.getDataDomain(getDataDomainKey());

		Vehicle vehicle = mData.getSelectedVehicle();
		((UScanActivityBase)getActivity()).openProgressDialog();
		mIsRemovingVehicle = true;
		vpdd.removeVehicle(vehicle);
	}

	/**
	 * Dialog callback when the user confirms removal.
	 */
	@Override
	public void onRemoveClicked() {
		onRemoveSelectedVehicle();
	}

	//
	// DomainDataManagerDelegate impl.
	//

	@Override
	public String getDataDomainKey() {
		// The same key selects the domain in onCreate, onRemoveSelectedVehicle and the broadcast
		// receiver.
		return "VehicleProfileDataDomain";
	}

	/**
	 * Stores the new data and closes any removal progress dialog. On success with at least one
	 * vehicle, it settles a pending upgrade, prompts for identification, restores the saved tab,
	 * shows a requested removal prompt and refreshes the indicator. Otherwise it leaves the
	 * profile.
	 */
	@Override
	public void update(KeyedDataDomain<?> dd) {
		VehicleProfileDataDomain vdd = (VehicleProfileDataDomain)dd;
		mData = vdd.getData();

		if (mIsRemovingVehicle) {
			mIsRemovingVehicle = false;
			((UScanActivityBase)getActivity()).closeAndResetProgressDialog();
		}

		if (vdd.getResultState() && mData.getAvailableVehicles().size() > 0) {

			// Finds the vehicle being upgraded; the dialog closes only when its upgrade flag has
			// cleared, and if it is absent or still needs an upgrade the wait continues.
			if (mUpgradingVehicleId != -1)
			{
				for (Vehicle v : mData.getAvailableVehicles()) {
					if (mUpgradingVehicleId == v.getId())
					{
						if (!v.getIsUpgradeRequired()) {
							mUpgradingVehicleId = -1;
							((UScanActivityBase) getActivity()).closeAndResetProgressDialog();
						}
						break;
					}
				}
			}

			if (mIdProvider != null) {
				mIdProvider.safePromptForVehicleIdentification();
			}

			Vehicle currentVehicle = mData.getSelectedVehicle();
			int tabIndex = currentVehicle.getNavigationState().getSelectedProfileTabIndex();
			if (tabIndex != mCurrentTabIndex) {
				// Show the tab stored in the vehicle's navigation state if it differs from the current one.
				setSelectedTabByIndex(tabIndex, currentVehicle);
			}

			// A delete confirmation requested by the data opens the remove dialog.
			if (mData.getPromptUserForDelete()) {
				showRemoveDialog();
			}

			applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
		} else {
			// On failure or an empty vehicle list, clears the stored last vehicle id to -1 and
			// broadcasts EXIT_PROFILE.
			preferencesStore.setLastVehicleId(-1);
			Intent singleClusterViewIntent = new Intent("EXIT_PROFILE");
			getActivity().sendBroadcast(singleClusterViewIntent);
		}
	}

	/**
	 * Ignores every action until mData is set. Both vehicle actions read the CHANGE_VEHICLE_KEY
	 * extra, defaulting to -1. A different vehicle is passed to the domain, selected or marked for
	 * deletion, and its result comes back through update(). For the already selected vehicle, a
	 * change only refreshes the indicator and a removal opens the dialog directly; -1 only
	 * refreshes the indicator.
	 */
	private class VehicleProfileTabHostFragmentBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String intentAction = intent.getAction();

			if(mData != null && (intentAction.equals("CHANGE_VEHICLE") || intentAction.equals("REMOVE_SELECTED_VEHICLE")))
			{
				int selectedVehicleID = intent.getIntExtra("CHANGE_VEHICLE_KEY", -1);
				if(selectedVehicleID != -1)
				{
					if (mData.getSelectedVehicle().getId() != selectedVehicleID)
					{
						Vehicle selectedVehicle = selectVehicleFromListById(mData.getAvailableVehicles(), selectedVehicleID);
						DomainDataManager dataMgr = DomainDataManager.getDomainDataManager(context);
						VehicleProfileDataDomain vpdd = (VehicleProfileDataDomain)dataMgr.getDataDomain(getDataDomainKey());

						if (intentAction.equals("CHANGE_VEHICLE"))
							vpdd.setSelected(selectedVehicle);
						else
							vpdd.setSelectedForDeletion(selectedVehicle);
					}
					else {
						if (intentAction.equals("CHANGE_VEHICLE"))
							applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
						else
							showRemoveDialog();
					}
				}
				else {
					applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
				}
			} else if (intentAction.equals("CHANGE_TAB") && mData != null) {
					// CHANGE_TAB stores the CHANGE_TAB_KEY extra (default 0) in the navigation
					// state before applying it.
					mData.getSelectedVehicle().getNavigationState().setSelectedProfileTabIndex(intent.getIntExtra("CHANGE_TAB_KEY", 0));
					setSelectedTabByIndex(
							mData.getSelectedVehicle().getNavigationState().getSelectedProfileTabIndex(),
							mData.getSelectedVehicle()
					);
			}
		}
	}

	/**
	 * The flag is set before the broadcast so the blocker appears once the resulting scroll
	 * animation completes.
	 */
	private class NavigationVehicleProfileOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			VehicleProfileTabHostFragment.this.showBlockerAfterAnimationCompletes = true;
			switch (v.getId()) {
				case R.id.vehicle_profile_button_settings:
					// Settings screen
					VehicleProfileTabHostFragment.this.broadcastSetScreenIntent(0);
					break;
				case R.id.vehicle_profile_button_garage:
					// Garage screen
					VehicleProfileTabHostFragment.this.broadcastSetScreenIntent(2);
					break;
			}
		}

	}
	
	/**
	 * Shares a capture of the whole main view under the share title; the host must be a
	 * UScanActivityBase for the cast.
	 */
	private class SharingOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UScanActivityBase activity = (UScanActivityBase) getActivity();
			SharingManager sharing = SharingManager.getManager(activity);
			sharing.shareView(activity, VehicleProfileTabHostFragment.this.mainView, activity.getResources().getString(R.string.SID_TITLE_SHARE_USCAN));
		}
	}

	/**
	 * Passing the selected vehicle makes its navigation state remember the chosen tab.
	 */
	private class NavigationRadioOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Integer tabIndex = (Integer) v.getTag();

			if(VehicleProfileTabHostFragment.this.mData != null) {
				setSelectedTabByIndex(tabIndex, VehicleProfileTabHostFragment.this.mData.getSelectedVehicle());
			}else{
				setSelectedTabByIndex(tabIndex, null);
			}
		}
	}

	/**
	 * Only ACTION_DOWN is consumed and acted on; every other action returns false.
	 */
	private class ModalTouchBlockerOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Return to the vehicles screen.
				VehicleProfileTabHostFragment.this.broadcastSetScreenIntent(1);
			} else {
				consumed = false;
			}
			return consumed;
		}
	}

	/**
	 * Added in onResume and removed in onPause; initiation events need no handling here.
	 */
	private class VehicleTabHostIdentificationDelegate implements VehicleIdentificationManagerDelegate {
		@Override
		public void vehicleIdInitiated() {

		}

		/**
		 * Only an identification that found a vehicle refreshes the indicator.
		 */
		@Override
		public void vehicleIdComplete(Vehicle vehicle, List<Vehicle> additionalVehicles) {
			if (vehicle != null && mData != null)
				applySelectedVehicleConnectedState(mData.getSelectedVehicle().getId());
		}

		@Override
		public void vehicleDisconnected(boolean disengageConnectionActivity) {
			// Disconnect events are ignored while a vehicle is being removed.
			if (!mIsRemovingVehicle && mData != null) {
				// Null check covers data without a selected vehicle.
				Vehicle vehicle = mData.getSelectedVehicle();
				if (vehicle != null)
					applySelectedVehicleConnectedState(vehicle.getId());
			}
		}
	}
}
