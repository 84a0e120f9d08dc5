package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belralix.uscan.R;

/**
 * The dialog that lets the user choose how a vehicle is added.
 */
public class AddVehicleDialogFragment extends
		UScanBaseDialogFragment<AddVehicleDialogFragment.AddVehicleDialogListener> implements View.OnClickListener
{
	
	
	/**
	 * Listener required to be implemented by the context 
	 * using this dialog 
	 */
	public static interface AddVehicleDialogListener
	{
		/**
		 * Event that is triggered whenever one of the add buttons is pressed.
		 * @param addVehicleItemId The id of the chosen way to add a vehicle 
		 */
		void onAddVehichleDialogSelection(int addVehicleItemId);
	}
	/**
	 * Default constructor.
	 */
	public AddVehicleDialogFragment ()
	{
	}	

	/**
	 * Buttons missing from the layout are skipped by setButtonClickListener, so the layout may
	 * leave out any of the four.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.fragment_add_vehicle_dialog, container, false);
		
		setButtonClickListener((Button) view.findViewById(R.id.btn_add_via_autoid));
		setButtonClickListener((Button) view.findViewById(R.id.btn_add_via_manual));
		setButtonClickListener((Button) view.findViewById(R.id.btn_add_via_vin));
		setButtonClickListener((Button) view.findViewById(R.id.btn_cancel_add_auto_diag));		
		applyBackground();
		return view;
	}
	
	/**
	 * Sets the function for each button click event
	 * @param btn the button view
	 */
	private void setButtonClickListener(Button btn)
    {
        if (btn != null) 
        {
            btn.setOnClickListener(this);
        }
    }

	/**
	 * Called when one of the dialog buttons is tapped.
	 * 
	 * @param view The view (button) that was clicked.
	 */
	@Override
	public void onClick(View view)
	{
		// Each add button passes a fixed code to the listener: auto ID 1, manual 2, VIN 4.
		// Listeners match on these exact values.
		switch (view.getId())
		{		
			case R.id.btn_add_via_autoid:
				onSelection(1);
				break;		
			case R.id.btn_add_via_manual:
				onSelection(2);
				break;
			case R.id.btn_add_via_vin:
				onSelection(4);
				break;

			// Cancel
			default:
				// The cancel button and any other unmatched view cancel the dialog without calling
				// the listener.
				getDialog().cancel();
				break;
		}
	}
	
	/**
	 * Dismisses the dialog and informs the fragment listener 
	 * of the selected way to add a vehicle.
	 * @param addVehicleId The current selection request code
	 *                int vehicle item id
	 */
	private void onSelection(int addVehicleId)
	{
		// The dialog is dismissed before the listener runs. Dismiss, unlike cancel, does not
		// report a cancel to the dialog's cancel listener.
		getDialog().dismiss();
		// Inform the calling context and pass the full details
		if (eventListener != null)
		{
			eventListener.onAddVehichleDialogSelection(addVehicleId);
		}
	}
	
}
