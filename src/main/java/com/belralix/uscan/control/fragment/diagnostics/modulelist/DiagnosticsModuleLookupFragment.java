/*
 * Shows the flat list of diagnostics items for code lookup and, when the user taps an item that
 * has a module, navigates to it through a DVDB runnable launcher. The sub-header shows the code
 * lookup title, and the list is hidden when there are no items. The launcher is created on the
 * first qualifying tap from the hosting activity and reused for every later tap.
 */
package com.belralix.uscan.control.fragment.diagnostics.modulelist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.DVDBRunnableLauncher;
import com.belralix.uscan.control.adapter.DiagnosticsModuleLookupAdapter;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsModuleListFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;

public class DiagnosticsModuleLookupFragment extends DiagnosticsModuleListFragment
{
	@Override
    protected void postInflateHeaderLayout(View root)
    {
		super.postInflateHeaderLayout(root);

		// Runs after the base header setup, so this lookup title replaces any sub-header text set
		// there.
		mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_CODE_LOOKUP));
    }

	@Override
	protected void assignListAdapter(DiagnosticsItemDataDomain.Data data)
	{
		// An empty item list hides the ListView instead of binding an adapter with no rows.
		if (data.getFlatDiagnosticsItems().size() > 0)
		{
			DiagnosticsModuleLookupAdapter moduleAdapter = new DiagnosticsModuleLookupAdapter(getActivity(),
					R.layout.list_item_diagnostics_modulelookup, data.getFlatDiagnosticsItems());
			mModuleList.setAdapter(moduleAdapter);
			mModuleList.setOnItemClickListener(this);
			mModuleList.setVisibility(View.VISIBLE);
		}
		else
		{
			mModuleList.setVisibility(View.GONE);
		}
	}

    /**
     *
     * @param parent the parent ListView for the item that was clicked
     * @param view the actual item that was clicked
     * @param position the position of the clicked item in the Adapter
     * @param id the row ID of the clicked item
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final DiagnosticsItem navItem = (DiagnosticsItem) parent.getItemAtPosition(position);

		// Items without a module are ignored, so tapping one does nothing.
		if (navItem.getModule() != null)
		{
            if (mRunnableLauncher == null)
            {
		        FragmentActivity playParent = this.getActivity();
		        // The launcher needs a UScanActivityBase host; any other host fails fast with
		        // IllegalStateException on the first tap.
		        if (playParent instanceof UScanActivityBase)
		        {
		        	mRunnableLauncher = new DVDBRunnableLauncher((UScanActivityBase)playParent);
		        }
		        else
		        {
		        	throw new IllegalStateException("A DVDB Runnable Launcher instance must be hosted by a ProgressDialogFragmentActivity.");
		        }
            }

            // The selection is recorded before the runnable is handed to the launcher.
            mUserSelectedItem = navItem;

            // navItem is final so this anonymous Runnable can capture it; the launcher decides
            // when run() calls requestNavigation.
            Runnable nav = new Runnable()
            {
				@Override
				public void run()
				{
					requestNavigation(navItem);
				}
			};

            mRunnableLauncher.executeDVDBRunnable(nav);
		}
	}
}
