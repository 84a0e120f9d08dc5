/*
 * Lists wizard choices that pair a text value with a manufacturer icon, using a layout chosen by
 * the caller. getView creates a row and holder only when no recycled view is given, through
 * createViewHolder and then assignViewHolderComponents, which finds the text and image views. It
 * then always fills them through setViewHolderValues. All three steps are protected so they can be
 * overridden.
 */
package com.belralix.uscan.control.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

public class WizardIconTextListAdapter extends ArrayAdapter<WizardIconTextListAdapter.IconLeoValue> {

	private LayoutInflater mInflater;
	private int mLayoutResourceId;

	public WizardIconTextListAdapter(final Context context, final int spinnerLayoutResourceId, final List<IconLeoValue> objects) {
		super(context, 0, objects);
		mLayoutResourceId = spinnerLayoutResourceId;
		// Throws ClassCastException unless the context is an Activity.
		mInflater = ((Activity) this.getContext()).getLayoutInflater();
	}

	protected AddWizardIconItemHolder createViewHolder() {
		return new AddWizardIconItemHolder();
	}

	/**
	 * The layout given to the constructor must contain both ids; otherwise the lookups return null
	 * and setViewHolderValues throws NullPointerException.
	 */
	protected void assignViewHolderComponents(final View view, final AddWizardIconItemHolder holder) {
		holder.txtValue = (TextView) view.findViewById(R.id.text_add_wizard_item_value);
		holder.imgIcon = (ImageView) view.findViewById(R.id.image_add_wizard_item_icon);
	}
	
	protected void setViewHolderValues(AddWizardIconItemHolder holder, IconLeoValue item)
	{
		String value = item.getValue();
		holder.txtValue.setText(value);
		// The displayed string doubles as the manufacturer name for the icon lookup.
		UScanImageLoader.loadManufacturerIconFromResource(holder.imgIcon, value);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddWizardIconItemHolder holder;

		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(mLayoutResourceId, parent, false);
			holder = this.createViewHolder();
			assignViewHolderComponents(view, holder);
			view.setTag(holder);

		} else {
			// An override of createViewHolder must return an AddWizardIconItemHolder or a subclass
			// of it, because recycled tags are cast to that type here.
			holder = (AddWizardIconItemHolder) view.getTag();
		}

		IconLeoValue item = getItem(position);
		setViewHolderValues(holder, item);
		return view;
	}

	protected static class AddWizardIconItemHolder {
		TextView txtValue;
		ImageView imgIcon;
	}

	public static class IconLeoValue extends WizardSingleTextListAdapter.SimpleLeoValue {

		public IconLeoValue(final String value, final int leoIndex) {
			super(value, leoIndex);

		}

	}

}
