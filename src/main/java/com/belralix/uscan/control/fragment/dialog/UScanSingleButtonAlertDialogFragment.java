/*
 * Shows a one-button alert with a message taken from the base class's resource id or string, and
 * reports every dismissal to an optional listener. The listener type is the base class's type
 * parameter, so setDialogListener takes a UScanSingleButtonDialogListener. The button only calls
 * dismiss, and the callback fires from onDismiss.
 */
package com.belralix.uscan.control.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belralix.uscan.R;

public class UScanSingleButtonAlertDialogFragment extends UScanBaseDialogFragment<UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener> implements
		OnClickListener {

	public interface UScanSingleButtonDialogListener {
		public void singleButtonDialogDismissed(
				UScanSingleButtonAlertDialogFragment dialog);

	}

	public UScanSingleButtonAlertDialogFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				R.layout.fragment_single_button_dialog, container, false);

		TextView messageTextView = (TextView) layout
				.findViewById(R.id.fragment_single_button_dialog_message);

		// A nonzero resource id wins over the string; if neither is set, the layout's own text
		// stays.
		if (getMessageResourceId() != 0) {
			messageTextView.setText(getMessageResourceId());
		} else if (getMessageString() != null) {
			messageTextView.setText(getMessageString());
		}

		Button btOne = (Button) layout.findViewById(R.id.fragment_single_button_dialog_button1);
		// The label is always the okay string; the inherited buttonOneString is not read here.
		btOne.setText(R.string.SID_BUTTON_OKAY);
		btOne.setOnClickListener(this);			

		applyBackground();
		return layout;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Because this runs in onDismiss and not in onClick, the listener also hears about
		// dismissals that do not come from the button, such as a cancel.
		if (eventListener != null)
			eventListener.singleButtonDialogDismissed(this);

	}

	@Override
	public void onClick(View v) {
		dismiss();

	}

}
