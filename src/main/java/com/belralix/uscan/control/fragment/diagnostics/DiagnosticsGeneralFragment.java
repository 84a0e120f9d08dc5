/*
 * Shows a module's diagnostics items as a two-level expandable list and navigates from a tapped
 * child. postInflateContentLayout wires the list. Each fromDataToUI call builds a fresh adapter
 * from the data's expandable items and keeps it in mAdapter, so onChildClick can look up the
 * tapped child.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;
import android.widget.ExpandableListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.expandable.DiagnosticsGeneralTwoLevelListAdapter;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

/**
 * A module's codes: its last read (or the one running) as a group, the codes as its children. A
 * code opens the single-code screen; message rows go nowhere.
 */
public class DiagnosticsGeneralFragment extends DiagnosticsBaseFragment implements ExpandableListView.OnChildClickListener {
    private ExpandableListView mExpandable;
    private DiagnosticsGeneralTwoLevelListAdapter mAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_diagnostics_general_content;
    }

    @Override
    protected void postInflateContentLayout(View contentView) {
        mExpandable = (ExpandableListView) contentView.findViewById(R.id.expandable_diagnostics_general);
        mExpandable.setOnChildClickListener(this);
    }

    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
        // mAdapter is replaced together with the list's adapter because onChildClick resolves
        // positions against it.
        mAdapter = new DiagnosticsGeneralTwoLevelListAdapter(getActivity(), data.getExpandableDiagnosticsItems());
        mExpandable.setAdapter(mAdapter);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        requestNavigation(mAdapter.getChild(groupPosition, childPosition));
        // Returning true marks every child click as handled.
        return true;
    }
}
