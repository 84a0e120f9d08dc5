/*
 * Binds the flat diagnostics items to a read-codes row layout and registers this fragment as the
 * list's item click listener.
 */
package com.belralix.uscan.control.fragment.diagnostics.modulelist;

import android.view.View;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.DiagnosticsReadCodesAdapter;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsModuleListFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

public class DiagnosticsReadCodesFragment extends DiagnosticsModuleListFragment
{
	@Override
	protected void assignListAdapter(DiagnosticsItemDataDomain.Data data)
	{
		// With zero items the list is only hidden; setAdapter is not called, so any earlier
		// adapter stays attached but is not shown.
		if (data.getFlatDiagnosticsItems().size() > 0)
		{
			DiagnosticsReadCodesAdapter moduleAdapter = new DiagnosticsReadCodesAdapter(getActivity(),
						R.layout.list_item_diagnostics_readcodes, data.getFlatDiagnosticsItems());
			mModuleList.setAdapter(moduleAdapter);
			mModuleList.setOnItemClickListener(this);
			mModuleList.setVisibility(View.VISIBLE);
		}
		else
		{
			mModuleList.setVisibility(View.GONE);
		}
	}
}
