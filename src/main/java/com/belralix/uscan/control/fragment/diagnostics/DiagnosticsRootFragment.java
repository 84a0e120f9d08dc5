/*
 * Shows the diagnostics entries in a list. mList is found and given this fragment as its click
 * listener in postInflateContentLayout, so that call must come before fromDataToUI, which uses
 * mList.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DiagnosticsRootListAdapter;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

/**
 * The diagnostics menu: read codes, erase codes, live data and code lookup. A tap navigates to the
 * entry's destination.
 */
public class DiagnosticsRootFragment extends DiagnosticsBaseFragment {
    private ListView mList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_diagnostics_list_content;
    }

    @Override
    protected void postInflateContentLayout(View contentView) {
        mList = (ListView) contentView.findViewById(R.id.list_diagnostics);
        mList.setOnItemClickListener(this);
    }

    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
        // A new adapter is made for each data delivery, so the whole flat item list replaces what
        // the list showed before.
        mList.setAdapter(new DiagnosticsRootListAdapter(getActivity(), R.layout.list_item_diagnostics_root, data.getFlatDiagnosticsItems()));
    }
}
