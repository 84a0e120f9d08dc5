/*
 * Shows the selected vehicle's profile: a header (year and make, nickname, engine, maker icon), an
 * odometer and VIN bar, a quick-check area, common and OEM code-count panels, and a service-plan
 * summary. The fragment registers as a DomainDataManager delegate under the key
 * "VehicleProfileDataDomain", and each update() call refills the views from that domain's data.
 * Each of three containers holds two SubViewToggleFragments, all added hidden in one transaction.
 * changeFragments then hides the one currently shown in a slot and shows the wanted one, tracking
 * the current choice in mCurrentFragmentCache. Quick-check scans go through a ScanLauncher created
 * on first use. When no check has been run, or the last one finished more than a day ago, update
 * may start one on its own after a one-second delay.
 */
package com.belralix.uscan.control.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.activity.scan.ScanLauncherDelegate;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.ServicePlanSubDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;
import com.belralix.uscan.model.ConnectionActivityState;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The inflate hooks from TabContentShellFragment must run before update can fill views. update
 * skips all view work while the header views are still null.
 */
public class VehicleProfileFragment extends TabContentShellFragment implements View.OnClickListener,
        DomainDataManagerDelegate {

	private static String LED_TAG = "LED_TAG";
	private static String RUN_SCAN_TAG = "RUN_SCAN_TAG";
	private static String COMMON_CODES_COUNT_TAG = "COMMON_CODES_COUNT_TAG";
	private static String OEM_CODES_COUNT_TAG = "OEM_CODES_COUNT_TAG";
	private static String COMMON_CODES_IDLESCANNING_TAG = "COMMON_CODES_IDLESCANNING_TAG";
	private static String OEM_CODES_IDLESCANNING_TAG = "OEM_CODES_IDLESCANNING_TAG";
	private static String TAG_QUICKCHECK_INFO_DIALOG = "TAG_QUICKCHECK_INFO_DIALOG";
	/**
	 * Latest domain data. It stays null until the first update, so every reader checks it first.
	 */
	private VehicleProfileDataDomain.Data mData;
	private SubViewToggleFragment mRunScanFragment;
	private SubViewToggleFragment mLedFragment;

	private SubViewToggleFragment mCommonCountFragment;
	private SubViewToggleFragment mOEMCountFragment;
	private SubViewToggleFragment mCommonIdleScanFragment;
	private SubViewToggleFragment mOEMIdleScanFragment;
	/**
	 * True only between onPause and the next onResume. It keeps the first onResume from
	 * registering a second time after onCreate already registered.
	 */
	private boolean mRegisterDataDomainOnResume;
	private SharedPreferencesStore preferencesStore;

	private ViewGroup mRunScanLedContainer;
	private View mServicePlanContainer;

	private ViewGroup mCommonCodesContainer;
	private ViewGroup mOEMCodesContainer;

	private TextView mLastCheckedValue;
	private TextView mLastCheckedLabel;
	private TextView mCommonCount;
	private TextView mOEMCount;

	private TextView mLedStatusLabel;
	private TextView mLedStatusText;

	private TextView mYearMake;
	private TextView mNickName;
	private TextView mEngine;
	private ImageView mIcon;

	private TextView mOdometer;
	private TextView mVin;

	private TextView mServicePlanHeader;
	private TextView mServicePlanDetail;
	private ImageView mServicePlanImage;
	private ImageView mToggleDisplay;
	private ImageView mCommonGlare;
	private ImageView mOEMGlare;
	private AnimationListImageView mLedDisplay;

	private VehicleProflieQuickCheckScanLauncherDelegate mScanLauncherDelegate;
	private ScanLauncher mQuickCheckScanLauncher;

    /**
     * Fragment shown in each slot: val1 is the scan/LED container, val2 the common-codes
     * container, val3 the OEM-codes container. Null means nothing in that slot has been shown yet.
     */
    private GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> mCurrentFragmentCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts all-null to match stageFragments, which hides all six fragments. The first
		// changeFragments therefore only shows and hides nothing.
		mCurrentFragmentCache = new GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment>(
				null, null, null);
		// Registers here rather than in onResume, so data can arrive before the views exist.
		// update guards against that case.
		RegisterDataDomainDelegate();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        preferencesStore = SharedPreferencesStore.getStore(activity);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering sets the flag that makes the next onResume register again, so the delegate
		// is only attached while the fragment is in the foreground.
		UnRegisterDataDomainDelegate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRegisterDataDomainOnResume) {
			RegisterDataDomainDelegate();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the launcher created in tryRunQuickCheck, so a later tryRunQuickCheck would
		// build and wire a new one.
		if (mQuickCheckScanLauncher != null) {
			mQuickCheckScanLauncher.onDestroy();
			mQuickCheckScanLauncher = null;
		}
		super.onDestroy();
	}

	private void RegisterDataDomainDelegate() {
		DomainDataManager.getDomainDataManager(getActivity())
		                              .registerDelegate(this);
		mRegisterDataDomainOnResume = false;
	}

	private void UnRegisterDataDomainDelegate() {
		DomainDataManager.getDomainDataManager(getActivity())
		                              .unRegisterDelegate(this);
		mRegisterDataDomainOnResume = true;
	}

	@Override
	public void onClick(View view) {
		// The vehicle is only needed for removal. The other branches read mData themselves.
		Vehicle v = null;
		if (mData != null) {
			v = mData.getSelectedVehicle();
		}
		switch (view.getId()) {
			case R.id.container_profile_scan_led_display:
				// When the LED view already fills the slot, a check exists, so a tap opens its
				// results. When the run-scan prompt is showing, a tap starts a new check.
				if (mCurrentFragmentCache.getVal1() == mLedFragment) {
					navigateToQuickCheck();
				} else {
					tryRunQuickCheck();
				}
				break;
			case R.id.btn_profile_edit:
				broadcastSetScreenIntent(4);
				break;
			case R.id.btn_profile_remove:
				if (v != null) {
					VehicleProfileNavigationEvent.broadcastRemoveVehicleIntent(getActivity(),
							v.getId());
				}
				break;
			case R.id.container_profile_service_header:
				navigateToService();
				break;
			// Reached by the common and OEM code containers and the quick-check header, all of
			// which open the quick-check results.
			default:
				navigateToQuickCheck();
				break;
		}

	}

	@Override
	protected int getActionMarginTopOffset() {
		return 0;
	}

	@Override
	protected boolean shadowDividerIsEnabled() {
		return true;
	}

	@Override
	protected void onHeaderClicked(View view) {
		// Picks the arrow image from the inherited actionsAreOpen state after a header tap.
		if (actionsAreOpen()) {
			mToggleDisplay.setImageResource(R.drawable.up_carrot);
		} else {
			mToggleDisplay.setImageResource(R.drawable.down_carrot);
		}
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.template_vehicle_profile_header;
	}

	@Override
	protected void postInflateHeaderLayout(final View containerView) {
		mYearMake = (TextView) containerView.findViewById(R.id.text_profile_year_make);
		mNickName = (TextView) containerView.findViewById(R.id.text_profile_nickname);
		mEngine = (TextView) containerView.findViewById(R.id.text_profile_trim);
		mIcon = (ImageView) containerView.findViewById(R.id.image_profile_icon);
		mToggleDisplay = (ImageView) containerView.findViewById(R.id.image_toggle_profile_header);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.template_vehicle_profile_content;
	}

	@Override
	protected void postInflateContentLayout(final View containerView) {
		mRunScanLedContainer = (ViewGroup) containerView.findViewById(R.id.container_profile_scan_led_display);
		mCommonCodesContainer = (ViewGroup) containerView.findViewById(R.id.container_profile_genericcodes);
		mOEMCodesContainer = (ViewGroup) containerView.findViewById(R.id.container_profile_oemcodes);
		mServicePlanContainer = (View) containerView.findViewById(R.id.container_profile_service_header);
		mServicePlanHeader = (TextView) containerView.findViewById(R.id.label_profile_service);
		mServicePlanDetail = (TextView) containerView.findViewById(R.id.label_profile_service_status);
		mServicePlanImage = (ImageView) containerView.findViewById(R.id.image_profile_service_image);

		// These three containers are set directly and must exist in the content layout. The
		// headers below go through assignViewOnClickHandler, which tolerates a missing id.
		mRunScanLedContainer.setOnClickListener(this);
		mCommonCodesContainer.setOnClickListener(this);
		mOEMCodesContainer.setOnClickListener(this);

		mLastCheckedLabel = (TextView) containerView.findViewById(R.id.label_profile_quickcheck_status);
		mLastCheckedValue = (TextView) containerView.findViewById(R.id.text_profile_quickcheck_status);

		assignViewOnClickHandler(containerView, R.id.container_profile_quickcheck_header);
		assignViewOnClickHandler(containerView, R.id.container_profile_service_header);

		// Starts hidden. Nothing shown here makes it visible again. update only sets its texts,
		// image and colours.
		mServicePlanContainer.setVisibility(View.GONE);
	}

    @Override
    protected int getSubHeaderLayoutId() {
        return R.layout.template_odometer_vin_bar;
    }

    @Override
    protected void postInflateSubHeaderLayout(final View subHeaderView) {
        mOdometer = (TextView) subHeaderView.findViewById(R.id.text_profile_odometer);
        mVin = (TextView) subHeaderView.findViewById(R.id.text_profile_vin);
    }

	@Override
	protected int getActionLayoutId() {
		return R.layout.template_edit_remove_bar;
	}

	@Override
	protected void postInflateActionLayout(final View actionView) {
		assignViewOnClickHandler(actionView, R.id.btn_profile_edit);
		assignViewOnClickHandler(actionView, R.id.btn_profile_remove);
	}

	@Override
	protected void finalizeInflate(final View containerView, final LayoutInflater inflater) {
		// Each view is inflated with attachToRoot false. This only borrows the container's layout
		// parameters, because the fragment transaction in stageFragments does the attaching.
		mRunScanFragment = new SubViewToggleFragment();
		mRunScanFragment.setView(inflater.inflate(R.layout.template_vehicle_profile_scannow,
				mRunScanLedContainer, false));

		mLedFragment = new SubViewToggleFragment();
		mLedFragment.setView(inflater.inflate(R.layout.template_led_status_display,
				mRunScanLedContainer, false));

		mCommonCountFragment = new SubViewToggleFragment();
		mCommonCountFragment.setView(inflater.inflate(R.layout.template_common_codes_count,
                mCommonCodesContainer, false));

		mCommonIdleScanFragment = new SubViewToggleFragment();
		mCommonIdleScanFragment.setView(inflater.inflate(R.layout.template_common_codes_idlescanning,
                mCommonCodesContainer, false));

		mOEMCountFragment = new SubViewToggleFragment();
		mOEMCountFragment.setView(inflater.inflate(R.layout.template_oem_codes_count,
				mOEMCodesContainer, false));

		mOEMIdleScanFragment = new SubViewToggleFragment();
		mOEMIdleScanFragment.setView(inflater.inflate(R.layout.template_oem_codes_idlescanning,
				mOEMCodesContainer, false));

		View genericCodesView = mCommonCountFragment.getView();
		View oemCodesView = mOEMCountFragment.getView();

		// These text views are looked up once here, so update can fill them whichever fragment is
		// showing.
		mCommonCount = (TextView) genericCodesView.findViewById(R.id.text_profile_common_code_count);
		mOEMCount = (TextView) oemCodesView.findViewById(R.id.text_profile_oem_code_count);

		View ledView = mLedFragment.getView();

		mLedStatusText = (TextView) ledView.findViewById(R.id.text_led_status);
		mLedStatusLabel = (TextView) ledView.findViewById(R.id.label_led_status);
		mLedDisplay = (AnimationListImageView) ledView.findViewById(R.id.image_led_status);
		// Default LED text until update sets a status from the last log entry.
		mLedStatusText.setText(getResources().getString(R.string.SID_MSG_SCANNING));

        // Centres the LED view inside its container in place of the layout parameters it got when
        // inflated.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ledView.setLayoutParams(params);

		// Must run after all six fragments have their views, since the transaction adds them.
		stageFragments();
	}

	/**
	 * Adds both alternatives to each container in one transaction and hides every one. Nothing is
	 * visible until changeFragments picks one per slot.
	 */
	private void stageFragments() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container_profile_scan_led_display, mRunScanFragment, RUN_SCAN_TAG);
		ft.add(R.id.container_profile_scan_led_display, mLedFragment, LED_TAG);

		ft.add(R.id.container_profile_genericcodes, mCommonIdleScanFragment, COMMON_CODES_IDLESCANNING_TAG);
		ft.add(R.id.container_profile_genericcodes, mCommonCountFragment, COMMON_CODES_COUNT_TAG);

		ft.add(R.id.container_profile_oemcodes, mOEMIdleScanFragment, OEM_CODES_IDLESCANNING_TAG);
		ft.add(R.id.container_profile_oemcodes, mOEMCountFragment, OEM_CODES_COUNT_TAG);

		ft.hide(mLedFragment);
		ft.hide(mRunScanFragment);
		ft.hide(mCommonIdleScanFragment);
		ft.hide(mCommonCountFragment);
		ft.hide(mOEMIdleScanFragment);
		ft.hide(mOEMCountFragment);

		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.commit();
	}

	/**
	 * Shows the wanted fragment per slot and hides the cached one, all in one committed
	 * transaction. For example, with the cache holding (RunScan, CommonIdle, OEMIdle) and a
	 * request for (Led, CommonCount, OEMCount), it hides three, shows three and updates the cache.
	 * A slot equal to its cached value is left untouched. An all-null request does nothing.
	 */
	private void changeFragments(GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> desiredFragments) {
		SubViewToggleFragment val1 = desiredFragments.getVal1();
		SubViewToggleFragment val2 = desiredFragments.getVal2();
		SubViewToggleFragment val3 = desiredFragments.getVal3();

		if (val1 != null || val2 != null || val3 != null) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

			// Identity comparison against the cache is what decides a change. Callers must
			// therefore pass a copy of the cache (see getFragmentState), not the cache itself.
			SubViewToggleFragment cachedVal1 = mCurrentFragmentCache.getVal1();
			if (val1 != cachedVal1) {
				if (cachedVal1 != null) {
					ft.hide(cachedVal1);
				}
				ft.show(val1);
				mCurrentFragmentCache.setVal1(val1);
			}

			SubViewToggleFragment cachedVal2 = mCurrentFragmentCache.getVal2();
			if (val2 != cachedVal2) {
				if (cachedVal2 != null) {
					ft.hide(cachedVal2);
				}
				ft.show(val2);
				mCurrentFragmentCache.setVal2(val2);
			}

			SubViewToggleFragment cachedVal3 = mCurrentFragmentCache.getVal3();
			if (val3 != cachedVal3) {
				if (cachedVal3 != null) {
					ft.hide(cachedVal3);
				}
				ft.show(val3);
				mCurrentFragmentCache.setVal3(val3);
			}

			ft.commit();
		}
	}

	private void assignViewOnClickHandler(final View containerView,
										 int viewId) {
		// Missing ids are skipped, so layouts without a given header still inflate cleanly.
		View onClickLabel = (View) containerView.findViewById(viewId);
		if (onClickLabel != null) {
			onClickLabel.setOnClickListener(this);
		}
	}

	private void navigateToQuickCheck() {
		// Builds a quick-check diagnostics item with category "DI_QUICKCHECK". It navigates only
		// when a vehicle is selected, passing that vehicle's last quick-check log entry, which may
		// be null.
		DiagnosticsItem item = new DiagnosticsItem(getResources().getString(R.string.SID_HEADER_QUICKCHECK),
				"", DiagnosticsNavigationEvent.DesiredDestination.QuickCheck);
		item.setDiagnosticsItemCategory(new DiagnosticsItemCategory("DI_QUICKCHECK"));

		Vehicle v = null;
		if (mData != null) {
			v = mData.getSelectedVehicle();
		}
		if (v != null) {
			navigateToDiagnostics(v.getLastLogQuickCheckLogEntry(), item);
		}
	}

	/**
	 * Creates the launcher and its delegate once and reuses them afterwards. The host activity
	 * must be a UScanActivityBase, otherwise this throws.
	 */
	private void tryRunQuickCheck() {
		FragmentActivity activity = getActivity();

		if (mQuickCheckScanLauncher == null) {
			if (activity instanceof UScanActivityBase) {
				mQuickCheckScanLauncher = new ScanLauncher((UScanActivityBase) getActivity());
			} else {
				throw new IllegalStateException(
						"A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
			}

			mScanLauncherDelegate = new VehicleProflieQuickCheckScanLauncherDelegate();
			mQuickCheckScanLauncher.addDelegate(mScanLauncherDelegate);
		}

		// Without a selected vehicle the launcher is still created, but no scan starts.
		Vehicle currentVehicle = null;
		if (mData != null) {
			currentVehicle = mData.getSelectedVehicle();
		}

		if (currentVehicle != null) {
			// Scan type "QUICKCHECK" with the localized quick-check header as its title.
			mQuickCheckScanLauncher.performScan("QUICKCHECK", currentVehicle,
					getResources().getString(R.string.SID_HEADER_QUICKCHECK), null);
		}
	}

	/**
	 * Switches only the scan/LED slot to the LED view as soon as a scan starts. The code panels
	 * are left as they were until the next update.
	 */
	private class VehicleProflieQuickCheckScanLauncherDelegate implements ScanLauncherDelegate {

		@Override
		public void scanLaunched() {
			// Works on a copy. Setting val1 on the cache itself would make changeFragments see no
			// difference and skip showing the LED.
			GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> triple = getFragmentState();
			triple.setVal1(mLedFragment);
			changeFragments(triple);
		}
	}

	/**
	 * Returns a new triple holding the current cache values, so callers can change slots without
	 * touching mCurrentFragmentCache.
	 */
	private GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> getFragmentState() {
		return new GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment>(
				mCurrentFragmentCache.getVal1(),
				mCurrentFragmentCache.getVal2(),
				mCurrentFragmentCache.getVal3());
	}

	@Override
	public String getDataDomainKey() {
		return "VehicleProfileDataDomain";
	}

	@Override
	public void update(KeyedDataDomain<?> dataDomain) {
		// Expects only this domain type, given the key above. mData is stored even before views
		// exist, so later clicks and auto-runs see the vehicle.
		VehicleProfileDataDomain vpdd = (VehicleProfileDataDomain) dataDomain;
		mData = vpdd.getData();
		Vehicle v = mData.getSelectedVehicle();

		// getResultState gates all view work. A null mYearMake means the header is not inflated
		// yet.
		if (vpdd.getResultState() && mYearMake != null) {
			mYearMake.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), v.getYear(), v.getMake()));
			mNickName.setText(v.getNickName());
			mEngine.setText(v.getEngine());
            // A mileage of 0 leaves the odometer text as it was.
            if (v.getMileage() != 0) {
                mOdometer.setText(Integer.toString(v.getMileage()));
            }
            mVin.setText(v.getDataBlock().getVIN());
			UScanImageLoader.loadManufacturerIconFromResource(mIcon, v.getMake());

			Resources res = getResources();

			// Default when no quick check exists: the run-scan prompt plus both idle-scanning
			// panels.
			GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment> desiredFragments =
					new GenericTriple<SubViewToggleFragment, SubViewToggleFragment, SubViewToggleFragment>(mRunScanFragment,
						mCommonIdleScanFragment, mOEMIdleScanFragment);

			final ActivityLogEntry ale = v.getLastLogQuickCheckLogEntry();

			// Any log entry means the LED view replaces the run-scan prompt, with an animation
			// loaded from the entry's drawable name.
			if (ale != null) {
				UScanImageLoader.loadAnimationResourceFromPath(mLedDisplay, ale.getDrawableResourceName(), null);

				desiredFragments.setVal1(mLedFragment);

				// While a scan is running, the idle panels stay and no auto-run is attempted.
				if (ale.getLogEntryResultState() ==
						ActivityLogEntry.LogEntryResultState.Scanning) {
					mLastCheckedLabel.setVisibility(View.GONE);
					mLastCheckedValue.setText(res.getString(R.string.SID_HEADER_SCANNING));

					mLedStatusText.setText(res.getString(R.string.SID_HEADER_SCANNING));
					mLedStatusLabel.setVisibility(View.VISIBLE);
				} else {
					// Counts replace the idle panels only once a scan has ended.
					desiredFragments.setVal2(mCommonCountFragment);
					desiredFragments.setVal3(mOEMCountFragment);

					mLastCheckedValue.setText(ale.getScanDisplayString());
					mLastCheckedLabel.setVisibility(View.VISIBLE);

					switch (ale.getLogEntryResultState()) {
						case NotComplete:
							mLedStatusText.setText(getResources().getString(R.string.SID_HEADER_NOTCOMPLETE));
							mLedStatusLabel.setVisibility(View.VISIBLE);
							break;
						case Incomplete:
							mLedStatusText.setText(getResources().getString(R.string.SID_MSG_EMISSIONS_INCOMPLETE));
							mLedStatusLabel.setVisibility(View.VISIBLE);
							break;
						case Passed:
							mLedStatusText.setText(getResources().getString(R.string.SID_MSG_EMISSIONS_PASSED));
							mLedStatusLabel.setVisibility(View.VISIBLE);
							break;
						case Failed:
							mLedStatusText.setText(getResources().getString(R.string.SID_MSG_EMISSIONS_FAILED));
							mLedStatusLabel.setVisibility(View.VISIBLE);
							break;
						case Error:
							mLedStatusText.setText(getResources().getString(R.string.SID_HEADER_SCAN_ERROR));
							// Only the error state hides the LED label.
							mLedStatusLabel.setVisibility(View.GONE);
							break;
					}

					int commonCount = mData.getCommonCount();
					int oemCount = mData.getOEMCount();
					mCommonCount.setText(Integer.toString(commonCount));
					mOEMCount.setText(Integer.toString(oemCount));

                    // A count above zero gets a highlight colour: primary_color_8 when
                    // SELECTEDBRAND is Brand.WELVAVAN, otherwise primary_color_10. Zero uses
                    // primary_color_2. For example, common 3 and OEM 0 highlight only the common
                    // count.
                    if (commonCount > 0) {
                        if (AppConstants.SELECTEDBRAND
                                == Brand.WELVAVAN) {
                            mCommonCount.setTextColor(res.getColor(R.color.primary_color_8));
                        } else {
                            mCommonCount
                                    .setTextColor(res.getColor(R.color.primary_color_10));
                        }
                    } else {
                        mCommonCount.setTextColor(res.getColor(R.color.primary_color_2));
                    }
                    if (oemCount > 0) {
                        if (AppConstants.SELECTEDBRAND
                                == Brand.WELVAVAN) {
                            mOEMCount.setTextColor(res.getColor(R.color.primary_color_8));
                        } else {
                            mOEMCount.setTextColor(res.getColor(R.color.primary_color_10));
                        }
                    } else {
                        mOEMCount.setTextColor(res.getColor(R.color.primary_color_2));
                    }

					// The age check applies only to completed entries. A running scan never
					// reaches here.
					autoRunScanIfNeeded(ale.getEndDate());
				}
			} else {
				mLastCheckedLabel.setVisibility(View.GONE);
				mLastCheckedValue.setText(res.getString(R.string.SID_MSG_QUICK_CHECK_NOT_RUN));

                // No check has ever been run, so one is attempted without an age test.
                autoRunScanIfConnected();
			}

			VehicleProfileDataDomain due = vpdd ;
			// The service plan comes from a sub-domain of the same update, not from a separate
			// delegate.
			ServicePlanSubDomain spsd = (ServicePlanSubDomain) due.getSubDomain("ServicePlanDataDomain");
			List<ServicePlanGroup> groups = ((ServicePlanSubDomain.Data) spsd.getData()).getServicePlanGroups();
            // The first group is shown only with the dongle connected and at least one plan group
            // present.
            if (preferencesStore.getDongleConnected() && groups != null && groups.size() > 0) {
                ServicePlanGroup spg = groups.get(0);
                mServicePlanHeader.setText(spg.getDescription());
                mServicePlanDetail.setText(StringUtils.formatServiceNextDueText(getActivity(), spg));
                mServicePlanImage.setImageResource(spg.getIcon());

                ServiceFragment.setViewColorsBasedOnStatus(getActivity(), spg.getStatus(), R.drawable.selector_placeholder,
                        mServicePlanContainer, mServicePlanHeader, mServicePlanDetail);
            } else {
                // Known mileage on a connected dongle offers logging. Any other case (mileage 0 or
                // no dongle) offers setup. Both use the Normal status colours.
                if (v.getMileage() != 0 && preferencesStore.getDongleConnected()) {
                    mServicePlanHeader.setText(R.string.service_reminders_unavailable);
                    mServicePlanDetail.setText(R.string.service_tap_to_log);
                    mServicePlanImage.setImageResource(R.drawable.service_common_icon);

                    ServiceFragment.setViewColorsBasedOnStatus(getActivity(), ServicePlanEntry.Status.Normal,
                            R.drawable.selector_placeholder,
                            mServicePlanContainer, mServicePlanHeader, mServicePlanDetail);
                } else {
                    mServicePlanHeader.setText(R.string.service_reminders_available);
                    mServicePlanDetail.setText(R.string.service_tap_to_setup);
                    mServicePlanImage.setImageResource(R.drawable.service_common_icon);

                    ServiceFragment.setViewColorsBasedOnStatus(getActivity(), ServicePlanEntry.Status.Normal,
                            R.drawable.selector_placeholder,
                            mServicePlanContainer, mServicePlanHeader, mServicePlanDetail);
                }
            }

            // Applied last, after all texts are set, so the views fade in already filled.
            changeFragments(desiredFragments);
		}
	}

	/**
	 * Expects a non-null end date. The date is shifted by the device's current zone offset before
	 * the one-day test. For example, with an offset of +2 h, 7,200,000 ms are added, then one day,
	 * and the scan is scheduled only if that moment is still before now.
	 */
	private void autoRunScanIfNeeded(Date endDate) {
		Calendar today = Calendar.getInstance();
		Calendar quickCheckRunDate = Calendar.getInstance();
		quickCheckRunDate.setTime(endDate);

		int offset = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
		quickCheckRunDate.add(Calendar.MILLISECOND, offset);
		// Re-run once the last check is more than a day old
		quickCheckRunDate.add(Calendar.DATE, 1);

		if (quickCheckRunDate.before(today)) {
            autoRunScanIfConnected();
		}
	}

    private void autoRunScanIfConnected() {
        // A new Handler posts to the looper of the calling thread, so that thread must have one.
        // The 1000 ms delay lets the views settle before a scan starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoRunScanNowIfConnected();
            }
        }, 1000);
    }

	private void autoRunScanNowIfConnected() {
		// Posted a second earlier: the fragment may have left its activity since. A vehicle still to
		// be upgraded (its modules discovered, which the tab host starts) or a busy connection is
		// left alone: no prompt for a run the user did not ask for.
		if (isAdded() && canRunQuickCheck() && !mData.getSelectedVehicle().getIsUpgradeRequired()
				&& ConnectionManager.getManager(getActivity()).getConnectionActivityState().getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
			tryRunQuickCheck();
		}
	}

	/**
	 * True only with a selected vehicle, an active identified vehicle from
	 * VehicleIdentificationManager, and a last quick check that is absent or not Scanning, which
	 * keeps a second scan from starting over one already in progress.
	 */
	private boolean canRunQuickCheck() {
		Vehicle v = null;
		if (mData != null) {
			v = mData.getSelectedVehicle();
		}

		boolean canRunScanNow = false;
		if (v != null
				&& VehicleIdentificationManager.getManager(getActivity()).getActiveIdentifiedVehicle() != null) {
			ActivityLogEntry ale =
					v.getLastLogQuickCheckLogEntry();
			if (ale == null ||
					ale.getLogEntryResultState() !=
							ActivityLogEntry.LogEntryResultState.Scanning) {
				canRunScanNow = true;
			}
		}
		return canRunScanNow;
	}
}
