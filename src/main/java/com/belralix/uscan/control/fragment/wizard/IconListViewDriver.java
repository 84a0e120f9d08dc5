/*
 * Turns a list of manufacturer names into indexed values on a background task and shows them in a
 * ListView through a WizardIconTextListAdapter. A search runs a second task that keeps the values
 * whose name starts with the filter, ignoring case. Both tasks report to processResult, which
 * swaps in a new adapter. Whether the filter is empty decides if selection lookups read the
 * filtered list or the full list, so a row position maps back to the name's place in the input.
 * Search reads the loaded list, so the load started by drive must finish first.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.WizardIconTextListAdapter;
import com.belralix.uscan.control.adapter.WizardIconTextListAdapter.IconLeoValue;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class IconListViewDriver implements ListViewDriver, AsyncTaskHandler<List<IconLeoValue>> {

	private MapManufacturerStringsToResourcesTask mTask;
	private WizardIconTextListAdapter mAdapter;
	private SearchIconLeoValuesTask mSearchTask;
	
	private List<String> mStrings;
	private List<IconLeoValue> mResult;
	private List<IconLeoValue> mFilteredResult;

	/**
	 * Starts empty, so drive and getLeoSelectionIndex use the full list until a search sets a
	 * non-blank filter.
	 */
	private String mFilter = "";
	
	private Context mContext;
	private ListView mList;
	
	public IconListViewDriver(Context context, List<String> manufacturers) {
		mContext = context;
		mStrings = manufacturers;
		mTask = new MapManufacturerStringsToResourcesTask();
		mTask.addHandler(this);
	}
	
	public class MapManufacturerStringsToResourcesTask extends GenericAsyncTask<List<String>, Void, List<IconLeoValue>> {

		/**
		 * @see com.belralix.uscan.model.GenericAsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<IconLeoValue> doInBackground(List<String>... params) {
			List<String> mfrs = params[0];
			List<IconLeoValue> temp = new ArrayList<IconLeoValue>(params.length);
			int index = 0;
		
			for (String name: mfrs) {
				// Each value keeps its position in the input list; for example, the third name
				// gets index 2, and that index is what getLeoSelectionIndex returns.
				IconLeoValue vo = new IconLeoValue(name, index++);
				temp.add(vo);
			}

			return temp;
		}
		
	}
	
	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#drive(android.widget.ListView)
	 */
	@Override
	public void drive(ListView list) {
		mList = list;

		// The load runs only while no full list is cached; later calls rebind the cached list that
		// matches the current filter.
		if (mResult == null) {
			mTask.execute(mStrings);
		} else {		
			if (mFilter.length() > 0) {
				assignAdapter(mFilteredResult);
			} else {
				assignAdapter(mResult);
			}
		}
	
	}

	/**
	 * @see com.belralix.uscan.control.interfaces.AsyncTaskHandler#processResult(com.belralix.uscan.control.interfaces.AsyncTaskProvider, java.lang.Object)
	 */
	@Override
	public void processResult(AsyncTaskProvider<List<IconLeoValue>> source, List<IconLeoValue> result) {
		// The load task's result replaces the full list; any other source is treated as a search
		// result.
		if (source instanceof MapManufacturerStringsToResourcesTask) {
			mResult = result;
			assignAdapter(mResult);
		} else {
			mFilteredResult = result;
			assignAdapter(mFilteredResult);
		}
		
	}


	private void assignAdapter(List<IconLeoValue> values) {
		mAdapter = new WizardIconTextListAdapter(mContext, R.layout.list_item_icon_wizard, values);
		mList.setAdapter(mAdapter);
	}

	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#getLeoSelectionIndex(int)
	 */
	@Override
	public int getLeoSelectionIndex(int position) {
		IconLeoValue vo;
		
		// Example: for names Alpha, Beta, Alder and filter "al", the rows are Alpha and Alder, so
		// position 1 yields Alder's original index 2.
		if (mFilter.length() > 0) {
			vo = mFilteredResult.get(position);
		} else {
			vo = mResult.get(position);
		}	

		return vo.getLeoIndex();
	}

	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#search(android.widget.ListView, java.lang.String)
	 */
	@Override
	public void search(ListView list, String filter) {
		mList = list;
		// Trimming turns a blank filter into an empty one. Every name then matches, and lookups
		// fall back to the full list, which has the same order.
		mFilter = filter.trim();
		mSearchTask = new SearchIconLeoValuesTask(mFilter);
		mSearchTask.addHandler(this);
		mSearchTask.execute(mResult);
	}

	public class SearchIconLeoValuesTask extends GenericAsyncTask<List<IconLeoValue>, Void, List<IconLeoValue>> {

		private String mSearchText;
		
		/**
		 * CTOR
		 * @param searchText
		 */
		public SearchIconLeoValuesTask(String searchText) {
			mSearchText = searchText.toLowerCase();
		}
		
		/**
		 * @see com.belralix.uscan.model.GenericAsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<IconLeoValue> doInBackground(List<IconLeoValue>... params) {
			List<IconLeoValue> values = params[0];
			List<IconLeoValue> matches = new ArrayList<IconLeoValue>(values.size() / 4);
			
			for (IconLeoValue value: values) {
				String temp = value.getValue().toLowerCase();
				if (temp.startsWith(mSearchText)) {
					matches.add(value);
				}
			}
			
			return matches;
		}
		
	}
	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#getSearchFilter()
	 */
	@Override
	public String getSearchFilter() {
		return mFilter;
	}
}
