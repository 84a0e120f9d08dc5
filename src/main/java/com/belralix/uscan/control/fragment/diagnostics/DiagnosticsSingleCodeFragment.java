/*
 * Shows one diagnostic code as three tabs (0 description, 1 freeze frame, 2 code connect) and
 * swaps the matching content fragment into a frame. Both fromDataToUI, with the remembered index,
 * and tab clicks, with a fixed index, go through navToInternalIndex. That method either refreshes
 * the current fragment's data or builds a new one. Each tab shows either its real content or a
 * SingleCodeMarketCodeFragmentHost set to a product category, and a whitelisted active device
 * always gets the real content. The ProductCatalog exists only between onResume and onPause, and
 * building a new fragment reads it.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeCodeConnectFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeContentBaseFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeDescriptionFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeFreezeFrameFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeMarketCodeFragmentHost;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.ProductCatalog;

import java.util.ArrayList;

public class DiagnosticsSingleCodeFragment extends DiagnosticsBaseFragment implements View.OnClickListener {

    /**
     * Index of the tab whose content is shown. Together with mCurrentFragment, it tells
     * navToInternalIndex whether to rebuild the content or only refresh it.
     */
    private short mCurrentFragIndex;
    private SingleCodeContentBaseFragment mCurrentFragment;

    private RadioButton mRadioDescription;
    private RadioButton mRadioCodeConnect;
    private RadioButton mRadioFreezeFrame;
    private View mContentContainer;
    private View mFreezeFrameCodeConnectDivider;


    /**
     * Set the first time the code-connect market notice is built. onNavigateTo does not clear it,
     * so the notice appears at most once per instance of this fragment.
     */
    private boolean didShowCodeConnectExplanation;


    private ProductCatalog mProductCatalog;


    @Override
    public void onResume() {
        super.onResume();

        // The catalog is rebuilt on each resume and dropped on pause. Any navToInternalIndex call
        // that builds a fragment needs it non-null.
        mProductCatalog = new ProductCatalog(getActivity());
    }
    @Override
    public void onPause() {
        super.onPause();

        mProductCatalog = null;
    }


    /**
     * Returns false when no data is loaded yet.
     */
    public boolean getIsCodeLookupAccess() {
        boolean rVal = false;
        DiagnosticsItemDataDomain.Data data = getData();
        if(data != null) {
            rVal = data.getIsCodeLookupAccess();
        }
        return rVal;
    }

    @Override
    public void onNavigateTo() {
        super.onNavigateTo();

        // The index is reset to Description (0) and the current content fragment is released, so
        // the next navigation swaps in fresh content.
        mCurrentFragIndex = 0;
        if(mCurrentFragment != null) {
            mCurrentFragment.setParent(null);
            mCurrentFragment = null;
        }
    }

    @Override
    protected int getContentLayoutId() { return R.layout.template_diagnostics_singlecode_content; }

    @Override
    protected void postInflateContentLayout(View inflatedContent) {
        mRadioDescription = (RadioButton) inflatedContent.findViewById(R.id.single_code_tab_radio_button_description);
        mRadioCodeConnect = (RadioButton) inflatedContent.findViewById(R.id.single_code_tab_radio_button_codeconnect);
        mRadioFreezeFrame = (RadioButton) inflatedContent.findViewById(R.id.single_code_tab_radio_button_freezeframe);
        mContentContainer = inflatedContent.findViewById(R.id.frame_single_code_content);
        mFreezeFrameCodeConnectDivider = inflatedContent.findViewById(R.id.divider_singlecode_freezeframe_codeconnect);
        mRadioDescription.setOnClickListener(this);
        mRadioCodeConnect.setOnClickListener(this);
        mRadioFreezeFrame.setOnClickListener(this);
    }

    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
        // This runs first on every data update. If the remembered tab still has a fragment, it
        // only receives the new data. After onNavigateTo has cleared mCurrentFragment, the tab's
        // content is rebuilt.
        navToInternalIndex(mCurrentFragIndex);

        // With code-lookup access, the other two tabs and their divider are made INVISIBLE rather
        // than GONE, so the layout keeps their space and only Description stays reachable.
        if(data.getIsCodeLookupAccess()) {
            mRadioFreezeFrame.setVisibility(View.INVISIBLE);
            mRadioCodeConnect.setVisibility(View.INVISIBLE);
            mFreezeFrameCodeConnectDivider.setVisibility(View.INVISIBLE);

        } else {
            mRadioFreezeFrame.setVisibility(View.VISIBLE);
            mRadioCodeConnect.setVisibility(View.VISIBLE);
            mFreezeFrameCodeConnectDivider.setVisibility(View.VISIBLE);
            // Code Connect is enabled only when the expandable item list is non-null and
            // non-empty.
            boolean enableCodeConnectTab = false;
            if (data.getExpandableDiagnosticsItems() != null &&
                    data.getExpandableDiagnosticsItems().size() > 0) {
                enableCodeConnectTab = true;
            }
            mRadioCodeConnect.setEnabled(enableCodeConnectTab);

            ArrayList<DiagnosticsItemPID> pids= data.getPIDs();
            // Freeze Frame is disabled only when the data was checked for a freeze frame and came
            // back with no PIDs. Data that was never checked leaves the tab enabled.
            if (data.getCheckedForFreezeFrame()) {
                if (pids != null && pids.size() != 0)
                    mRadioFreezeFrame.setEnabled(true);
                else
                    mRadioFreezeFrame.setEnabled(false);
            }
            else
                mRadioFreezeFrame.setEnabled(true);
        }

    }

    /**
     * Shows the tab at internalIndex (0, 1 or 2). It returns early with a data refresh if that tab
     * is already built. Otherwise it picks the content fragment, attaches it, replaces the frame
     * synchronously, measures it, and may show a one-time notice.
     */
    private void navToInternalIndex(short internalIndex) {

        if(internalIndex == mCurrentFragIndex && mCurrentFragment != null) {
            mCurrentFragment.setData(getData());
            return;
        }

        SingleCodeContentBaseFragment contentFragment = null;
        String supplementalMarketText = null;
        // A whitelisted device skips every market-host branch below. Case 0 gives the description,
        // case 1 freeze frame and case 2 code connect.
        boolean currentActiveDeviceWhiteListed = mProductCatalog.isCurrentActiveDeviceWhiteListed();
        switch(internalIndex) {
            case 0:
                // "Description"
                if(mCodeProductCategory != -1 && !currentActiveDeviceWhiteListed) {
                    contentFragment = new SingleCodeMarketCodeFragmentHost();
                    ((SingleCodeMarketCodeFragmentHost) contentFragment).setProductCategory(mCodeProductCategory);
                } else {
                    contentFragment = new SingleCodeDescriptionFragment();
                }
                break;
            case 1:
                // "Freeze Frame"
                if(mProductCatalog.doesUserOwnAnyOfCategory(2) ||
                        currentActiveDeviceWhiteListed) {
                    contentFragment = new SingleCodeFreezeFrameFragment();

                } else {
                    contentFragment = new SingleCodeMarketCodeFragmentHost();
                    ((SingleCodeMarketCodeFragmentHost) contentFragment).setProductCategory(2);
                }
                break;
            case 2:
                // "Code Connect"
                if(mCodeProductCategory != -1 && !currentActiveDeviceWhiteListed) {
                    contentFragment = new SingleCodeMarketCodeFragmentHost();
                    ((SingleCodeMarketCodeFragmentHost) contentFragment).setProductCategory(mCodeProductCategory);
                    if(!didShowCodeConnectExplanation) {
                        supplementalMarketText = this.supplementalMarketText();
                        didShowCodeConnectExplanation = true;
                    }
                } else if(mIsCodeConnectAvailable || currentActiveDeviceWhiteListed) {
                    contentFragment = new SingleCodeCodeConnectFragment();
                } else {
                    contentFragment = new SingleCodeMarketCodeFragmentHost();
                    ((SingleCodeMarketCodeFragmentHost) contentFragment).setProductCategory(3);
                }
                break;
        }

        // The outgoing fragment is detached from this parent before it is replaced.
        if(mCurrentFragment != null) {
            mCurrentFragment.setParent(null);
        }

        assert(contentFragment != null);
        contentFragment.setParent(DiagnosticsSingleCodeFragment.this);
        // Parent and data are set on the new fragment before the transaction, so they are already
        // in place when it runs.
        contentFragment.setData(getData());

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.frame_single_code_content, contentFragment);
        ft.commit();
        // commit() alone is asynchronous. Running the pending transactions here makes the new
        // fragment's getView() available to the size check below.
        fm.executePendingTransactions();

        // The index and fragment are recorded only after the swap, so the early-return check above
        // matches what is on screen.
        mCurrentFragIndex = internalIndex;
        mCurrentFragment = contentFragment;
        runFragmentSizeCheck(mContentContainer,
                getData().getSelectedVehicle(),
                mCurrentFragment.getView(),
                true);

        // supplementalMarketText is non-null only on the first code-connect visit that shows the
        // market host. The dialog is shown on top of the new content.
        if(supplementalMarketText != null) {
            UScanSingleButtonAlertDialogFragment notice = new UScanSingleButtonAlertDialogFragment();
            notice.setMessageString(supplementalMarketText);
            notice.show(fm, "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.single_code_tab_radio_button_description:
                navToInternalIndex((short) 0);
                break;
            case R.id.single_code_tab_radio_button_freezeframe:
                navToInternalIndex((short) 1);
                break;
            case R.id.single_code_tab_radio_button_codeconnect:
                navToInternalIndex((short) 2);
                break;
            default:
                break;
        }
    }
    /**
     * Builds the notice text. Categories 0, 1 and 2 choose a header title and a screenshot title.
     * If code connect is available, the one-product format is used; otherwise the two-product
     * format adds the code-connect title as a third argument.
     */
    private String supplementalMarketText() {
        String productCategoryString = null;
        String productTitle = null;
        Resources res = getResources();
        String supplementalProductTitle = null;
        switch (mCodeProductCategory) {
            case 0:
                productTitle = res.getString(R.string.SID_HEADER_MARKET_CC_FOR_ABS);
                supplementalProductTitle = res.getString(R.string.SID_TITLE_SCREEN_SHOT_ABS);
                break;
            case 1:
                productTitle = res.getString(R.string.SID_HEADER_MARKET_CC_FOR_SRS);
                supplementalProductTitle = res.getString(R.string.SID_TITLE_SCREEN_SHOT_SRS);
                break;
            case 2:
                productTitle = res.getString(R.string.SID_HEADER_MARKET_CC_FOR_MANUFACTURER);
                supplementalProductTitle = res.getString(R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER);

                break;
            default:
                break;
        }

        if(mIsCodeConnectAvailable) {
            productCategoryString = res.getString(R.string.SID_FORMAT_PRODUCT_REQUIRES_PRODUCT,
                    productTitle, supplementalProductTitle);
        } else {
            productCategoryString = res.getString(R.string.SID_FORMAT_PRODUCT_REQUIRES_TWO_PRODUCTS,
                    productTitle, supplementalProductTitle, res.getString(R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT));
        }

        return productCategoryString;
    }
}
