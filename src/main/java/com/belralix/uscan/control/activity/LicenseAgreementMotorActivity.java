/*
 * Shows the motor license agreement fragment and acts on the integer it reports to this activity
 * as task handler. A result of 1 goes straight to the landing page. A result of 0 opens a
 * confirmation dialog: declining there records the license as refused and goes to the landing
 * page, while accepting recreates the activity so the agreement shows again. Both routes to the
 * landing page forward any WHATS_NEW_KEY extra and set the reported value as the activity result.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.MotorFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.storage.SharedPreferencesStore;

public class LicenseAgreementMotorActivity extends UScanActivityBase implements AsyncTaskHandler<Integer> {
	private static final int EULA_FIRST = 0;
	private static final int MOTOR_SECOND = 1;

	private FragmentActivity mFragActivityRef;
	private SharedPreferencesStore mStore;
	private Integer mResult;
	private static int CURRENT_EULA = -1;

	private String idToString(int id) {
		return getResources().getString(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous dialog listener below can use the activity as the Intent context,
		// where plain this would mean the listener.
		mFragActivityRef = this;//setting our fragment activity ref
	    mStore = SharedPreferencesStore.getStore(this);
	    
	    // Layout and handler setup are skipped when the activity is already finishing after the
	    // base onCreate.
	    if (!isFinishing()) {
			setContentView(R.layout.activity_license_agreement_motor);
			MotorFragment mFragMotor = (MotorFragment)getSupportFragmentManager().findFragmentById(R.id.fragMOTOR);
			// Registers for the fragment's result so that processResult gets called; the layout
			// must declare the fragment with id fragMOTOR for this lookup to find it.
			mFragMotor.addHandler(this);
	    }
	}
	
	@Override
	public void processResult(AsyncTaskProvider<Integer> sender, Integer result) {
		Integer resultRC = (Integer)result;
		// Saved so that the decline branch of the dialog listener can pass the same value to
		// setResult.
		mResult = resultRC;
		if(resultRC.intValue() == MOTOR_SECOND) {
			Intent nextView = new Intent(this, LandingPageActivity.class);
			if (getIntent().hasExtra("WHATS_NEW_KEY")) {
				nextView.putExtra("WHATS_NEW_KEY", getIntent().getStringExtra("WHATS_NEW_KEY"));
			}
			setResult(resultRC);
			startActivity(nextView);
			finish();
		}
		else if(resultRC.intValue() == EULA_FIRST) {
			// A result of 0 asks for confirmation instead of leaving; values other than 0 and 1 do
			// nothing.
			showAcceptDeclineDialogWithOptEditTextAndCustomButtons(idToString(R.string.SID_MSG_CONFIRM_MOTOR_EULA_DECLINE),
																   idToString(R.string.SID_TITLE_CONFIRM_MOTOR_EULA_DECLINE), 
																   "empty", 
																   idToString(R.string.SID_BTN_CONFIRM_MOTOR_EULA_DECLINE), 
																   idToString(R.string.SID_BTN_CANCEL_MOTOR_EULA_DECLINE), 
																   "MotorDialogEULA",
																   mMOTOREulaDialogListener,
																   true);
		}
	}
	
	/**
	 * Field initialised when the activity is constructed; only the dismissed callback acts, where
	 * false records the refusal and leaves and true redisplays the agreement.
	 */
	UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText mMOTOREulaDialogListener = new UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText() {
		/* (non-Javadoc)
		 * @see com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText#editTextContentsToPassBack(java.lang.String)
		 *******************************************************************************************************************************************
		 * doNOTHING
		 *******************************************************************************************************************************************
		 */
		@Override
		public void editTextContentsToPassBack(String contents) {
		}
		
		/* (non-Javadoc)
		 * @see com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText#cancel()
		 *******************************************************************************************************************************************
		 * doNOTHING
		 *******************************************************************************************************************************************
		 */
		@Override
		public void cancel() {
		}
		
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment,
												 boolean result) {
			if (!result) {
				//if user declines, store that the motor license was not accepted
				mStore.setMotorAccepted(false);
				//navigate to the landing page
				Intent nextView = new Intent(mFragActivityRef, LandingPageActivity.class);
				if (getIntent().hasExtra("WHATS_NEW_KEY")) {
					nextView.putExtra("WHATS_NEW_KEY", getIntent().getStringExtra("WHATS_NEW_KEY"));
				}
				// mResult holds the 0 that processResult stored when it opened this dialog.
				setResult(mResult.intValue());
				startActivity(nextView);
				finish();
			}
			else {
				//if user accepts simply dismiss the dialog...
				fragment.dismiss();
				//then recreate the activity to bring the motor eula frag back
				recreate();
			}
		}
	};
}
