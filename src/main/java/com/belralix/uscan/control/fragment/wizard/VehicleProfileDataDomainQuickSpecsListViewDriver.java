/*
 * Fills a ListView with a vehicle's quick specs. It walks the name/value pairs from getQuickSpecs
 * in order and skips any whose name appears in the exclude list. Each remaining pair goes through
 * StringUtils.filterPairValue, and the results are wrapped in a QuickSpecsListAdapter. Search,
 * selection index and search filter are fixed no-ops here.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.QuickSpecsListAdapter;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VehicleProfileDataDomainQuickSpecsListViewDriver implements ListViewDriver {
	private VehicleProfileDataDomain.Data mData;
	private List<String> mExcludeItems;
	private Context mContext; 
	

	public VehicleProfileDataDomainQuickSpecsListViewDriver(Context context, VehicleProfileDataDomain.Data data, List<String> excludeItems) {
		mContext = context;
		mData = data;
		mExcludeItems = excludeItems;
	}

	@Override
	public void search(ListView listView, String query) {
		// Do nothing
	}

	@Override
	public void drive(ListView listView) {
		List<BasicNameValuePair> input = mData.getQuickSpecs();
		List<BasicNameValuePair> quickSpecs = new ArrayList<BasicNameValuePair>();
		for (BasicNameValuePair entry : input) {
			// indexOf is an exact, case-sensitive match on the pair name, scanned linearly per
			// spec; a null exclude list would throw here.
			if (mExcludeItems.indexOf(entry.getName()) < 0) {
				quickSpecs.add(StringUtils.filterPairValue(mContext, entry));
			}
		}
		listView.setAdapter(new QuickSpecsListAdapter(mContext, R.layout.list_item_quick_spec, quickSpecs));
	}

	@Override
	public int getLeoSelectionIndex(int listViewIndex) {
		return 0;
	}

	@Override
	public String getSearchFilter() {
		return null;
	}
}
