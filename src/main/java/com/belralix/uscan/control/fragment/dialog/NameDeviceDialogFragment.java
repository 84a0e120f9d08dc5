package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belralix.uscan.R;

/**
 * Dialog that asks the user to enter a name for the device.
 */
public class NameDeviceDialogFragment extends UScanBaseDialogFragment<NameDeviceDialogFragment.NameDeviceDialogListener> implements View.OnClickListener
{

	/**
     * Any activity or fragment that wants to use this dialog is required to implement this listener in
     * order to know what happened with the dialog and use the results as needed.
     */
    public interface NameDeviceDialogListener
    {
		/**
		 * Used to set the device name
		 * 
		 * @param name the entered device name
		 */
        void setDeviceName(String name);
    }

    private EditText input;

    /**
     * Default constructor.
     */
    public NameDeviceDialogFragment() 
    {
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_name_device_dialog, container, false);		
		
		input = (EditText)view.findViewById(R.id.fragment_name_device_dialog_input);
		
		// Both buttons must exist in the layout; unlike input, they are not null-checked.
		final Button ok = (Button)view.findViewById(R.id.fragment_name_device_dialog_ok_button);
		ok.setText(R.string.SID_BUTTON_OKAY);		
		ok.setOnClickListener(this);
		
		final Button cancel = (Button)view.findViewById(R.id.fragment_name_device_dialog_cancel_button);
		cancel.setText(R.string.SID_BUTTON_CANCEL);
		cancel.setOnClickListener(this);	
		
		applyBackground();
		
		return view;
	}

    @Override
	public void onResume()
	{
		super.onResume();
		turnOnMatchParentDialogSizing(true, false);
	}
	
    @Override
	public void onClick(View v)
	{
	    // Only OK reports a name. Without a listener, or on cancel, nothing is reported but the
	    // dialog still closes.
	    if (eventListener != null)
	    {
	        switch (v.getId())
	        {
	            case R.id.fragment_name_device_dialog_ok_button:
	            	// Stays null when the input view is missing, so setDeviceName can receive
	            	// null. An empty field gives an empty string.
	            	String text = null;
	            	if(input != null){	            
	            	text = input.getText().toString();
	            	}
	            	
	                eventListener.setDeviceName(text);
	                break;
			default:
				break;
	        }
	    }
	
	    // Runs for every click, so both OK and cancel close the dialog.
	    dismiss();
	}
}
