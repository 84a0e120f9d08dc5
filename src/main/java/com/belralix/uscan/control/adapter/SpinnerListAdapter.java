/*
 * Shows a list of strings in a spinner, with one layout for the closed spinner and another for its
 * drop-down rows. Both getView and getDropDownView go through one private overload that takes the
 * layout id, inflates it only when no recycled row is given, and then sets the item's text.
 */
package com.belralix.uscan.control.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.List;

/**
 * Quick Specifications list adapter
 * This class is compatible with the following list item layouts:
 * 	- layout/list_item_spinner
 * 	- layout/list_item_spinner_dropdown
 */
public class SpinnerListAdapter extends ArrayAdapter<String> {

	private LayoutInflater mInflater;

	public SpinnerListAdapter(final Context context,
			final int textViewResourceId, final List<String> objects) {
		super(context, 0, objects);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException when the adapter is built.
		mInflater = ((Activity) this.getContext()).getLayoutInflater();
	}

	@Override
	public View getDropDownView(final int position, final View convertView,
			final ViewGroup parent) {
		return getView(position, convertView, parent,

		R.layout.list_item_spinner_dropdown);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		return getView(position, convertView, parent, R.layout.list_item_spinner);
	}

	private View getView(final int position, final View convertView,
			final ViewGroup parent, final int spinnerLayout) {
		QuickSpecItemHolder holder;

		View vi = convertView;
		if (convertView == null) {
			vi = mInflater.inflate(spinnerLayout, parent, false);
			holder = new QuickSpecItemHolder();
			// The root of the inflated layout must itself be a TextView, since the row is cast
			// directly and no child lookup is done.
			holder.txtItem = (TextView) vi;
			vi.setTag(holder);

		} else {
			holder = (QuickSpecItemHolder) vi.getTag();
		}

		String item = this.getItem(position);
		holder.txtItem.setText(item);

		return vi;
	}

	static class QuickSpecItemHolder {
		TextView txtItem;
	}

}
