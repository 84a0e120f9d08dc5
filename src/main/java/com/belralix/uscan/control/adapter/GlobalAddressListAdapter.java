package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressListEntry;
import com.belralix.uscan.R;

import java.util.List;

/**
 * This class performs several things: Adapts the instances of {@link GlobalAddressListEntry} contained in the list to be displayed correctly by Android.
 * Inflates the list item into a View. Assigns values to a view holder so that Android can properly map information into the proper location
 */
public class GlobalAddressListAdapter extends ArrayAdapter<GlobalAddressListEntry>
{
	/**
	 * Constructor. Passes valuesthrough to the superclass. Creates a new instance of {@link GlobalAddressListAdapter} used for mapping
	 * {@link GlobalAddressListEntry} objects into the list view that displays the results.
	 * 
	 * @param context The current context.
	 * @param resourceID The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param objects The objects to represent in the ListView.
	 */
	public GlobalAddressListAdapter(final Context context, final int resourceID, final List<GlobalAddressListEntry> objects)
	{
		super(context, resourceID, objects);
	}

	// (non-Javadoc)
	// @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	// Purpose: gets the required view
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// The list and the drop-down share one row builder, so a spinner shows the same text as
		// the list.
		return getListView(position, convertView, parent);
	}

	// (non-Javadoc)
	// @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	// Purpose: gets view for the drop down list context
	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent)
	{
		return getListView(position, convertView, parent);
	}

	// Purpose: returns the list view
	private View getListView(final int position, final View convertView, final ViewGroup parent)
	{
		// Get the current item to be displayed
		final GlobalAddressListEntry currentItem = getItem(position);

		View currentView = convertView;
		GlobalAddressViewHolder holder = null;

		// A row is inflated only when none is handed back for reuse. Its holder is kept in the tag
		// so later calls skip the findViewById lookups.
		if (currentView == null)
		{
			// inflate the layout
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			currentView = inflater.inflate(R.layout.list_item_global_address, parent, false);

			// Define the ViewHolder
			holder = new GlobalAddressViewHolder();
			holder.addressText = (TextView) currentView.findViewById(R.id.list_item_global_address_text);

			// attach the view holder to the layout item
			currentView.setTag(holder);
		}
		else
		{
			// The view has already been created. Get the view holder out of the currentView
			holder = (GlobalAddressViewHolder) currentView.getTag();
		}

		// Assign values to the holder so that Android knows where to put the current displayed data.
		assignViewHolderValues(holder, currentItem);

		// Return instance of the current object in the list
		return currentView;
	}

	/**
	 * The text is always set, even to "", so a recycled row never keeps an earlier address.
	 */
	private void assignViewHolderValues(final GlobalAddressViewHolder viewHolder, final GlobalAddressListEntry address)
	{
		if (address != null)
		{
			// If getAddressString().get() throws LeoException, the row shows blank text instead of
			// failing the whole list.
			try
			{
				viewHolder.addressText.setText(address.getAddressString().get());
			}
			catch (final LeoException e1)
			{
				viewHolder.addressText.setText("");
			}
		}
		else
		{
			// A null entry in the list gives an empty row.
			viewHolder.addressText.setText("");
		}
	}

	private class GlobalAddressViewHolder
	{
		public TextView addressText;
	}
}
