package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.SettingsItem;

import java.util.List;

/**
 * This ListAdapter is used by the Settings page to display
 * lists of Settings Items 
 * 
 */
public class SettingsListAdapter extends ArrayAdapter<SettingsItem>
{    
    /**
     * Constructor
     * 
     * @param context Android context
     * @param textViewResourceId Android text view resource identifier
     * @param objects List of settings items
     */
    public SettingsListAdapter(
        final Context context, 
        final int textViewResourceId,
        final List<SettingsItem> objects
    )
    {
        super(context, textViewResourceId, objects);
    }


    
    /**
     * The list and its drop-down share one row layout and binding.
     */
    @Override
    public View getView(
        final int position, 
        final View convertView,
        final ViewGroup parent
    )
    {
        return this.getListView(position, convertView, parent);
    }


    @Override
    public View getDropDownView(
        final int position, 
        final View convertView,
        final ViewGroup parent
    )
    {
        return this.getListView(position, convertView, parent);
    }
    
    /**
     * Not every list item is clickable
     */
    @Override
    public boolean areAllItemsEnabled()
    {
            // Returning false makes the list ask isEnabled for each position. Returning true would
            // let header rows be clicked.
            return false;
    }

    /**
     * Header items are not clickable
     */
    @Override
    public boolean isEnabled(final int position)
    {
            // The item must be non-null here. Only assignViewHolderValues handles a null item.
            return !this.getItem(position).isHeader();
    }
    
    /**
     * Generate the actual list view
     * 
     * @param position View position
     * @param convertView View container
     * @param parent Parent View group
     * 
     * @return View The newly generated View
     */
    private View getListView(
        final int position, 
        final View convertView,
        final ViewGroup parent)
    {
      SettingsItem item = this.getItem(position);
      View row = convertView;
      SettingsViewHolder holder = null;
     
      // check for re-usable view
      if(row == null)
      {
          // inflate a new view
          LayoutInflater inflater =
              LayoutInflater.from(this.getContext());
              
          row = inflater.inflate(
              R.layout.list_item_settings,
              parent,
              false
          );   
          
          // create a new ViewHolder
          holder = new SettingsViewHolder();
          // One layout holds both the header form and the entry form. Visibility decides which one
          // a row shows.
          holder.headerContainer =
              row.findViewById(R.id.list_item_settings_section_header_container);      
          holder.headerText =
              (TextView)row.findViewById(R.id.list_item_settings_section_header_text);
          holder.textView =
              (TextView)row.findViewById(R.id.list_item_settings_item_text);
             
          row.setTag(holder);
      }
      else
      {
          holder = (SettingsViewHolder)row.getTag();
      }
      this.assignViewHolderValues(holder, item);
      return row;
    }
  
  
    /**
     * Show the item either as a section header or as a regular entry
     */
    private void assignViewHolderValues(
            final SettingsViewHolder holder, 
            final SettingsItem item)
    {
        // assign all values
        if (item != null)
        {
          
            if (item.isHeader())
            {
                // Both visibilities are set in every branch because a recycled row may have last
                // been shown in the other form.
                holder.headerContainer.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.GONE);
                holder.headerText.setText(item.getDisplayString());
            }
            else
            {
                holder.headerContainer.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(item.getDisplayString());
            }
        }
        else
        {
            // assign to blank
            holder.headerContainer.setVisibility(View.GONE);
            // With a null item both parts are hidden, leaving an empty row.
            holder.textView.setVisibility(View.GONE);
        }
    }
    /**
     * Cell ViewHolder
     */
    @SuppressWarnings("javadoc")
    private class SettingsViewHolder
    {
        public View headerContainer;
        public TextView headerText;
        public TextView textView;
    }
}
