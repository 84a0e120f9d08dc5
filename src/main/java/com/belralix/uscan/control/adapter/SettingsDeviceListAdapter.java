package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.List;

/**
 * This ListAdapter is used by the Settings page to display
 * lists of U-scan Devices
 * 
 */
public class SettingsDeviceListAdapter extends ArrayAdapter<UScanDevice>
{
    /**
     * Device whose row gets the "on" icon. It may be null, and then every row shows "off".
     */
    private UScanDevice connectedDevice;
    /**
     * Compared case-insensitively with each device address. Null matches no row, because
     * equalsIgnoreCase returns false for a null argument.
     */
    private String selectedDeviceAddress; 
    
    
    /**
     * Constructor
     * 
     * @param context Android context
     * @param textViewResourceId Android text view resource identifier
     * @param objects List of devices
     */
    public SettingsDeviceListAdapter(
        final Context context, 
        final int textViewResourceId,
        final List<UScanDevice> objects,
        final UScanDevice connectedDevice,
        final String selectedDeviceAddress
    )
    {
        // textViewResourceId goes only to the superclass. Rows are always inflated from
        // list_item_configure_device.
        super(context, textViewResourceId, objects);
        this.connectedDevice = connectedDevice;
        this.selectedDeviceAddress = selectedDeviceAddress;
    }
    
    
    /**
     * @return the connectedDevice
     */
    public UScanDevice getConnectedDevice()
    {
        return this.connectedDevice;
    }


    /**
     * @param connectedDevice the connectedDevice to set
     */
    public void setConnectedDevice(final UScanDevice connectedDevice)
    {
        this.connectedDevice = connectedDevice;
    }
    

    /**
     * @return the selectedDeviceAddress
     */
    public String getSelectedDeviceAddress()
    {
        return this.selectedDeviceAddress;
    }


    /**
     * @param selectedDeviceAddress the selectedDeviceAddress to set
     */
    public void setSelectedDeviceAddress(final String selectedDeviceAddress)
    {
        this.selectedDeviceAddress = selectedDeviceAddress;
    }


    @Override
    public View getView(
        final int position, 
        final View convertView,
        final ViewGroup parent
    )
    {
        // The list and its drop-down share one row layout and binding.
        return this.getVehicleListView(position, convertView, parent);
    }


    @Override
    public View getDropDownView(
        final int position, 
        final View convertView,
        final ViewGroup parent
    )
    {
        return this.getVehicleListView(position, convertView, parent);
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
    private View getVehicleListView(
        final int position, 
        final View convertView,
        final ViewGroup parent
    )
    {
        // May return null. assignViewHolderValues blanks the row in that case.
        UScanDevice device = this.getItem(position);
        View row = convertView;
        SettingsDeviceViewHolder holder = null;
       
        // check for re-usable view
        if(row == null)
        {
            // inflate a new view
            LayoutInflater inflater =
                LayoutInflater.from(this.getContext());
                   
            row = inflater.inflate(
                R.layout.list_item_configure_device,
                parent,
                false
            );
                
            // create a new ViewHolder
            holder = new SettingsDeviceViewHolder();
            holder.deviceName =
                (TextView)row.findViewById(R.id.list_item_settings_uscan_name);
            holder.connectedStatus =
                (ImageView) row.findViewById(R.id.list_item_settings_uscan_connected);
            holder.selectedStatus =
                (ImageView) row.findViewById(R.id.list_item_settings_uscan_selected);
                
            row.setTag(holder);
        }
        else
        {
            // Recycled rows come from this method, so their tag is always a
            // SettingsDeviceViewHolder.
            holder = (SettingsDeviceViewHolder)row.getTag();
        }
        
        this.assignViewHolderValues(holder, device);
        return row;
    }
    
    
    /**
     * Add & scrape all data from the device into the ViewHolder
     * set the appropriate images based off the connected status 
     */
    private void assignViewHolderValues(
        final SettingsDeviceViewHolder holder, 
        final UScanDevice device)
    {
        // assign all values
        if(device != null)
        {
            holder.deviceName.setText(device.toString());
            // Matching uses isEqualToDevice, not ==, so another instance of the connected device
            // still shows "on".
            if (this.connectedDevice != null && this.connectedDevice.isEqualToDevice(device))
            {
                UScanImageLoader.loadImageViewFromResource(holder.connectedStatus, R.drawable.vci_on);
            }
            else
            {
                UScanImageLoader.loadImageViewFromResource(holder.connectedStatus, R.drawable.vci_off);
            }
            
            // set selected
            if (device.address.equalsIgnoreCase(this.selectedDeviceAddress))
            {
                // set visible
                holder.selectedStatus.setVisibility(View.VISIBLE);
            }
            else
            {
                // hide the selected indicator
                holder.selectedStatus.setVisibility(View.GONE);
            }
        }
        else
        {
            // assign to blank
            holder.deviceName.setText(null);
            // For a null device only the name and connection icon are cleared.
            holder.connectedStatus.setImageBitmap(null);
        }
    }
    
    /**
     * Cell ViewHolder
     */
    @SuppressWarnings("javadoc")
    private class SettingsDeviceViewHolder
    {
        public TextView deviceName;
        public ImageView connectedStatus;
        public ImageView selectedStatus;
    }
}
