/*
 * Shows the expandable diagnostics items of the current data as a two-level expandable list,
 * building a new adapter each time content is updated.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.expandable.CodeConnectTwoLevelListAdapter;

public class SingleCodeCodeConnectFragment extends SingleCodeContentBaseFragment
{
    // UI
    private ExpandableListView mExpandable;

    // Adapter
    private CodeConnectTwoLevelListAdapter mAdapter;

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_singlecode_codeconnect;
    }

    @Override
    protected void postInflateContent(View rootContent, LayoutInflater inflater, ViewGroup container)
    {
        // Cached so updateContent can bind it; before inflation the field is null and
        // updateContent does nothing.
        mExpandable = (ExpandableListView)rootContent.findViewById(R.id.expandable_singlecode_codeconnect);
    }

    @Override
    public void updateContent()
    {
        if (mData != null)
        {
            if (mExpandable != null)
            {
                // A null expandable item set leaves the previous adapter in place; otherwise a
                // fresh adapter replaces it on every update.
                if (mData.getExpandableDiagnosticsItems() != null)
                {
                    mAdapter = new CodeConnectTwoLevelListAdapter(getActivity(), mData.getExpandableDiagnosticsItems());
                    mExpandable.setAdapter(mAdapter);
                }
            }
        }
    }
}
