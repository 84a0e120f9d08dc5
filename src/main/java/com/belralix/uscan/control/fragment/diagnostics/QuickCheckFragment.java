/*
 * Drives the quick-check screen: an LED status header placed inside an expandable list of
 * diagnostics items, and a run-scan button. fromDataToUI reads the selected log entry's result
 * state and passes it to setLedState. setLedState sets the LED text and icons and replaces the
 * list adapter, with data items or an empty list depending on the state. mAdapter and
 * mCurrentResultState are shared by setLedState, setToScanningState, the delayed expand runnable
 * and the click handlers. A group tap opens an info dialog, a child tap requests navigation, and
 * the run-scan button lazily creates a ScanLauncher that onDestroy releases.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.adapter.expandable.QuickCheckTwoLevelListAdapter;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.dialog.QuickcheckInfoDialogFragment;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;

import java.util.ArrayList;

public class QuickCheckFragment extends DiagnosticsBaseFragment implements
        View.OnClickListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * One tag is shared by all three info dialogs this fragment opens.
     */
    private final String TAG_QUICKCHECK_INFO_DIALOG = "QUICKCHECK_INFO_DIALOG";

    private ExpandableListView mExpandable;
    private AnimationListImageView mImageLedStatus;
    private TextView mLedStatusText;
    private TextView mLedStatusLabel;
    private ViewGroup mLedStatusContainer;
    private ImageView mInfoIcon;

    /**
     * The last state applied by setLedState, used to skip rebuilding when the state has not
     * changed.
     */
    private ActivityLogEntry.LogEntryResultState mCurrentResultState;
    /**
     * The adapter most recently set on mExpandable. Group and child clicks and the expand runnable
     * all read through it.
     */
    private QuickCheckTwoLevelListAdapter mAdapter;

    /**
     * Created on the first run-scan click and released in onDestroy.
     */
    private ScanLauncher mQuickCheckScanLauncher;


    @Override
    public void onDestroy() {
        // The launcher is released before super.onDestroy, and the field is nulled so a later
        // click would create a new one.
        if(mQuickCheckScanLauncher != null) {
            mQuickCheckScanLauncher.onDestroy();
            mQuickCheckScanLauncher = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean shadowDividerIsEnabled() { return true; }

    @Override
    protected void postInflateHeaderLayout(View inflatedHeaderLayout) {
        super.postInflateHeaderLayout(inflatedHeaderLayout);

        mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_QUICKCHECK));
        // The inherited info button is shown and wired to the quick-check definition dialog.
        mInfoButton.setVisibility(View.VISIBLE);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuickcheckInfoDialog();
            }
        });
    }

    @Override
    protected int getSubHeaderLayoutId() {
        return R.layout.template_quickcheck_subheader;
    }
    @Override
    protected void postInflateSubHeaderLayout(View inflatedSubHeaderLayout) {
        View runScanBtn = inflatedSubHeaderLayout.findViewById(R.id.btn_quickcheck_runscan);
        // If the sub-header layout has no run-scan button, no listener is attached.
        if(runScanBtn != null) {
            runScanBtn.setOnClickListener(this);
        }
    }

    @Override
    protected int getContentLayoutId() { return R.layout.template_diagnostics_quickcheck_content; }

    @Override
    protected void postInflateContentLayout(View inflatedContent) {
        mExpandable = (ExpandableListView) inflatedContent.findViewById(R.id.expandable_quickcheck);
    }

    @Override
    protected void finalizeInflate(View thisFragmentsInflatedView, LayoutInflater inflater) {
        // mExpandable is passed as parent only to get layout params. attachToRoot is false because
        // addHeaderView adds the view itself.
        View inflatedLedStatus = inflater.inflate(R.layout.template_quickcheck_led_status_display, mExpandable, false);

        // add the led status as a header view for the expandable list view, so we don't scroll this content
        mExpandable.addHeaderView(inflatedLedStatus);
        mImageLedStatus = (AnimationListImageView) inflatedLedStatus.findViewById(R.id.image_led_status);
        mLedStatusLabel = (TextView) inflatedLedStatus.findViewById(R.id.label_led_status);
        mLedStatusText = (TextView) inflatedLedStatus.findViewById(R.id.text_led_status);
        mLedStatusContainer = (ViewGroup) inflatedLedStatus.findViewById(R.id.container_quickcheck_led_status_display);
        mInfoIcon = (ImageView) inflatedLedStatus.findViewById(R.id.image_info_quickcheck_led_status_display);

        // Group clicks open item info and child clicks navigate. The LED container tap opens the
        // emission-status dialog.
        mExpandable.setOnGroupClickListener(this);
        mExpandable.setOnChildClickListener(this);

        mLedStatusContainer.setOnClickListener(this);

        super.finalizeInflate(thisFragmentsInflatedView, inflater);
    }


    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
        // mImageLedStatus stays null until finalizeInflate, so updates that arrive before the
        // views exist are skipped.
        if(mImageLedStatus != null) {
            ActivityLogEntry logEntry = getData().getSelectedActivityLogEntry();
            if(logEntry != null) {
                // A refresh is forced when the list no longer shows mAdapter. Example: both are
                // null on the first call, so mustRefresh is false, but a null mCurrentResultState
                // still differs from the new state, so the view is rebuilt anyway.
                boolean mustRefresh = mAdapter != mExpandable.getExpandableListAdapter();
                setLedState(logEntry.getLogEntryResultState(), logEntry.getDrawableResourceName(), mustRefresh);
            } else {
                // With no log entry, the view falls back to NotComplete with the grey LED and
                // always refreshes.
                setLedState(ActivityLogEntry.LogEntryResultState.NotComplete, "led_grey", true);
            }
        }
    }

    /**
     * Applies resultState to the LED header and list. It does nothing unless the state changed, a
     * refresh is forced, or the state is Scanning. Afterwards it schedules manual group expansion
     * when the adapter cannot expand groups itself.
     */
    private void setLedState(ActivityLogEntry.LogEntryResultState resultState, String drawableName, boolean mustRefresh) {
        if(mImageLedStatus == null) return;

        // Scanning always passes this check, so repeated scanning updates keep restarting the LED
        // animation.
        if(mCurrentResultState != resultState || mustRefresh || resultState == ActivityLogEntry.LogEntryResultState.Scanning) {

            Resources res = getResources();
            boolean expandGroups = shouldGroupsExpand();
            switch (resultState) {

                case Scanning: {
                    setToScanningState(res, drawableName);
                }break;

                case NotComplete: {
                    UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableName, null);
                    mLedStatusText.setText(res.getString(R.string.SID_HEADER_NOTCOMPLETE));

                    mLedStatusLabel.setVisibility(View.VISIBLE);
                    mInfoIcon.setVisibility(View.VISIBLE);
                    mLedStatusContainer.setEnabled(true);

                    // NotComplete and Error show an empty list. Incomplete, Passed and Failed show
                    // the data's expandable items.
                    ArrayList<TwoLevelTree<DiagnosticsItem>> emptyList = new ArrayList<TwoLevelTree<DiagnosticsItem>>();
                    mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), emptyList, expandGroups);
                    mExpandable.setAdapter(mAdapter);
                }break;

                case Incomplete: {
                    UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableName, null);
                    mLedStatusText.setText(res.getString(R.string.SID_MSG_EMISSIONS_INCOMPLETE));
                    mLedStatusLabel.setVisibility(View.VISIBLE);
                    mInfoIcon.setVisibility(View.VISIBLE);
                    mLedStatusContainer.setEnabled(true);

                    mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), getData().getExpandableDiagnosticsItems(), expandGroups);
                    mExpandable.setAdapter(mAdapter);
                }break;

                case Passed: {
                    UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableName, null);
                    mLedStatusText.setText(res.getString(R.string.SID_MSG_EMISSIONS_PASSED));
                    mLedStatusLabel.setVisibility(View.VISIBLE);
                    mInfoIcon.setVisibility(View.VISIBLE);
                    mLedStatusContainer.setEnabled(true);

                    mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), getData().getExpandableDiagnosticsItems(), expandGroups);
                    mExpandable.setAdapter(mAdapter);
                }break;

                case Failed: {
                    UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableName, null);
                    mLedStatusText.setText(res.getString(R.string.SID_MSG_EMISSIONS_FAILED));
                    mLedStatusLabel.setVisibility(View.VISIBLE);
                    mInfoIcon.setVisibility(View.VISIBLE);
                    mLedStatusContainer.setEnabled(true);

                    mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), getData().getExpandableDiagnosticsItems(), expandGroups);
                    mExpandable.setAdapter(mAdapter);
                }break;

                case Error: {
                    UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableName, null);
                    mLedStatusText.setText(res.getString(R.string.SID_HEADER_SCAN_ERROR));

                    // On Error the label and info icon are removed and the container is disabled,
                    // so a tap no longer opens the emission-status dialog.
                    mLedStatusLabel.setVisibility(View.GONE);
                    mInfoIcon.setVisibility(View.GONE);
                    mLedStatusContainer.setEnabled(false);

                    ArrayList<TwoLevelTree<DiagnosticsItem>> emptyList = new ArrayList<TwoLevelTree<DiagnosticsItem>>();
                    mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), emptyList, expandGroups);
                    mExpandable.setAdapter(mAdapter);
                }break;

                default:
                break;
            }

            // Below API 11 the adapter does not expand groups. The list is hidden and expanded 60
            // ms later by ExpandListGroupsRunnable, which then shows it again.
            if(!expandGroups) {
                mExpandable.setVisibility(View.INVISIBLE);
                mExpandable.postDelayed(new ExpandListGroupsRunnable(), 60 /* ms */);
            }

            // The state is stored only when the view was actually updated.
            mCurrentResultState = resultState;
        }
    }

    /**
     * True from API 11 upward. The result decides whether adapters expand their groups themselves.
     */
    private boolean shouldGroupsExpand() {
        boolean expandGroups = false;
        if (Build.VERSION.SDK_INT >= 11) {
            expandGroups = true;
        }
        return expandGroups;
    }
    /**
     * Reads mAdapter when it runs, so it expands the groups of whichever adapter is current after
     * the delay, then makes the list visible.
     */
    private class ExpandListGroupsRunnable implements Runnable {
        @Override
        public void run() {
            int count = mAdapter.getGroupCount();
            for(int i = 0; i < count; i++) {
                mExpandable.expandGroup(i);
            }
            mExpandable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the scanning text. It installs a fresh empty adapter with expansion off and reloads
     * the LED drawable, unless the screen is already scanning with an empty list.
     */
    private void setToScanningState(Resources res, String drawableName) {
        mLedStatusText.setText(getResources().getString(R.string.SID_MSG_SCANNING));
        mLedStatusLabel.setVisibility(View.VISIBLE);
        mInfoIcon.setVisibility(View.VISIBLE);
        mLedStatusContainer.setEnabled(true);

        boolean instantiateAdapter = true;

        // still scanning with an empty list: only restart the animation
        if(mAdapter != null && mAdapter.getGroupCount() <= 0
                && mCurrentResultState == ActivityLogEntry.LogEntryResultState.Scanning) {
            instantiateAdapter = false;
        }

        if(instantiateAdapter) {
            ArrayList<TwoLevelTree<DiagnosticsItem>> emptyList = new ArrayList<TwoLevelTree<DiagnosticsItem>>();
            mAdapter = new QuickCheckTwoLevelListAdapter(getActivity(), emptyList, false);
            mExpandable.setAdapter(mAdapter);
            UScanImageLoader.loadAnimationResourceFromPath(mImageLedStatus, drawableName, null);
        } else {
            // The existing empty adapter and drawable are kept, and only the animation is reset.
            mImageLedStatus.resetAnimation();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView,
                                View view,
                                int groupPosition,
                                long l) {

        // Returning true consumes the tap, so groups never collapse or expand on click. Instead
        // the tapped item's info dialog opens.
        DiagnosticsItem diagItem = (DiagnosticsItem) mAdapter.getGroup(groupPosition);
        QuickcheckInfoDialogFragment itemDefinition = new QuickcheckInfoDialogFragment();
        itemDefinition.setDiagnosticsItem(diagItem);
        itemDefinition.show(getActivity().getSupportFragmentManager(), TAG_QUICKCHECK_INFO_DIALOG);
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView,
                                View view,
                                int groupPosition,
                                int childPosition,
                                long l) {

        // The tapped child item is passed to requestNavigation, and the click is consumed.
        DiagnosticsItem diagItem = (DiagnosticsItem) mAdapter.getChild(groupPosition, childPosition);
        requestNavigation(diagItem);

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_quickcheck_led_status_display: {
                openEmissionStatusInfoDialog();
            }break;
            case R.id.btn_quickcheck_runscan: {
                tryRunQuickCheck();
            }break;
            default:
                break;
        }
    }

    private void openQuickcheckInfoDialog() {
        Resources res = getResources();

        String title = res.getString(R.string.SID_HEADER_QUICKCHECK);
        // A stand-alone item is built only to carry the title and definition text into the shared
        // info dialog. It has an empty second argument and the Custom destination.
        DiagnosticsItem qcInfo = new DiagnosticsItem(title, "",
                DiagnosticsNavigationEvent.DesiredDestination.Custom);
        qcInfo.getDiagnosticsItemCategory().setDescriptionId(R.string.SID_MSG_QUICKCHECK_DEFINITION);

        QuickcheckInfoDialogFragment infoDialog = new QuickcheckInfoDialogFragment();
        infoDialog.setDiagnosticsItem(qcInfo);
        infoDialog.show(getActivity().getSupportFragmentManager(), TAG_QUICKCHECK_INFO_DIALOG);
    }

    private void openEmissionStatusInfoDialog() {
        Resources res = getResources();

        String title = res.getString(R.string.SID_HEADER_EMISSIONS_STATUS);
        DiagnosticsItem qcInfo = new DiagnosticsItem(title, "",
                DiagnosticsNavigationEvent.DesiredDestination.Custom);
        qcInfo.getDiagnosticsItemCategory().setDescriptionId(R.string.SID_MSG_EMISSIONS_STATUS_DEFINITION);

        QuickcheckInfoDialogFragment infoDialog = new QuickcheckInfoDialogFragment();
        infoDialog.setDiagnosticsItem(qcInfo);
        infoDialog.show(getActivity().getSupportFragmentManager(), TAG_QUICKCHECK_INFO_DIALOG);
    }

    /**
     * Creates the launcher on first use and throws if the host activity is not a
     * UScanActivityBase. With no selected vehicle, no scan is started and nothing is reported.
     */
    private void tryRunQuickCheck() {
        FragmentActivity activity = getActivity();
        if(mQuickCheckScanLauncher == null) {
            if(activity instanceof UScanActivityBase) {
                mQuickCheckScanLauncher = new ScanLauncher((UScanActivityBase) getActivity());
            } else {
                throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
            }
        }
        Vehicle currentVehicle = getData().getSelectedVehicle();
        if(currentVehicle != null && mQuickCheckScanLauncher != null) {
            // "QUICKCHECK" identifies the scan type, and the localized quick-check header is
            // passed as the scan's display title.
            mQuickCheckScanLauncher.performScan("QUICKCHECK",
                    currentVehicle,
                    getResources().getString(R.string.SID_HEADER_QUICKCHECK),
                    null);
        }
    }

}
