/*
 * Shows each diagnostics PID of a list as a row with its short name, long name and the value from
 * its PID display. getView inflates list_item_freeze_frame only when no recycled row is given,
 * keeps the three text views in a ViewHolder stored as the row's tag, and then fills them through
 * assignCategoryValues.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.List;

public class FreezeFrameListAdapter extends ArrayAdapter<DiagnosticsItemPID>
{
	public FreezeFrameListAdapter(final Context context, final int resourceId, final List<DiagnosticsItemPID> objects)
	{
		super(context, resourceId, objects);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View currentView = convertView;
		ViewHolder holder = null;

		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views are looked up once.
		if (currentView == null)
		{
			currentView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_freeze_frame, parent, false);

			// define the holder
			holder = new ViewHolder();
			holder.txtShortName = (TextView) currentView.findViewById(R.id.text_freeze_frame_item_short_name);
			holder.txtLongName = (TextView) currentView.findViewById(R.id.text_freeze_frame_item_long_name);
			holder.txtValue = (TextView) currentView.findViewById(R.id.text_freeze_frame_item_value);

			// attach the view holder to the layout item
			currentView.setTag(holder);
		}
		else
		{
			// Recycled rows were tagged when they were created, so the holder comes back without
			// new view lookups.
			holder = (ViewHolder) currentView.getTag();
		}

		assignCategoryValues(holder, getItem(position));
		return currentView;
	}

	/**
	 * Every field is set on each call, since a recycled row still shows the text of its previous
	 * item.
	 */
	private void assignCategoryValues(final ViewHolder holder, final DiagnosticsItemPID pid)
	{
		holder.txtShortName.setText(pid.getShortName());
		holder.txtLongName.setText(pid.getLongName());
		holder.txtValue.setText(pid.getPIDDisplay().getValue());

	}

	private static class ViewHolder
	{
		TextView txtShortName;
		TextView txtLongName;
		TextView txtValue;
	}
}
