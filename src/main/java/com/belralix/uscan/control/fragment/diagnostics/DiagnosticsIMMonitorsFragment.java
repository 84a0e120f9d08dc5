/*
 * Lists the I/M monitors from the data as a flat list. postInflateContentLayout finds the list in
 * the shared list template. Each fromDataToUI call then sets a new adapter built from the data's
 * flat items, so the list must be found before any data arrives.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DiagnosticsIMMonitorsListAdapter;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

/**
 * The I/M readiness monitors of a quick check, each with its status.
 */
public class DiagnosticsIMMonitorsFragment extends DiagnosticsBaseFragment {
    private ListView mList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_diagnostics_list_content;
    }

    @Override
    protected void postInflateContentLayout(View contentView) {
        mList = (ListView) contentView.findViewById(R.id.list_diagnostics);
    }

    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
        mList.setAdapter(new DiagnosticsIMMonitorsListAdapter(getActivity(), R.layout.list_item_diagnostics_immonitors, data.getFlatDiagnosticsItems()));
    }
}
