/*
 * Shows the license screen and reports the user's choice to registered handlers as EULA_ACCEPTED
 * or EULA_REJECTED. Accepting writes the acceptance to SharedPreferencesStore in a background
 * task. That task's Boolean, delivered to processResult, decides which code is sent, so a failed
 * write is reported as rejected. Rejecting reports at once and writes nothing. The fragment is
 * therefore both a handler of its write task and a provider to its own handlers.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class EulaFragment extends Fragment implements View.OnClickListener, AsyncTaskHandler<Boolean>, AsyncTaskProvider<Integer> {
	/**
	 * These are the codes handed to each handler by finishEULA.
	 */
	public static final int EULA_REJECTED = 0;
	public static final int EULA_ACCEPTED = 1;
	private List<AsyncTaskHandler<Integer>> mHandlers;
	private Boolean mEULAResults;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_eula, container, false);
		// Each view creation starts with an empty handler list, so handlers must be added after
		// onCreateView.
		mHandlers = new ArrayList<AsyncTaskHandler<Integer>>();
		
		Button reject = (Button) view.findViewById(R.id.btn_EULA_reject);
		Button accept = (Button) view.findViewById(R.id.btn_EULA_accept);
		// A button missing from the layout is skipped, so no click can come from it.
		if (reject != null) {
			reject.setOnClickListener(this);
		}
		
		if (accept != null) {
			accept.setOnClickListener(this);
		}
		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Any click other than accept is treated as a rejection.
		if (id == R.id.btn_EULA_accept) {
			SharedPreferencesStore store = SharedPreferencesStore.getStore(getActivity());
			
			WriteEULAToSharedPrefsTask task = new WriteEULAToSharedPrefsTask(store, true);
			task.addHandler(this);
			task.execute();
		} else {
			mEULAResults = false;
			finishEULA();
		}
	}
	
	/**
	 * Notifies all handlers whether the EULA was accepted or rejected.
	 */
	private void finishEULA() {
		// mEULAResults is set by onClick or processResult just before each call, so it is never
		// read unset here.
		int result = (mEULAResults) ? EULA_ACCEPTED : EULA_REJECTED;
		
		for (AsyncTaskHandler<Integer> handler : mHandlers) {
			handler.processResult(this, result);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.interfaces.AsyncTaskHandler#processResult(com.belralix.uscan.control.interfaces.AsyncTaskProvider, java.lang.Object)
	 */
	@Override
	public void processResult(AsyncTaskProvider<Boolean> provider,
			Boolean returnVal) {
		// The value is true only when setEulaAccepted returned without throwing.
		mEULAResults = returnVal;
		if (!mEULAResults) {
		}
		
		finishEULA();
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.interfaces.AsyncTaskProvider#addHandler(com.belralix.uscan.control.interfaces.AsyncTaskHandler)
	 */
	@Override
	public void addHandler(AsyncTaskHandler<Integer> taskHandler) {
		mHandlers.add(taskHandler);
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.interfaces.AsyncTaskProvider#removeHandler(com.belralix.uscan.control.interfaces.AsyncTaskHandler)
	 */
	@Override
	public void removeHandler(AsyncTaskHandler<Integer> taskHandler) {
		mHandlers.remove(taskHandler);
	}
	
	private class WriteEULAToSharedPrefsTask extends GenericAsyncTask<Void, Void, Boolean> {
		private SharedPreferencesStore mStore;
		private boolean mResult;
		
		public WriteEULAToSharedPrefsTask(SharedPreferencesStore store, boolean result) {
			mStore = store;
			mResult = result;
			mHandlers = new ArrayList<AsyncTaskHandler<Boolean>>();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The result starts as true and turns false only if the store throws. The value
			// written is mResult, which onClick passes as true.
			boolean result = true;  // hope for the best
			try {
				mStore.setEulaAccepted(mResult);
			} catch (Exception e) {
				result = false;
			}
			return result;
		}
	}
}
