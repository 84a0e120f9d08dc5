package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ModuleDisplayConfig;

import java.util.List;

/**
 * Lists ModuleDisplayConfig entries by module name, using the same row for both list and
 * drop-down.
 */
public class ModuleDisplayAdapter extends ArrayAdapter<ModuleDisplayConfig>
{
	public ModuleDisplayAdapter(final Context context, final int textViewResourceId, final List<ModuleDisplayConfig> objects)
	{
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		return getListView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent)
	{
		return getListView(position, convertView, parent);
	}

	private View getListView(final int position, final View convertView, final ViewGroup parent)
	{
		// Get the current item to be displayed
		final ModuleDisplayConfig currentItem = getItem(position);

		View currentView = convertView;
		ModuleDisplayViewHolder holder = null;

		if (currentView == null)
		{
			// inflate the layout
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			// Borrows the global address row layout, so the text view id below must come from that
			// layout.
			currentView = inflater.inflate(R.layout.list_item_global_address, parent, false);

			// Define the ViewHolder
			holder = new ModuleDisplayViewHolder();
			holder.viewSelectionText = (TextView) currentView.findViewById(R.id.list_item_global_address_text);

			// attach the view holder to the layout item
			currentView.setTag(holder);
		}
		else
		{
			// The view has already been created. Get the view holder out of the currentView
			holder = (ModuleDisplayViewHolder) currentView.getTag();
		}

		// Assign values to the holder so that Android knows where to put the current displayed data.
		assignViewHolderValues(holder, currentItem);

		// Return instance of the current object in the list
		return currentView;
	}

	private void assignViewHolderValues(final ModuleDisplayViewHolder viewHolder, final ModuleDisplayConfig config)
	{
		// A null config gives empty text. The text is always set, so a recycled row never shows
		// another module's name.
		if (config != null)
		{
			viewHolder.viewSelectionText.setText(config.getModuleName());
		}
		else
		{
			viewHolder.viewSelectionText.setText("");
		}
	}

	private class ModuleDisplayViewHolder
	{
		public TextView viewSelectionText;
	}
}
