package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a view inflated ahead of time, so that it can be added, shown, hidden or replaced with
 * fragment transactions.
 */
public class SubViewToggleFragment extends Fragment {
	private View mView;

	public void setView(View view) {
		mView = view;
	}

	/**
	 * The stored view, also before the fragment is attached.
	 */
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView;
	}
}
