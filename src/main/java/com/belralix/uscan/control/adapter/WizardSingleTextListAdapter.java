/*
 * Lists wizard choices shown as a single line of text. Each choice is a SimpleLeoValue that pairs
 * its string with an integer index exposed through LeoIndexProvider. Rows use the layout id given
 * to the constructor, and getView inflates and sets up a holder only when no recycled view is
 * given, through the overridable createViewHolder and assignViewHolderComponents. It then always
 * binds the item through setViewHolderValues.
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
import com.belralix.uscan.control.interfaces.LeoIndexProvider;

import java.util.List;

public class WizardSingleTextListAdapter extends ArrayAdapter<WizardSingleTextListAdapter.SimpleLeoValue> {

	private LayoutInflater mInflater;
	private int mLayoutResourceId;

	public WizardSingleTextListAdapter(final Context context, final int spinnerLayoutResourceId, final List<SimpleLeoValue> objects) {
		// Passing 0 as the resource to the superclass does not affect getView, which inflates
		// mLayoutResourceId itself.
		super(context, 0, objects);
		mLayoutResourceId = spinnerLayoutResourceId;
		mInflater = ((Activity) this.getContext()).getLayoutInflater();
	}

	protected AddWizardSimpleItemHolder createViewHolder() {
		return new AddWizardSimpleItemHolder();
	}

	protected void assignViewHolderComponents(final View view, final AddWizardSimpleItemHolder holder) {
		// The layout must contain this id, and it is the only view the holder reads from the row.
		holder.txtValue = (TextView) view.findViewById(R.id.text_add_wizard_item_value);
	}
	
	protected void setViewHolderValues(AddWizardSimpleItemHolder holder, SimpleLeoValue item) {
		String value = item.getValue();
		holder.txtValue.setText(value);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddWizardSimpleItemHolder holder;

		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(mLayoutResourceId, parent, false);
			holder = this.createViewHolder();
			assignViewHolderComponents(view, holder);
			view.setTag(holder);

		} else {
			holder = (AddWizardSimpleItemHolder) view.getTag();
		}

		SimpleLeoValue item = getItem(position);
		setViewHolderValues(holder, item);
		return view;
	}

	protected static class AddWizardSimpleItemHolder {
		TextView txtValue;
	}

	/**
	 * A plain mutable pair: both fields can be replaced after construction through the setters,
	 * and getLeoIndex returns whatever index was last stored.
	 */
	public static class SimpleLeoValue implements LeoIndexProvider {
		private String mValue;

		public String getValue() {
			return mValue;
		}

		public void setValue(String value) {
			this.mValue = value;
		}

		private int mLeoIndex;

		@Override
		public int getLeoIndex() {
			return mLeoIndex;
		}

		public void setLeoIndex(int leoIndex) {
			this.mLeoIndex = leoIndex;
		}

		public SimpleLeoValue(final String value, final int leoIndex) {
			mValue = value;
			mLeoIndex = leoIndex;
		}

	}

}
