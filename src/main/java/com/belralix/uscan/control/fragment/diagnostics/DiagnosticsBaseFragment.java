/*
 * Base class for the diagnostics tab fragments, which share one header and one path for data. On
 * resume it registers as a delegate of the domain data manager and requests a refresh of its key;
 * on pause it unregisters. A successful update stores the data, works out code-purchase
 * permissions, fills the header, calls the fromDataToUI hook for subclasses and forces a layout if
 * the view has no size yet. A failed update can ask the shell to show the selected vehicle. List
 * clicks go through requestNavigation, which broadcasts the chosen item. The shell must be set
 * before any update that reaches it.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.DiagnosticsShellFragment;
import com.belralix.uscan.control.fragment.TabContentShellFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UiUtils;

public abstract class DiagnosticsBaseFragment extends TabContentShellFragment implements AdapterView.OnItemClickListener, RefreshShowHideFragment,
        DomainDataManagerDelegate {
    /**
     * Last data from a successful update; null until then, which refreshOnShow checks before using
     * it.
     */
    private DiagnosticsItemDataDomain.Data mData;
    // The diagnostics item selected previous to instantiation of this fragment
    private DiagnosticsItem mSelectedDiagnosticItem;
    /**
     * Activity log entry chosen before this fragment was shown; may be null, in which case
     * getSelectedActivityLogEntryId returns -1.
     */
    private ActivityLogEntry mSelectedActivityLogEntry;

    // This fragment's diagnostics fragment shell
    private DiagnosticsShellFragment mShell;

    // Code entitlement access to pass on
    protected boolean mIsAbsAvailable, mIsSrsAvailable, mIsManufacturerAvailable,
            mIsCodeConnectAvailable;

    // Header turns out to be the same for everyone, interesting!
    protected TextView mHeaderDisplay, mHeaderAdditionalDisplay, mSubHeaderDisplay, mSubHeaderSeverity;
    protected ImageView mToggleDisplay;
    protected ImageButton mInfoButton;
    /**
     * -1 when no code category is locked, otherwise 0 (ABS), 1 (SRS) or 2 (manufacturer); set by
     * onSetPurchasePermissions before fromDataToUI runs.
     */
    protected int mCodeProductCategory;

    // Subclasses only need to override the navigate method
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter may return any object; requestNavigation acts only on DiagnosticsItem values
        // and ignores the rest.
        final Object itemAtPosition = parent.getItemAtPosition(position);
        requestNavigation(itemAtPosition);
    }

    public void onPause() {
        super.onPause();
        // Unregister domain data
        final DomainDataManager domainMgr = DomainDataManager.getDomainDataManager(getActivity());
        // Stops updates while paused, since update writes to header views and to the shell.
        domainMgr.unRegisterDelegate(this);
    }

    public void onResume() {
        super.onResume();
        // register domain data
        final DomainDataManager domainMgr = DomainDataManager.getDomainDataManager(getActivity());
        // Registering before the refresh puts this delegate in place when the refresh for
        // getDataDomainKey runs.
        domainMgr.registerDelegate(this);
        DomainDataManager.initiateSafeRefresh(getDataDomainKey());
    }

    public void setDiagnosticsShellFragment(DiagnosticsShellFragment shell) {
        mShell = shell;
    }

    public void setSelectedActivityLogEntry(final ActivityLogEntry selectedActivityLogEntry) {
        this.mSelectedActivityLogEntry = selectedActivityLogEntry;
    }

    public ActivityLogEntry getSelectedActivityLogEntry() {
        return mSelectedActivityLogEntry;
    }

    public int getSelectedActivityLogEntryId() {
        // -1 stands for no entry selected.
        return mSelectedActivityLogEntry != null ? mSelectedActivityLogEntry.getId() : -1;
    }

    public void setSelectedDiagnosticsItem(final DiagnosticsItem mSelectedDiagnosticItem) {
        this.mSelectedDiagnosticItem = mSelectedDiagnosticItem;
    }

    public DiagnosticsItem getSelectedDiagnosticsItem() {
        return mSelectedDiagnosticItem;
    }

    public DiagnosticsNavigationEvent.DesiredDestination getNavigationDestination() {
        // Needs a selected item; with none set this call throws NullPointerException.
        return mSelectedDiagnosticItem.getNavigationDestination();
    }

    protected DiagnosticsItemDataDomain.Data getData() {
        return mData;
    }

    protected void onNavigateFrom(final Intent navigationEvent) {
    }

    protected void onNavigatedFrom() {
    }

    public void onNavigateTo() {
        // Reset code entitlement access
        mIsAbsAvailable = false;
        mIsSrsAvailable = false;
        mIsCodeConnectAvailable = false;
        mIsManufacturerAvailable = false;
    }

    @Override
    protected boolean bottomShadowIsEnabled() {
        return true;
    }

    @Override
    protected boolean headerIsClickable() {
        return false;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.template_diagnostics_header;
    }

    @Override
    protected int getSubHeaderLayoutId() {
        return 0;
    }

    @Override
    protected int getActionLayoutId() {
        return 0;
    }

    @Override
    protected void postInflateHeaderLayout(final View headerView) {
        // Binds the shared header views; this must happen before setDataAndUpdateUI, which writes
        // to mHeaderDisplay and mHeaderAdditionalDisplay.
        mHeaderDisplay = (TextView) headerView.findViewById(R.id.text_diagnostics_header);
        mHeaderAdditionalDisplay = (TextView) headerView.findViewById(R.id.text_diagnostics_header_additional);

        mSubHeaderDisplay = (TextView) headerView.findViewById(R.id.text_diagnostics_subheader);
        mSubHeaderSeverity = (TextView) headerView.findViewById(R.id.text_diagnostics_severity);

        mToggleDisplay = (ImageView) headerView.findViewById(R.id.image_toggle_diagnostics_header);
        mInfoButton = (ImageButton) headerView.findViewById(R.id.btn_diagnostics_header_info);

        // Populate design info if we have data at function entry
        if (mSelectedDiagnosticItem != null) {
            // With no secondary text, the single-value header format is used.
            setSubHeaderDisplay(mSelectedDiagnosticItem.getName(), null);
            // The category id string is what setBadgeDisplay compares with "DI_OEM".
            setBadgeDisplay(mSelectedDiagnosticItem.getDiagnosticsItemCategory().getId(), mSelectedDiagnosticItem.getSeverity());
        }

        // Hide the toggle/info buttons by default
        mToggleDisplay.setVisibility(View.GONE);
        mInfoButton.setVisibility(View.GONE);
    }

    protected void setSubHeaderDisplay(String primary, String secondary) {
        Resources res = getResources();
        // Null and empty secondary text are treated the same: "X" with null or "" uses the single
        // format, while "X" with "Y" uses the double format with both.
        if (secondary == null || secondary.length() <= 0) {
            mSubHeaderDisplay.setText(String.format(res.getString(R.string.SID_FORMAT_DIAGNOSTICS_HEADER_SINGLE), primary));
        } else {
            mSubHeaderDisplay.setText(String.format(res.getString(R.string.SID_FORMAT_DIAGNOSTICS_HEADER_DOUBLE), primary, secondary));
        }
    }

    protected void setBadgeDisplay(final String category, final int severity) {
        UiUtils.setupCodeBadge(getActivity(), mSubHeaderSeverity, category, severity);
        // The badge click shows an explanation. The OEM category comes before severity, so
        // category "DI_OEM" with severity 3 shows the OEM text, not the critical one.
        mSubHeaderSeverity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dialogStringId = 0;
                    if ("DI_OEM".equals(category)) {
                        dialogStringId = R.string.badge_oem_detail;
                    } else {
                        switch (severity) {
                            case 1:
                                dialogStringId = R.string.badge_minor_detail;
                                break;
                            case 2:
                                dialogStringId = R.string.badge_major_detail;
                                break;
                            case 3:
                                dialogStringId = R.string.badge_critical_detail;
                                break;
                            // Severities other than 1 to 3 return before any dialog is created, so
                            // the click does nothing.
                            default: return;
                        }
                    }
                    UScanSingleButtonAlertDialogFragment fragment = new UScanSingleButtonAlertDialogFragment();
                    fragment.setMessageString(getString(dialogStringId));
                    fragment.show(getFragmentManager(), null);
                }
            });
    }

    // Overriden if functions are derrived from the header layout
    @Override
    protected void onHeaderClicked(final View headerView) {
        // The arrow shows the state of the actions area: up while it is open, down while it is
        // closed.
        if (actionsAreOpen() == true) {
            mToggleDisplay.setImageResource(R.drawable.up_carrot);
        } else {
            mToggleDisplay.setImageResource(R.drawable.down_carrot);
        }
    }

    @Override
    protected void postInflateSubHeaderLayout(View subHeaderView) {

    }

    @Override
    protected void postInflateActionLayout(View actionView) {

    }

    @Override
    protected void finalizeInflate(View primaryContentView, final LayoutInflater inflater) {
    }


    @Override
    protected int getActionMarginTopOffset() {
        // The action area is offset by the button bar height, in pixels.
        return getActivity().getResources().getDimensionPixelSize(R.dimen.height_button_bar);
    }

    protected void requestNavigation(final Object adaptedObject) {
        // Objects that are not DiagnosticsItem values cause no navigation.
        if (adaptedObject instanceof DiagnosticsItem) {
            // If the object is a diagnostics item, then this is to be handled by the diagnostics shell
            final DiagnosticsItem item = (DiagnosticsItem) adaptedObject;
            // If the destination is custom, then derrived classes will handle it
            if (item.getNavigationDestination() != DiagnosticsNavigationEvent.DesiredDestination.Custom) {
                final Intent navigationEvent = new Intent();
                navigationEvent.setAction("NAVIGATE_BY_SELECTED_ITEM");

                navigationEvent.putExtra("KEY_SELECTED_DIAGNOSTIC_ITEM", item);
                // onNavigateFrom runs before the broadcast so subclasses can add extras; the code
                // lookup subclass adds KEY_CODE_LOOKUP_ACCESS this way. onNavigatedFrom runs after
                // the broadcast is sent.
                onNavigateFrom(navigationEvent);
                getActivity().sendBroadcast(navigationEvent);
                onNavigatedFrom();
            }
        }
    }

    @Override
    public String getDataDomainKey() {
        return "DiagnosticsItemDataDomain";
    }

    @Override
    public final void update(final KeyedDataDomain<?> dataDomain) {
        // The cast depends on this delegate getting the domain named by getDataDomainKey; any
        // other domain type throws ClassCastException.
        DiagnosticsItemDataDomain domain = (DiagnosticsItemDataDomain) dataDomain;
        if (domain.getResultState()) {
            setDataAndUpdateUI(domain.getData());
        } else {
            if (domain.getPleaseNavigateToSelectedVehicle()) {
                mShell.navigateToSelectedVehicle();
            }
        }
    }

    protected void onSetPurchasePermissions(final Vehicle selectedVehicle, final DiagnosticsItemDataDomain.Data data) {
        // Permission codes 0 to 3 set the matching flags; any other code is ignored.
        for (int i : selectedVehicle.getNavigationState().getNavigationPermissions()) {
            switch (i) {
                case 0:
                    mIsAbsAvailable = true;
                    break;
                case 1:
                    mIsSrsAvailable = true;
                    break;
                case 2:
                    mIsManufacturerAvailable = true;
                    break;
                case 3:
                    mIsCodeConnectAvailable = true;
                    break;
            }
        }

        // Reset on every update so an old lock doesn't carry over. Categories are checked in the
        // order ABS, SRS, manufacturer, and the first one that is required by the data, not
        // granted to the vehicle and marked PURCHASE_REQUIRED wins. Example: with permissions [1]
        // and ABS and SRS both required, ABS is not granted, so the result is 0. Code connect
        // never produces a category here.
        mCodeProductCategory = -1;
        if (data.getIsAbsPermissionRequired() && !mIsAbsAvailable &&
           (AppConstants.PRODUCT_LICENSE.LICENSE_ABS.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED)) {
            mCodeProductCategory = 0;

        } else if (data.getIsSrsPermissionRequired() && !mIsSrsAvailable &&
           (AppConstants.PRODUCT_LICENSE.LICENSE_AIRBAG.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED)) {
            mCodeProductCategory = 1;

        } else if (data.getIsManufacturerPermissionRequired() && !mIsManufacturerAvailable &&
           (AppConstants.PRODUCT_LICENSE.LICENSE_POWERTRAIN.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED)) {
            mCodeProductCategory = 2;
        }
    }

    private void setDataAndUpdateUI(final DiagnosticsItemDataDomain.Data data) {
        // Stored first so that getData() already returns this data inside
        // onSetPurchasePermissions, fromDataToUI and the subclass helpers they call.
        mData = data;
        final Vehicle selectedVehicle = mData.getSelectedVehicle();
        onSetPurchasePermissions(selectedVehicle, mData);
        mHeaderDisplay.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), selectedVehicle.getYear(),
                selectedVehicle.getMake()));
        mHeaderAdditionalDisplay.setText(selectedVehicle.getNickName());

        // Update design info if we have data
        if (mSelectedDiagnosticItem != null) {
            String secondaryHeader = mData.getSecondaryHeader();
            // The sub header is replaced only when there is a non-empty secondary header;
            // otherwise the text set earlier stays.
            if (secondaryHeader != null && secondaryHeader.length() > 0) {
                setSubHeaderDisplay(mSelectedDiagnosticItem.getName(), secondaryHeader);
            }
            setBadgeDisplay(mSelectedDiagnosticItem.getDiagnosticsItemCategory().getId(), mSelectedDiagnosticItem.getSeverity());
        }
        // Runs after mCodeProductCategory is computed, so subclasses can choose a locked or
        // unlocked layout.
        fromDataToUI(mData);
        final View subView = getView();
        // Passing false limits the check to profile tab index 1.
        runFragmentSizeCheck(mShell.getView(), selectedVehicle, subView, false);
    }

    protected void fromDataToUI(final DiagnosticsItemDataDomain.Data data) {

    }

    /**
     * Run a check to ensure the size is correct for each diagnostics fragment.
     */
    protected void runFragmentSizeCheck(final View parentView, final Vehicle selectedVehicle, final View subView, final boolean alwaysDoIt) {
        if (alwaysDoIt || selectedVehicle.getNavigationState().getSelectedProfileTabIndex() == 1) {
            // Only a view that has not been laid out yet (zero width or height) is measured, at
            // exactly the parent's size and positioned at 0,0. Example: a 1080x1500 parent gives
            // the subview a 1080x1500 layout.
            if (subView.getHeight() == 0 || subView.getWidth() == 0) {
                final int parentWidth = parentView.getWidth();
                final int parentHeight = parentView.getHeight();
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY);
                subView.measure(widthSpec, heightSpec);
                subView.layout(0, 0, subView.getMeasuredWidth(), subView.getMeasuredHeight());

            }
        }
    }

    /**
     * On show, the size check is forced whatever the tab, but only when data and a view both
     * exist.
     */
    public void refreshOnShow() {
        if ((mData != null) && (getView() != null)) {
            runFragmentSizeCheck(mShell.getView(), mData.getSelectedVehicle(), getView(), true);
        }
    }

    @Override
    public void refreshOnBackstack() {
    }

}
