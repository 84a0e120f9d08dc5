package com.belralix.uscan.control.fragment.diagnostics;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.activity.scan.DVDBRunnableLauncher;
import com.belralix.uscan.control.activity.scan.ScanLauncher;
import com.belralix.uscan.control.activity.scan.ScanLauncherDelegate;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * Base of the module lists (read, erase and look up codes): the selected vehicle's modules in a
 * list that each subclass fills with its own adapter. A module row that leads to the module's
 * codes (read codes) starts a read of that module, and the codes screen opens once it launched.
 */
public abstract class DiagnosticsModuleListFragment extends DiagnosticsBaseFragment implements ScanLauncherDelegate {
    protected ListView mModuleList;
    protected ScanLauncher mScanLauncher;
    protected DVDBRunnableLauncher mRunnableLauncher;
    protected DiagnosticsItem mUserSelectedItem;

    protected abstract void assignListAdapter(DiagnosticsItemDataDomain.Data data);

    @Override
    public void onDestroy() {
        if (mScanLauncher != null) {
            mScanLauncher.onDestroy();
            mScanLauncher = null;
        }
        if (mRunnableLauncher != null) {
            mRunnableLauncher.onDestroy();
            mRunnableLauncher = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_diagnostics_list_content;
    }

    @Override
    protected void postInflateContentLayout(View contentView) {
        mModuleList = (ListView) contentView.findViewById(R.id.list_diagnostics);
    }

    @Override
    protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {
        assignListAdapter(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiagnosticsItem item = (DiagnosticsItem) parent.getItemAtPosition(position);
        // Other rows (Quick Check) navigate as any diagnostics list does.
        if (item.getModule() == null || item.getNavigationDestination() != DiagnosticsNavigationEvent.DesiredDestination.General) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        if (mScanLauncher == null) {
            FragmentActivity playParent = getActivity();
            if (playParent instanceof UScanActivityBase) {
                mScanLauncher = new ScanLauncher((UScanActivityBase) playParent);
                mScanLauncher.addDelegate(this);
            } else {
                throw new IllegalStateException("A ScanLauncher instance must be hosted by a ProgressDialogFragmentActivity.");
            }
        }
        mUserSelectedItem = item;
        mScanLauncher.performScan("READCODES", getData().getSelectedVehicle(), item.getName(), item.getModule());
    }

    @Override
    public void scanLaunched() {
        requestNavigation(mUserSelectedItem);
    }
}
