package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * Dialog showing the name and category description of a diagnostics item.
 */
public class QuickcheckInfoDialogFragment extends UScanBaseDialogFragment<QuickcheckInfoDialogFragment.QuickcheckInfoDialogListener> implements
	View.OnClickListener
{
	private DiagnosticsItem mDiagnosticsItem;
	private TextView mHeaderText;
	private TextView mDescriptionText;

    /**
     * Any activity or fragment that wants to use this dialog is required to implement this listener in
     * order to know what happened with the dialog and use the results as needed.
     */
	public interface QuickcheckInfoDialogListener
    {

    }

	/**
	 * Default constructor.
	 */
	public QuickcheckInfoDialogFragment ()
	{
	}

	/**
	 * May be called before or after onCreateView. The item is drawn by whichever call runs once
	 * both the item and the views exist.
	 */
	public void setDiagnosticsItem(DiagnosticsItem diagnosticsItem)
	{
	    mDiagnosticsItem = diagnosticsItem;
	    fromDiagnosticsItemToUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view =
			inflater.inflate(R.layout.fragment_quickcheck_info_dialog, container, false);

	    mHeaderText = (TextView) view.findViewById(R.id.text_dialog_quickcheck_info_header);
	    mDescriptionText = (TextView) view.findViewById(R.id.text_dialog_quickcheck_info_description);

		setButtonClickListener((Button) view.findViewById(R.id.button_dialog_quickcheck_info_close));
		applyBackground();

	    fromDiagnosticsItemToUI();

	    return view;
	}

	@Override
	public void onClick(View view)
	{
		// Only the close button is wired, so every click cancels the dialog.
		switch (view.getId())
		{
			// Cancel
			default:
				getDialog().cancel();
		}
	}

	/**
	 * This is a helper method to set the OnClickListener for Dialog buttons.
	 * 
	 * @param button Button view that needs onClickListener
	 */
	private void setButtonClickListener(Button button)
	{
	    if (button != null)
	    {
	        button.setOnClickListener(this);
	    }
	}

	/**
	 * This method uses the received data to populate the objects within the screen.
	 */
	private void fromDiagnosticsItemToUI()
	{
	    // mHeaderText stands for both views, since onCreateView looks them up together. While it
	    // is null, the item is only stored.
	    if (mDiagnosticsItem != null && mHeaderText != null)
	    {
	    	mHeaderText.setText(mDiagnosticsItem.getName());
	        // The item's category must supply a valid string resource id.
	        mDescriptionText.setText(getResources().getString(mDiagnosticsItem.getDiagnosticsItemCategory().getDescriptionId()));
	    }
	}
}
