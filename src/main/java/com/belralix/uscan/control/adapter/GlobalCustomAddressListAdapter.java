package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

/**
 * This Adapter class for custom address List view 
 */
public class GlobalCustomAddressListAdapter extends ArrayAdapter<DiagnosticsItemPID> implements
		View.OnClickListener
{
	Button buttonCancel;
	Button buttonOk;
	Context context;
	List<DiagnosticsItemPID> objects;
	/**
	 * Check state for each position, where index i belongs to the item at position i. It is
	 * reloaded from prefsStore every time a row is requested.
	 */
	ArrayList<Boolean> checkFlag;
	SharedPreferencesStore prefsStore;
	GlobalAddressViewHolder viewHolder;

	/**
	 * Constructor. Passes valuesthrough to the superclass. Creates a new instance of {@link GlobalCustomAddressListAdapter} used for mapping
	 * custom {@link DiagnosticsItemPID} objects into the list view that displays the results.
	 * 
	 * @param context The current context
	 * @param resourceID The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param objects the item displayed in a list
	 * @param prefsStore the store holding the check states of the list items
	 */
	public GlobalCustomAddressListAdapter(final Context context, final int resourceID, final List<DiagnosticsItemPID> objects,
			final SharedPreferencesStore prefsStore)
	{
		super(context, resourceID, objects);
		this.prefsStore = prefsStore;
		this.objects = objects;
		this.context = context;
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
	 * Purpose: returns the list view of the list of elements
	 */
	private View getListView(final int position, final View convertView, final ViewGroup parent)
	{
		// Get the current item to be displayed
		final DiagnosticsItemPID currentItem = getItem(position);
		// checkFlag must have an entry for every position shown, or get(position) below throws
		// IndexOutOfBoundsException.
		checkFlag = prefsStore.getCustomListCheck();
		View currentView = convertView;

		if (currentView == null)
		{
			// inflate the layout
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			currentView = inflater.inflate(R.layout.list_item_global_custom_address, parent, false);

			// Define the ViewHolder
			viewHolder = new GlobalAddressViewHolder();
			viewHolder.addressText = (TextView) currentView.findViewById(R.id.list_item_short_name);
			viewHolder.checkBox = (CheckBox) currentView.findViewById(R.id.check_box_short_name);

			// attach the view holder to the layout item
			currentView.setTag(viewHolder);
		}
		else
		{
			// The view has already been created. Get the view holder out
			// of the currentView
			viewHolder = (GlobalAddressViewHolder) currentView.getTag();
		}

		// Assign values to the holder so that Android knows where to put the current displayed data.
		assignViewHolderValues(viewHolder, currentItem, position);

		return currentView;
	}

	/*
	 * Adapts using view holder pattern and display data
	 */
	private void assignViewHolderValues(final GlobalAddressViewHolder viewHolder, final DiagnosticsItemPID address,
			final int position)

	{
		if (address != null)
		{
			viewHolder.addressText.setText(address.getShortName());
		}
		else
		{
			viewHolder.addressText.setText("");
		}

		// Checks the default and set by user
		if (!checkFlag.get(position))
		{
			viewHolder.checkBox.setChecked(false);
		}
		else
		{
			viewHolder.checkBox.setChecked(true);
		}

		// When the checkbox is clicked
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!checkFlag.get(position))
				{

					// At most nine items may be checked. With nine already set, a tenth click is
					// refused, the toast is shown and the box is unchecked again.
					if (checkCount() < 9)
					{
						checkFlag.set(position, true);
					}
					else
					{
						Toast.makeText(getContext(), "Nine sensors have been selected", Toast.LENGTH_LONG).show();

						viewHolder.checkBox.setChecked(false);

					}

				}
				else
				{
					checkFlag.set(position, false);
				}
				// Every click, including a refused one, writes the whole flag list back to the
				// store.
				prefsStore.setCustomListCheck(checkFlag);

			}
		});
	}

	/*
	 * Counts the number of elements that are checked
	 */
	private int checkCount()
	{
		// Counts true entries across all positions, not only the rows currently on screen.
		int co = 0;
		for (int index = 0; index < checkFlag.size(); index++)
		{
			if (checkFlag.get(index))
			{
				co++;
			}
		}
		return co;
	}

	private class GlobalAddressViewHolder
	{
		public TextView addressText;
		public CheckBox checkBox;
	}

	// Not in use
	@Override
	public void onClick(View v)
	{

	}
}
