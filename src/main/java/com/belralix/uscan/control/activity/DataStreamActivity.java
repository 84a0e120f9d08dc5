/*
 * Base for data-stream screens. onCreate asks for full screen and fetches the DataStreamManager
 * into a protected field for subclasses. Two helpers end the screen with a message: each closes
 * any open progress dialog first, then shows a single-button dialog whose dismissal finishes the
 * activity.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.connection.DataStreamManager;
import com.belralix.uscan.util.WindowUtils;

public class DataStreamActivity extends UScanActivityBase {
	
	protected DataStreamManager streamManager;
	
	/*** ACTIVIY LIFECYCLE ********************************************************************************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Skipped when the activity is already finishing, which leaves streamManager null.
		if (!isFinishing()) {
		
			WindowUtils.requestFullScreen(this);
			
			streamManager = DataStreamManager.getManager(this);
		}
	}
	
	/*** GENERAL UTILITIES ********************************************************************************************************************************************************/
	
	protected void finishWithErrorPrompt() {
		
		// The progress dialog is closed first so it does not stay up alongside the failure
		// message.
		if (isProgressDialogOpen) {
			closeProgressDialog();
		}
		
		showSingleButtonDialog(R.string.SID_MSG_DATA_STREAM_FAILURE, null, new DataStreamFailurePromptListener());
	}
	
	protected void finishWithClosedPrompt() {
		
		if (isProgressDialogOpen) {
			closeProgressDialog();
		}
		
		showSingleButtonDialog(R.string.SID_MSG_DATA_STREAM_CLOSED, null, new DataStreamFailurePromptListener());
	}
	
	/*** INTERNAL CLASSES ********************************************************************************************************************************************************/
	
	private class DataStreamFailurePromptListener implements UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener {

		@Override
		public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment dialog) {
			
			// Finishing here, rather than when the dialog is shown, keeps the screen up until the
			// user has dismissed the message.
			DataStreamActivity.this.finish();
		}
		
	}
}
