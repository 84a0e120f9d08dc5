/*
 * A single-button alert whose message comes from a stored web-client failure reason rather than
 * from a set id or string. The reason survives recreation through the saved-state bundle. The
 * overridden getMessageResourceId feeds the parent's onCreateView, which prefers a nonzero id.
 */
package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationResult.ServiceOperationFailureReason;

public class WebClientFailureDialogFragment extends UScanSingleButtonAlertDialogFragment {

	private static final String STATE_FAILURE_REASON = "serviceOpsFailureReason";

	private ServiceOperationFailureReason mServiceOpsFailureReason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A reason already set through the setter is kept; the bundle value is used only when none
		// is present.
		if (savedInstanceState != null && mServiceOpsFailureReason == null) {
			mServiceOpsFailureReason = (ServiceOperationFailureReason) savedInstanceState.getSerializable(STATE_FAILURE_REASON);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_FAILURE_REASON, mServiceOpsFailureReason);
	}
	
	public void setServiceOpsFailureReason(ServiceOperationFailureReason reason) {
		mServiceOpsFailureReason = reason;
	}
	
	/**
	 * @see com.belralix.uscan.control.fragment.dialog.UScanBaseDialogFragment#getMessageResourceId()
	 */
	@Override
	public int getMessageResourceId() {
		int resId;
		
		switch (mServiceOpsFailureReason) {
			case Network:
				resId = R.string.SID_MSG_WEBCLIENT_FAILURE_NETWORK;
				break;
				
			case Security:
				resId = R.string.SID_MSG_WEBCLIENT_FAILURE_SECURITY;
				break;
				
			case Manifest:
				resId = R.string.SID_MSG_WEBCLIENT_FAILURE_MANIFEST;
				break;
				
			// Any reason other than the three named values falls back to the adapter message.
			default:
				resId = R.string.SID_MSG_WEBCLIENT_FAILURE_ADAPTER;
		}
		
		return resId;
	}

}
