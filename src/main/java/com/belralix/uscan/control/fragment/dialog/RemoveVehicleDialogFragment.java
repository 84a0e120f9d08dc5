package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belralix.uscan.R;

/**
 * Dialog to help manage the removal of a vehicle entry.
 * 
 *
 */
public class RemoveVehicleDialogFragment extends UScanBaseDialogFragment<RemoveVehicleDialogFragment.RemoveVehicleDialogListener> implements
        View.OnClickListener
{
    private TextView mNickNameView;
    private String mNickName;
    
    /**
     * Any activity or fragment that uses this dialog should implement this interface.
     */
    public interface RemoveVehicleDialogListener
    {
        /**
         * Event that is triggered when remove has been clicked.
         */
        public void onRemoveClicked();
    }
    
    /**
     * Default constructor.
     */
    public RemoveVehicleDialogFragment()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_remove_vehicle_dialog, container, false);
        // The nickname can arrive before or after the view exists. applyNickName runs in both
        // places and acts only once both are present.
        mNickNameView = (TextView) view.findViewById(R.id.text_remove_veh_diag_nickname);
        
        setButtonClickListener((Button) view.findViewById(R.id.btn_cancel_remove_veh_diag));
        setButtonClickListener((Button) view.findViewById(R.id.btn_confirm_remove_veh_diag));
        applyBackground();
        
        applyNickName();
        
        return view;
    }
    
    /**
     * Used to set the name of the vehicle
     * 
     * @param nickName the vehicle nickname to display
     */
    public void setVehicleNickName(String nickName)
    {
        mNickName = nickName;
        applyNickName();
    }
    
    /**
     * Used to apply the nickname of the vehicle
     */
    private void applyNickName()
    {
        // A null nickname leaves whatever text the layout holds.
        if (mNickName != null && mNickNameView != null)
        {
            mNickNameView.setText(mNickName);
        }
    }
    
    /**
     * Sets the function for each button click event.
     * 
     * @param button the button view
     */
    private void setButtonClickListener(Button button)
    {
        if (button != null)
        {
            button.setOnClickListener(this);
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // Only the confirm button notifies the listener. Cancel and any other view just cancel the
        // dialog.
        switch (view.getId())
        {
            case R.id.btn_confirm_remove_veh_diag:
                onRemoveSelected();
                break;
            default:
                getDialog().cancel();
                break;
        }
    }
    
    /**
     * Informs the listeners of the changes.
     */
    private void onRemoveSelected()
    {
        // The listener runs before the dialog is dismissed, and the dialog closes even without a
        // listener.
        if (eventListener != null)
        {
            eventListener.onRemoveClicked();
        }
        getDialog().dismiss();
    }
}
