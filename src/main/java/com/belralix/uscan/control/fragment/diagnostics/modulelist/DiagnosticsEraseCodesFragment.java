package com.belralix.uscan.control.fragment.diagnostics.modulelist;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.EraseCodesScanLauncher;
import com.belralix.uscan.control.adapter.DiagnosticsEraseCodesAdapter;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsModuleListFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;

/**
 * Erase-codes module list. Clicking a row whose item has a module starts an erase-codes scan for
 * the selected vehicle.
 */
public class DiagnosticsEraseCodesFragment extends DiagnosticsModuleListFragment
{
	@Override
	protected void assignListAdapter(DiagnosticsItemDataDomain.Data data)
	{
		// With no items the list is hidden and no click listener is attached, so clicks can only
		// arrive once items exist.
		if (data.getFlatDiagnosticsItems().size() > 0)
		{
			DiagnosticsEraseCodesAdapter moduleAdapter = new DiagnosticsEraseCodesAdapter(getActivity(),
					R.layout.list_item_diagnostics_erasecodes, data.getFlatDiagnosticsItems());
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
     * Launches an erase codes scan for the module of the clicked item.
     *
     * <p>@param parent the parent ListView for the item that was clicked</p>
     * <p>@param view the actual item that was clicked</p>
     * <p>@param position the position of the clicked item in the Adapter</p>
     * <p>@param id the row ID of the clicked item</p>
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DiagnosticsItem item = (DiagnosticsItem) parent.getItemAtPosition(position);

		DiagnosticsModule module = item.getModule();

		// Items without a module are ignored on click.
		if (module != null)
		{
	        Vehicle baseVehicle = getData().getSelectedVehicle();

	        // The launcher is created on the first click and reused afterwards. The host activity
	        // must be a UScanActivityBase, otherwise an IllegalStateException is thrown.
	        if (mScanLauncher == null)
	        {
		        FragmentActivity playParent = this.getActivity();
		        if (playParent instanceof UScanActivityBase)
		        {
		        	mScanLauncher = new EraseCodesScanLauncher((UScanActivityBase)playParent);
		        }
		        else
		        {
		        	throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
		        }
	        }

			// "ERASECODES" selects the scan type. The item name is passed along with its module.
			mScanLauncher.performScan(
					"ERASECODES",
					baseVehicle, item.getName(), module);
		}
	}
}
