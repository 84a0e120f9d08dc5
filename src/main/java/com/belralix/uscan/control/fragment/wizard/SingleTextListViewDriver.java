/*
 * Wraps a list of plain strings as indexed values on a background task and binds them to a
 * ListView through a WizardSingleTextListAdapter. A search starts a new task that keeps the values
 * whose lowercased text begins with the lowercased, trimmed filter. processResult tells the two
 * results apart by task type and rebinds the adapter. Whether the filter is empty decides which
 * cached list drive and getLeoSelectionIndex use, which keeps row positions tied to the strings'
 * original indexes. The first load must complete before a search, because the search task reads
 * that list.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.WizardSingleTextListAdapter;
import com.belralix.uscan.control.adapter.WizardSingleTextListAdapter.SimpleLeoValue;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver implementation that populates and filters a ListView.
 * The DATA for the list is a SimpleLeoValue VO. 
 *
 */
public class SingleTextListViewDriver implements ListViewDriver, AsyncTaskHandler<List<SimpleLeoValue>> {

	private StringsToSimpleLeoValuesTask mTask;
	private WizardSingleTextListAdapter mAdapter;
	private SearchSimpleLeoValuesTask mSearchTask;
	
	private List<String> mStrings;
	/**
	 * Holds the full list in input order; it stays null until the first load finishes, and drive
	 * uses that null to decide whether to start the load.
	 */
	private List<SimpleLeoValue> mResult;
	/**
	 * Holds the subset from the latest search, in the same relative order as the full list.
	 */
	private List<SimpleLeoValue> mFilteredResult;
	private String mFilter = "";
	
	private Context mContext;
	private ListView mList;
	
	public SingleTextListViewDriver(Context context, List<String> strings) {
		mStrings = strings;
		mContext = context;
		mTask = new StringsToSimpleLeoValuesTask();
		mTask.addHandler(this);
	}
	
	public class StringsToSimpleLeoValuesTask extends GenericAsyncTask<List<String>, Void, List<SimpleLeoValue>> {

		/**
		 * @see com.belralix.uscan.model.GenericAsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<SimpleLeoValue> doInBackground(List<String>... params) {
			List<String> strings = params[0];
			List<SimpleLeoValue> temp = new ArrayList<SimpleLeoValue>(strings.size());
			int index = 0;
		
			for (String name: strings) {
				// Indexes count from 0 in input order, so for the strings A, B, C the value for C
				// carries 2.
				SimpleLeoValue value = new SimpleLeoValue(name, index++);
				temp.add(value);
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

		if (mResult == null) {
			mTask.execute(mStrings);
		} else {		
			// While a filter is set, the last search result is shown again instead of the full
			// list.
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
	public void processResult(AsyncTaskProvider<List<SimpleLeoValue>> source, List<SimpleLeoValue> result) {
		// Any source that is not the load task is taken as a search result.
		if (source instanceof StringsToSimpleLeoValuesTask) {
			mResult = result;
			assignAdapter(mResult);
		} else {
			mFilteredResult = result;
			assignAdapter(mFilteredResult);
		}
		
	}


	private void assignAdapter(List<SimpleLeoValue> values) {
		mAdapter = new WizardSingleTextListAdapter(mContext, R.layout.list_item_simple_wizard, values);
		mList.setAdapter(mAdapter);
	}

	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#getLeoSelectionIndex(int)
	 */
	@Override
	public int getLeoSelectionIndex(int position) {
		SimpleLeoValue vo;
		
		// Example: for the strings Red, Blue, Rose and the filter "r", the rows are Red and Rose,
		// so position 1 returns 2, Rose's index in the input.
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
		mFilter = filter.trim();
		// A new task object is built for each search rather than reusing one.
		mSearchTask = new SearchSimpleLeoValuesTask(mFilter);
		mSearchTask.addHandler(this);
		mSearchTask.execute(mResult);
	}

	public class SearchSimpleLeoValuesTask extends GenericAsyncTask<List<SimpleLeoValue>, Void, List<SimpleLeoValue>> {

		private String mSearchText;
		
		/**
		 * CTOR
		 * @param searchText
		 */
		public SearchSimpleLeoValuesTask(String searchText) {
			mSearchText = searchText.toLowerCase();
		}
		
		/**
		 * @see com.belralix.uscan.model.GenericAsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<SimpleLeoValue> doInBackground(List<SimpleLeoValue>... params) {
			List<SimpleLeoValue> values = params[0];
			// The capacity of a quarter of the list is only a starting size; the list grows as
			// needed, for example to hold 40 matches out of 100 values.
			List<SimpleLeoValue> matches = new ArrayList<SimpleLeoValue>(values.size() / 4);
			
			for (SimpleLeoValue value: values) {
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
