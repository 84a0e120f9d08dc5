/*
 * Builds a list of title/value pairs from a vehicle selection query on a background task and shows
 * them through a QuickSpecsListAdapter. The constructor's flag picks the source: every query step,
 * or only the selection steps that carry a value. After the first load the result is cached, so
 * later drive calls just rebuild the adapter over the same pairs.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.Context;
import android.widget.ListView;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery.Step;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.QuickSpecsListAdapter;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QuickSpecListViewDriver implements ListViewDriver, AsyncTaskHandler<List<BasicNameValuePair>> {
	private List<BasicNameValuePair> mResult;
	private VehicleSelectionQuery mQuery;
	
	private LeoQueryToQuickSpecsTask mTask;
	private QuickSpecsListAdapter mAdapter;

	private String mFilter = "";
	
	private Context mContext;
	private ListView mListView;
	
	public QuickSpecListViewDriver(Context context, VehicleSelectionQuery selectionQuery, List<SelectionStep> ignoreList, boolean useQuerySteps) {
		mContext = context;
		mQuery = selectionQuery;
		
		mTask = new LeoQueryToQuickSpecsTask(ignoreList, useQuerySteps);
		mTask.addHandler(this);
	}
	
	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#drive(android.widget.ListView)
	 */
	@Override
	public void drive(ListView list) {
		mListView = list;
		// The query runs only while no result is cached; after that, the same pairs are bound to
		// whichever list view is passed in.
		if (mResult == null) {
			mTask.execute(mQuery);
		} else {		
			assignAdapter();
		}		
	}

	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#search(android.widget.ListView, java.lang.String)
	 */
	@Override
	public void search(ListView list, String filter) {
		mFilter = filter;
		
	}

	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#getLeoSelectionIndex(int)
	 */
	@Override
	public int getLeoSelectionIndex(int index) {
		return 0;
	}

	/**
	 * @see com.belralix.uscan.control.fragment.wizard.ListViewDriver#getSearchFilter()
	 */
	@Override
	public String getSearchFilter() {
		return mFilter;
	}

	/**
	 * @see com.belralix.uscan.control.interfaces.AsyncTaskHandler#processResult(com.belralix.uscan.control.interfaces.AsyncTaskProvider, java.lang.Object)
	 */
	@Override
	public void processResult(
			AsyncTaskProvider<List<BasicNameValuePair>> source,
			List<BasicNameValuePair> result) {
		// Only the single load task feeds this handler, so the source is not checked.
		mResult = result;
		assignAdapter();
	}
	
	private void assignAdapter() {
		mAdapter = new QuickSpecsListAdapter(mContext, R.layout.list_item_quick_spec, mResult);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Runs the step-to-pair conversion off the main thread; its mode is fixed when the driver is
	 * built.
	 */
	private class LeoQueryToQuickSpecsTask extends GenericAsyncTask<VehicleSelectionQuery, Void, List<BasicNameValuePair>> {
		private boolean mUseQuerySteps;
		private List<SelectionStep> mSelectionStepsToIgnore;

		/**
		 * CTOR
		 * @param useQuerySteps
		 */
		public LeoQueryToQuickSpecsTask(List<SelectionStep> ignoreList, boolean useQuerySteps) {
			mUseQuerySteps = useQuerySteps;
			mSelectionStepsToIgnore = ignoreList;
		}
		
		/**
		 * @see com.belralix.uscan.model.GenericAsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<BasicNameValuePair> doInBackground(
				VehicleSelectionQuery... params) {
			VehicleSelectionQuery query = params[0];
			Step step;
			// Query-step mode counts all steps, while selection mode counts selection steps, and
			// may add fewer pairs than that count.
			int count = (mUseQuerySteps ? query.stepCount() : query.selectionStepCount());
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(count);
			BasicNameValuePair pair;
			
			for (int i = 0; i < count; i++) {
				// In query-step mode each step becomes a pair, whatever its value.
				if (mUseQuerySteps) {
					step = query.getQueryStep(i);
					pair = new BasicNameValuePair(step.title, step.selValue);
					pairs.add(StringUtils.filterPairValue(mContext, pair));
				} else {
					step = query.getSelectionStep(i);					
					// Selection steps without a value are skipped; for example, three steps with
					// values 2010, empty and V6 produce two pairs.
					if (step.selValue != null && step.selValue.length() > 0) {
						if (step.title == null) {
							// A missing title is filled from the step's selStep text and written
							// back onto the step object itself, so the query keeps that title
							// afterwards.
							step.title = step.selStep.toString();
						}
						pair = new BasicNameValuePair(step.title, step.selValue);
						pairs.add(StringUtils.filterPairValue(mContext, pair));
					}
				}
			}
			
			return pairs;
		}
	}

}
