package com.belralix.vcicomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.belralix.vcicomm.entities.UScanDevice;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility class for setting or getting operations on the vci device itself
 */
public class VCIDeviceUtils
{
    /** request code for the enable bluetooth activity */
    public static final int EnableBluetoothCommand = 117;
    /**
     * This marker is matched case-sensitively, unlike the name passed by the caller.
     */
    private static final String bootModel = "[Model]";
    
    /**
     * So we are only interested in bluetooth.
     */
    public static BluetoothAdapter getUScanBluetoothAdapter()
    {
        // Null on a device without Bluetooth.
        return BluetoothAdapter.getDefaultAdapter();
    }
    
    /**
     * @return the set of devices that are bonded with the phone. This includes bonded
     *         uscan dongles and all other devices paired. Use isUScanDevice to figure
     *         out which is only the uscan devices.
     */
    public static Set<BluetoothDevice> getPairedDevices()
    {
    	BluetoothAdapter btAdapter = getUScanBluetoothAdapter();
    	Set<BluetoothDevice> devs = null;
    	
    	if(btAdapter != null)
    	{
    		devs = btAdapter.getBondedDevices();
    	}
    	
    	// Null when there is no adapter, not an empty set.
    	return devs;
    }

    /**
     * How do you get the bt device from the uscan device?
     */
	public static BluetoothDevice getBTDeviceForUScanDevice(UScanDevice uscanDevice)
	{
		BluetoothAdapter adapter = getUScanBluetoothAdapter();
		if(adapter == null)
		{
			return null;
		}
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		BluetoothDevice btDev = null;

		for(BluetoothDevice dev : pairedDevices)
		{
			// Matches by address; the result is null when the device is not bonded.
			if(dev.getAddress().equals(uscanDevice.address))
			{
			    btDev = dev;
				break;
			}
		}
		
		return btDev;
	}

    /**
     * @return TRUE if the phone has any uscan dongles paired
     */
    public static boolean anyUScanDonglesPaired(String vciDeviceNameStartsWith)
    {
        BluetoothAdapter adapter = getUScanBluetoothAdapter();
        if(adapter!=null)
        {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            
            for(BluetoothDevice dev : pairedDevices)
            {
                if(isUScanDevice(dev, vciDeviceNameStartsWith))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * @return all the uscan dongles that are paired
     */
    public static Set<BluetoothDevice> getAllPairedUScanDevices(String vciDeviceNameStartsWith)
    {
        Set<BluetoothDevice> uscanDongles = new HashSet<BluetoothDevice>();
        
        BluetoothAdapter adapter = getUScanBluetoothAdapter();
        if(adapter!=null)
        {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            
            for(BluetoothDevice dev : pairedDevices)
            {
                if(isUScanDevice(dev, vciDeviceNameStartsWith))
                {
                    uscanDongles.add(dev);
                }
            }
        }
        
        return uscanDongles;
    }

    /**
     * @return TRUE if the device is a uscan dongle
     */
    public static boolean isUScanDevice(BluetoothDevice dev, String vciDeviceNameStartsWith)
    {
    	boolean isUScan = false;

        if(dev != null && dev.getName() != null)
        {
	        // the device name contains the given name, ignoring case
	        if(dev.getName().toUpperCase().contains(vciDeviceNameStartsWith.toUpperCase()))
	        {
	        	// The match can be anywhere in the name, not only at the start, and ignores case.
	        	isUScan = true;
	        }
	        
	        // the device name contains the boot model marker
	        if(dev.getName().contains(bootModel))
	        {
	        	isUScan = true;
	        }
        }

        return isUScan;
    }

    /**
     * @return TRUE if bluetooth is turned on
     */
    public static boolean isBTEnabled()
    {
    	boolean isON = false;
    	BluetoothAdapter adapter = getUScanBluetoothAdapter();
    	
    	if(adapter!=null)
    	{
    		isON = adapter.isEnabled();
    	}
    	
		return isON;
    }

    /**
     * @return the intent that asks the user to enable bluetooth
     */
	public static Intent getEnableBluetoothIntent()
	{
    	return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	}
}
