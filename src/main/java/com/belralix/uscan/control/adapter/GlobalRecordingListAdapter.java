package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.ArrayList;

/**
 * This class performs several things: Adapts the instances of {@link String} contained in the list to be displayed correctly by Android.
 * Inflates the list item into a View. Assigns values to a view holder so that Android can properly map information into the proper location.
 * This class is customized for parameter setting shown to activities
 */
public class GlobalRecordingListAdapter extends ArrayAdapter<String>
{
	/**
	 * This is the list that rows and the count are read from. After setNewDataOnAdapter it is no
	 * longer the list held by ArrayAdapter.
	 */
	ArrayList<String> list;
	
	/**
	 * Constructor. Passes values through to the superclass. Creates a new instance of {@link GlobalRecordingListAdapter} used for mapping
	 * string type objects into the list view that displays the results.
	 * 
	 * @param context The current context.
	 * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param objects The objects to represent in the ListView.
	 */
	public GlobalRecordingListAdapter(Context context, int textViewResourceId, ArrayList<String> objects)
	{
		super(context, textViewResourceId, objects);
		list = objects;
	}

	/**
	 * Swaps the data and asks the view to redraw. ArrayAdapter's add/remove/filter still work on
	 * the list passed to the constructor, which is why rows and items are read from list directly.
	 */
	public void setNewDataOnAdapter(ArrayList<String> objects)
	{
		list = objects;
		notifyDataSetChanged();
	}
	
	/**
	 * The count comes from list so it matches the data given to setNewDataOnAdapter.
	 */
	@Override
	public int getCount()
	{
		return list.size();
	}

	/**
	 * The item comes from list, as the rows and the count do.
	 */
	@Override
	public String getItem(int position)
	{
		return list.get(position);
	}
	
	// (non-Javadoc)
	// @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	// Purpose: gets the required view
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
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

	/*
	 * Purpose: returns the list view
	 */
	private View getListView(final int position, final View convertView, final ViewGroup parent)
	{
		// Get the current item to be displayed
		final String currentItem = list.get(position);

		View currentView = convertView;
		GlobalAddressViewHolder viewHolder = null;

		if (currentView == null)
		{
			// inflate the layout
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			// Reuses the global address row layout, so the text view id below must come from that
			// layout.
			currentView = inflater.inflate(R.layout.list_item_global_address, parent, false);

			// Define the ViewHolder
			viewHolder = new GlobalAddressViewHolder();
			viewHolder.addressText = (TextView) currentView.findViewById(R.id.list_item_global_address_text);

			// attach the view holder to the layout item
			currentView.setTag(viewHolder);
		}
		else
		{
			// The view has already been created. Get the view holder out of the currentView
			viewHolder = (GlobalAddressViewHolder) currentView.getTag();
		}

		// Assign values to the holder so that Android knows where to put the current displayed data.
		assignViewHolderValues(viewHolder, currentItem);

		return currentView;
	}

	/*
	 * Adapts through ViewHolder to display text of the item
	 */
	private void assignViewHolderValues(final GlobalAddressViewHolder viewHolder, final String address)
	{
		// Items must not be null, because equals is called on the item itself.
		if (!address.equals(""))
		{
			viewHolder.addressText.setText(address);
		}
		else
		{
			viewHolder.addressText.setText("");
		}
	}

	/*
	 * GlobalAddressViewHolder having TextView passed to the layout file
	 */
	private class GlobalAddressViewHolder
	{
		public TextView addressText;
	}
}
