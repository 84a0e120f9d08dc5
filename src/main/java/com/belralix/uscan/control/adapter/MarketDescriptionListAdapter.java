package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.List;

/**
 * Read-only list of market text. Every row is disabled, so no row can be clicked or selected.
 */
public class MarketDescriptionListAdapter extends ArrayAdapter<String>
{
	public MarketDescriptionListAdapter(final Context context, final int textViewResourceId, final List<String> objects)
	{
		super(context, textViewResourceId, objects);
	}

	/**
	 * ArrayAdapter wraps a plain array in a fixed-size list, so add and remove on this adapter
	 * throw UnsupportedOperationException.
	 */
	public MarketDescriptionListAdapter(final Context context, final int textViewResourceId, final String[] objects)
	{
		super(context, textViewResourceId, objects);
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each position instead of treating every
	 * row as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(final int position)
	{
		return false;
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

	/**
	 * Used for both list and drop-down rows, so both look the same.
	 */
	private View getListView(final int position, final View convertView, final ViewGroup parent)
	{
		// Get the current item to be displayed
		final String currentItem = getItem(position);

		View currentView = convertView;
		MarketViewHolder holder = null;

		if (currentView == null)
		{
			// inflate the layout
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			currentView = inflater.inflate(R.layout.list_item_market_element, parent, false);

			// Define the holder
			holder = new MarketViewHolder();
			holder.textView = (TextView) currentView.findViewById(R.id.list_item_market_element_textview);

			// attach the view holder to the layout item
			currentView.setTag(holder);
		}
		else
		{
			// The view has already been created. Get the view holder out of the currentView
			holder = (MarketViewHolder) currentView.getTag();
		}

		// Assign values to the holder so that Android knows where to put the current displayed data.
		assignViewHolderValues(holder, currentItem);

		// Return the view for the current object in the list
		return currentView;
	}

	private void assignViewHolderValues(final MarketViewHolder holder, final String item)
	{
		// A null entry shows empty text. The text is always reset so a recycled row doesn't keep
		// an old string.
		if (item != null)
		{
			holder.textView.setText(item);
		}
		else
		{
			holder.textView.setText("");
		}
	}

	private class MarketViewHolder
	{
		public TextView textView;
	}
}
