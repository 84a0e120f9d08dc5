/*
 * Code lookup tab: the header shows a fixed code lookup title. On each data update the content
 * frame's child fragment is replaced with either a search form or a purchase host, depending on
 * mCodeProductCategory. When the user submits the form, the entered code is normalized and wrapped
 * in a SingleCode item that carries over the selected item's module. That item is sent through the
 * base class navigation, and this class adds a code lookup flag to the broadcast intent. A
 * selected diagnostics item must be set before data arrives.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.SubViewToggleFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeMarketCodeFragmentHost;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.SearchEditText;

public class DiagnosticsCodeLookupFragment extends DiagnosticsBaseFragment implements View.OnClickListener, SearchEditText.OnSearchListener {
    // Views activated by inflate (Code Lookup)
    private ImageView mModuleIcon;

    private SearchEditText mCodeEdit;
    private Button mCodeButton;

    private Fragment mCurrentFragment;
    private ViewGroup mFrame;

    @Override
    protected void postInflateHeaderLayout(View headerView) {
        super.postInflateHeaderLayout(headerView);
        // Populate header with code lookup
        mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_CODE_LOOKUP));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_diagnostics_codelookup_content;
    }

    @Override
    protected void postInflateContentLayout(final View contentView) {
        mFrame = (ViewGroup) contentView.findViewById(R.id.frame_codelookup_content);
    }

    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {

        // Only -1 unlocks the form; any other value, including 3 or an unknown code, shows the
        // locked purchase host.
        switch (mCodeProductCategory) {
            case -1:
                unlockedUI();
                break;
            case 0: // Abs
            case 1: // SRS
            case 2: // Manufacturer
            case 3: // CodeConnect
            default:
                lockedUI();
                break;
        }
    }

    private void setFrame(final Fragment contentFragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // The previous child is removed in the same transaction that adds the new one, so each
        // update leaves one child fragment in the frame.
        if (mCurrentFragment != null) {
            ft.remove(mCurrentFragment);
        }

        ft.add(R.id.frame_codelookup_content, contentFragment);
        ft.commit();
        // Applies the commit straight away, so the transaction has run before
        // mCurrentFragment.getView() is read for the size check.
        fm.executePendingTransactions();
        mCurrentFragment = contentFragment;

        runFragmentSizeCheck(mContentContainer, getData().getSelectedVehicle(), mCurrentFragment.getView(), true);
    }

    private void unlockedUI() {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        SubViewToggleFragment contentFragment = new SubViewToggleFragment();
        // Inflated without attaching to mFrame; the view is attached through the fragment
        // transaction in setFrame.
        contentFragment.setView(inflater.inflate(R.layout.template_diagnostics_codelookup, mFrame, false));
        View codeLookupView = contentFragment.getView();
        mModuleIcon = (ImageView) codeLookupView.findViewById(R.id.image_diagnostics_codelookup);
        mCodeEdit = (SearchEditText) codeLookupView.findViewById(R.id.search_diagnostics_codelookup);
        mCodeButton = (Button) codeLookupView.findViewById(R.id.btn_diagnostics_codelookup);

        // Search only on explicit submit
        mCodeEdit.setIsInstantSearchEnabled(false);

        // Set listeners
        mCodeButton.setOnClickListener(this);
        mCodeEdit.setOnSearchListener(this);

        // Populate data
        DiagnosticsItem diagnosticsItem = getSelectedDiagnosticsItem();
        // Needs a selected item with a module, because the hint and icon are read from them.
        DiagnosticsModule module = diagnosticsItem.getModule();

        // Hint with the selected item name
        mCodeEdit.setSearchHint(diagnosticsItem.getName());

        UScanImageLoader.loadImageViewFromResource(mModuleIcon, module.getIconResourceId());

        setFrame(contentFragment);
    }

    private void lockedUI() {
        SingleCodeMarketCodeFragmentHost contentFragment = new SingleCodeMarketCodeFragmentHost();
        // Passes the locked category (0 to 2) so the host knows which product to offer.
        contentFragment.setProductCategory(mCodeProductCategory);
        setFrame(contentFragment);
    }

    private void closeSoftKeyBoard() {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(mCodeEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(final View v) {
        closeSoftKeyBoard();
        navigateToSingleCode();
    }

    /**
     * On editor action taken by the user, trigger the action
     */
    @Override
    public void search(String partialCodeText) {
        closeSoftKeyBoard();
        navigateToSingleCode();
    }

    @Override
    protected void onNavigateFrom(final Intent navigationEvent) {
        navigationEvent.putExtra("KEY_CODE_LOOKUP_ACCESS", true);
    }

    private void navigateToSingleCode() {
        // Upper-cased and then trimmed, so " p0420 " becomes "P0420"; text that is blank after
        // trimming causes no navigation.
        final String codeText = mCodeEdit.getSearchText().toUpperCase().trim();
        // Demand text
        if (codeText.length() != 0) {
            // Use the code text in the single code fragment
            final DiagnosticsItem diagnosticsItem = new DiagnosticsItem(codeText, "", DiagnosticsNavigationEvent.DesiredDestination.SingleCode);
            // The typed code carries over the selected item's module.
            diagnosticsItem.setModule(getSelectedDiagnosticsItem().getModule());
            // SingleCode is not Custom, so the base class broadcasts this item, with the flag
            // added in onNavigateFrom.
            requestNavigation(diagnosticsItem);
        }
    }
}
