/*
 * Base activity for the app's screens. On creation it either sends the user to the splash
 * activity, when the image cache is not ready, or sets up a reusable progress dialog and a
 * connection delegate. The delegate is registered only between onResume and onPause. While the
 * activity is in the foreground, connection events such as low power and finished scan operations
 * become dialogs. Helper methods build dialog fragments from a resource id or a string and show
 * them under a tag. The sharing flow opens the progress dialog on request and closes it on success
 * or failure, and a result carrying SHARING_REQUEST_CODE ends in the onSharingCompleted hook.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.IndeterminateProgressDialogFragment;
import com.belralix.uscan.control.fragment.dialog.PowerManagementDialogFragment;
import com.belralix.uscan.control.fragment.dialog.PowerManagementDialogFragment.PowerManagementDialogListener;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener;
import com.belralix.uscan.control.fragment.dialog.WebClientFailureDialogFragment;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.webclient.ServiceOperationResult.ServiceOperationFailureReason;
import com.belralix.uscan.util.UScanImageLoader;

public class UScanActivityBase extends LocalFileInterfaceFragmentActivity {

	/**
	 * Request code for launching sharing; wasActivityResultHandled recognises results by this
	 * value, and getSharingRequestCode exposes it.
	 */
	public static final int SHARING_REQUEST_CODE = 7777;

	/**
	 * Tags that identify each kind of dialog fragment in the support fragment manager.
	 */
	protected static final String PROGRESS_INDICATOR_DIALOG_TAG = "PROGRESS_INDICATOR_DIALOG_TAG";
	protected static final String SCAN_FAILURE_DIALOG_TAG = "SCAN_FAILURE_DIALOG_TAG";
	protected static final String POWER_MANAGEMENT_DIALOG_TAG = "POWER_MANAGEMENT_DIALOG_TAG";
	protected static final String ADD_VEHICLE_DIALOG_TAG = "ADD_VEHICLE_DIALOG_TAG";
	protected static final String VSA_LIGHT_DIALOG_TAG = "VSA_LIGHT_DIALOG_TAG";

	/**
	 * Created in onCreate only when the activity is not redirected, added to the connection
	 * manager in onResume and removed in onPause.
	 */
	private UScanActivityBaseConnectionDelegate connectionManagerListener;
	protected IndeterminateProgressDialogFragment progressDialog;
	/**
	 * Set true by every openProgressDialog overload and false by closeProgressDialog; this class
	 * only writes it.
	 */
	protected boolean isProgressDialogOpen;
	protected ConnectionManager connectionManager;
	/**
	 * Holds the power management dialog while one is in use, so later low-power notifications
	 * update it; cleanUpPowerManagementDialog sets it back to null.
	 */
	protected PowerManagementDialogFragment powerManagementDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The splash activity is exempt, otherwise the splash screen would redirect to itself.
		if (!UScanImageLoader.isCacheInitialized() && !(this instanceof SplashActivity)) {
			Intent intent = new Intent(this, SplashActivity.class);
			// CLEAR_TOP removes activities above an existing splash instance, and finish() keeps
			// this activity out of the back stack. On this path the fields below stay null, which
			// is why subclasses check isFinishing() before using them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			progressDialog = new IndeterminateProgressDialogFragment();
			// Not cancelable, so the user cannot dismiss it with back; only closeProgressDialog or
			// closeAndResetProgressDialog dismisses it.
			progressDialog.setCancelable(false);

			connectionManager = ConnectionManager.getManager(this);
			connectionManagerListener = new UScanActivityBaseConnectionDelegate(this);
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Pairing this with removal in onPause means only the resumed activity receives connection
		// callbacks and shows their dialogs.
		connectionManager.addDelegate(connectionManagerListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		connectionManager.removeDelegate(connectionManagerListener);
	}
	
	public void openProgressDialog() {
		isProgressDialogOpen = true;
		// Clears any resource id left over from an earlier call; a message string set earlier is
		// left as is, and closeAndResetProgressDialog clears both.
		progressDialog.setMessageResourceId(0);
		// The same fragment instance is shown again on each open, always under
		// PROGRESS_INDICATOR_DIALOG_TAG.
		progressDialog.show(getSupportFragmentManager(), PROGRESS_INDICATOR_DIALOG_TAG);
	}

	public void openProgressDialog(int messageResourceId) {
		isProgressDialogOpen = true;
		progressDialog.setMessageResourceId(messageResourceId);
		progressDialog.show(getSupportFragmentManager(), PROGRESS_INDICATOR_DIALOG_TAG);
	}

	public void openProgressDialog(String message) {
		isProgressDialogOpen = true;
		progressDialog.setMessageString(message);
		progressDialog.show(getSupportFragmentManager(), PROGRESS_INDICATOR_DIALOG_TAG);
	}
	
	public void closeProgressDialog() {
		isProgressDialogOpen = false;
		progressDialog.dismiss();
	}

	/**
	 * Dismisses first, then clears both message sources so the next open starts with no leftover
	 * text.
	 */
	public void closeAndResetProgressDialog() {
		closeProgressDialog();
		progressDialog.setMessageResourceId(0);
		progressDialog.setMessageString(null);
	}

	public void showSingleButtonDialog(int messageResourceId, String tag, UScanSingleButtonDialogListener listener) {
		UScanSingleButtonAlertDialogFragment singleBtnDf = new UScanSingleButtonAlertDialogFragment();
		singleBtnDf.setMessageResourceId(messageResourceId);
		singleBtnDf.setDialogListener(listener);
		singleBtnDf.show(getSupportFragmentManager(), tag);
	}

	public void showSingleButtonDialog(String message, String tag, UScanSingleButtonDialogListener listener) {
		UScanSingleButtonAlertDialogFragment singleBtnDf = new UScanSingleButtonAlertDialogFragment();
		singleBtnDf.setMessageString(message);
		singleBtnDf.setDialogListener(listener);
		singleBtnDf.show(getSupportFragmentManager(), tag);
	}
	
	public void showAcceptDeclineDialog(int messageResourceId, String tag, UScanAcceptDeclineDialogListener listener) {
		showAcceptDeclineDialog(messageResourceId, tag, listener, true);
	}

	public void showAcceptDeclineDialog(String message, String tag, UScanAcceptDeclineDialogListener listener) {
		showAcceptDeclineDialog(message, tag, listener, true);
	}
	
	/**
	 * When isTwoButton is false, the fragment switches to single-button style; the overloads
	 * without the flag pass true. These dialogs can be cancelled.
	 */
	public void showAcceptDeclineDialog(int messageResourceId, String tag, UScanAcceptDeclineDialogListener listener, boolean isTwoButton) {
		UScanAcceptDeclineDialogFragment acceptDeclineDf = new UScanAcceptDeclineDialogFragment();
		acceptDeclineDf.setDialogListener(listener);
		acceptDeclineDf.setMessageResourceId(messageResourceId);
		acceptDeclineDf.setCancelable(true);
		acceptDeclineDf.setSingleButtonStyle(!isTwoButton);
		acceptDeclineDf.show(getSupportFragmentManager(), tag);
	}

	public void showAcceptDeclineDialog(String message, String tag, UScanAcceptDeclineDialogListener listener, boolean isTwoButton) {
		UScanAcceptDeclineDialogFragment acceptDeclineDf = new UScanAcceptDeclineDialogFragment();
		acceptDeclineDf.setDialogListener(listener);
		acceptDeclineDf.setMessageString(message);
		acceptDeclineDf.setCancelable(true);
		acceptDeclineDf.setSingleButtonStyle(!isTwoButton);
		acceptDeclineDf.show(getSupportFragmentManager(), tag);
	}
	
	/**
	 * A null positive or negative text keeps the fragment's own button text, and the edit text
	 * hiding flag is passed only when true. The dialog is not cancelable, so the user has to press
	 * a button.
	 */
	public void showAcceptDeclineDialogWithOptEditTextAndCustomButtons(String message, String headerText, String editTextText,
			String positiveButtonText, String negativeButtonText, String tag,
			UScanAcceptDeclineDialogListenerForEditText listener, boolean hideEditText) {
		UScanAcceptDeclineDialogFragment acceptDeclineDf = new UScanAcceptDeclineDialogFragment();
		acceptDeclineDf.setEventListenerEditText(listener);
		acceptDeclineDf.setMessageString(message);
		acceptDeclineDf.setCustomEditTextStyle(true);
		acceptDeclineDf.setMessageHeaderString(headerText);
		acceptDeclineDf.setMessageEditTextString(editTextText);
		if (negativeButtonText != null) {
			acceptDeclineDf.setButtonTwoString(negativeButtonText);
		}
		if (positiveButtonText != null) {
			acceptDeclineDf.setButtonOneString(positiveButtonText);
		}
		if (hideEditText) {
			acceptDeclineDf.setHideEditTextView(hideEditText);
		}
		acceptDeclineDf.setCancelable(false);
		acceptDeclineDf.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Same as the method above, except that only the negative button text can be customised and
	 * the edit text is never hidden.
	 */
	public void showAcceptDeclineDialogWithEditText(String message, String headerText, String editTextText,
			String negativeButtonText, String tag, UScanAcceptDeclineDialogListenerForEditText listener) {
		UScanAcceptDeclineDialogFragment acceptDeclineDf = new UScanAcceptDeclineDialogFragment();
		acceptDeclineDf.setEventListenerEditText(listener);
		acceptDeclineDf.setMessageString(message);
		acceptDeclineDf.setCustomEditTextStyle(true);
		acceptDeclineDf.setMessageHeaderString(headerText);
		acceptDeclineDf.setMessageEditTextString(editTextText);
		if (negativeButtonText != null) {
			acceptDeclineDf.setButtonTwoString(negativeButtonText);
		}
		acceptDeclineDf.setCancelable(false);
		acceptDeclineDf.show(getSupportFragmentManager(), tag);
	}

	/**
	 * The first resource is a format string whose placeholder receives the second resource's text;
	 * for example "Cancel %s?" with "Scan" gives "Cancel Scan?". The result is shown as a
	 * two-button dialog.
	 */
	public void showCancelActiveTaskDialog(int messageResourceId, int stringResourceId, String tag, UScanAcceptDeclineDialogListener listener) {
		Resources res = getResources();
		String message = String.format(res.getString(messageResourceId), res.getString(stringResourceId));
		showAcceptDeclineDialog(message, tag, listener);
	}
	
	/**
	 * Builds the message the same way, but shows it in a one-button dialog with no listener.
	 */
	public void showTaskUnavailableDialog(int messageResourceId, int stringResourceId, String tag) {
		Resources res = getResources();
		String message = String.format(res.getString(messageResourceId), res.getString(stringResourceId));
		showSingleButtonDialog(message, tag, null);
	}
	
	public void showWebClientFailureDialogFragment(ServiceOperationFailureReason failureReason, String tag) {
		WebClientFailureDialogFragment wcf = new WebClientFailureDialogFragment();
		wcf.setServiceOpsFailureReason(failureReason);
		wcf.show(getSupportFragmentManager(), tag);
	}
	
	/**
	 * The first call creates, configures and shows the dialog. While the field is still set, later
	 * calls only push the new voltage and countdown into the existing fragment, so repeated
	 * notifications do not stack dialogs.
	 */
	public void showPowerManagementDialogFragment(long countdownInMilliseconds, float voltage) {

		if (powerManagementDialog == null) {
			powerManagementDialog = new PowerManagementDialogFragment();
			powerManagementDialog.setCancelable(false);
			powerManagementDialog.setDialogListener(new UScanPowerManagementDialogListener(this));

			// Voltage and countdown are set before the dialog is shown
			powerManagementDialog.setVoltage(voltage);
			powerManagementDialog.setCountdownInMilliseconds(countdownInMilliseconds);
			powerManagementDialog.show(getSupportFragmentManager(), POWER_MANAGEMENT_DIALOG_TAG);
		} else {
			powerManagementDialog.setVoltage(voltage);
			powerManagementDialog.setCountdownInMilliseconds(countdownInMilliseconds);
		}

	}

	/**
	 * Detaching the listener and dropping the reference lets the next low-power notification
	 * create a fresh dialog.
	 */
	public void cleanUpPowerManagementDialog() {
		if (powerManagementDialog != null) {
			powerManagementDialog.setDialogListener(null);
			powerManagementDialog = null;
		}
	}
	
	/**
	 * The LeoStatus constant name fills the format's placeholder; for example a status FOO with
	 * "Scan failed: %s" gives "Scan failed: FOO". A null exception or a null status falls back to
	 * the unspecified-error message.
	 */
	public void showScanFailure(LeoException leoEx, int stringFormat) {
		Resources res = getResources();
		
		if (leoEx != null) {
			LeoStatus status = leoEx.getStatus();
			if (status != null) {
				showSingleButtonDialog(String.format(res.getString(stringFormat), status.name()), SCAN_FAILURE_DIALOG_TAG, null);
			} else {
				showSingleButtonDialog(res.getString(R.string.SID_MSG_SCAN_ERROR_UNSPECIFIED), SCAN_FAILURE_DIALOG_TAG, null);
			}
		} else {
			showSingleButtonDialog(res.getString(R.string.SID_MSG_SCAN_ERROR_UNSPECIFIED), SCAN_FAILURE_DIALOG_TAG, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The return value is ignored here; an overriding subclass can call the method itself to
		// learn whether the base class consumed the request code.
		wasActivityResultHandled(requestCode, resultCode, data);
	}

	/**
	 * Returns true only for SHARING_REQUEST_CODE. resultCode and data are not examined, so any
	 * outcome of the sharing activity counts as completed.
	 */
	protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		switch (requestCode) {
		case SHARING_REQUEST_CODE:
			handled = true;
			closeSoftKeyBoard();
			onSharingCompleted();
			break;
		default:
			break;
		}
		return handled;
	}
	
	public int getSharingRequestCode() {
		return SHARING_REQUEST_CODE;
	}

	/**
	 * Called when sharing is requested; shows the progress dialog.
	 */
	public void onSharingRequested() {
		openProgressDialog();
	}
	
	/**
	 * Called when the sharing request succeeded.
	 */
	public void onSharingRequestSucceeded() {
		closeProgressDialog();
	}
	
	/**
	 * Called when the sharing request failed.
	 */
	public void onSharingRequestFailed() {
		closeProgressDialog();
		// Shown with a null tag and no listener, after the progress dialog has been closed.
		showSingleButtonDialog(R.string.SID_MSG_SHARING_IO_FAILED, null, null);
	}
	
	/**
	 * Could restore some state at this point
	 */
	protected void onSharingCompleted() {
	}

	/**
	 * Close soft keyboard if have focus on EditText
	 */
	protected void closeSoftKeyBoard() {
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN asks the window to keep the soft keyboard hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Turns ConnectionManager callbacks into dialogs on this activity; mCtx is the same activity
	 * as the enclosing instance.
	 */
	private class UScanActivityBaseConnectionDelegate extends SimpleConnectionManagerDelegate {

		private UScanActivityBase mCtx;

		public UScanActivityBaseConnectionDelegate(UScanActivityBase ctx) {
			super();
			mCtx = ctx;
		}

		@Override
		public boolean requiresActivePing() {
			return true;
		}

		@Override
		public void notifyPowerIsLow(float voltage, long countdownInMilliseconds) {
			// The callback's arguments arrive as (voltage, countdown) and are passed on in the
			// reverse order that showPowerManagementDialogFragment expects.
			mCtx.showPowerManagementDialogFragment(countdownInMilliseconds, voltage);
		}

		@Override
		public void eraseCodesComplete(LeoException ex, boolean isVsaReset) {
			Resources res = UScanActivityBase.this.getResources();
			String preFormat = res.getString(R.string.SID_MSG_ERASE_CODES_SUCCEEDED);
			
			// isVsaReset is checked before ex, so a reset always gets the accept/decline dialog
			// that offers VSA calibration, with the success text and the VSA text combined through
			// the format resource. Otherwise, a null ex shows plain success and a non-null ex
			// shows the failure format.
			if( isVsaReset ){
				String vsaStr = res.getString(R.string.SID_MSG_VSA_LIGHT);
				String msg = String.format(res.getString(R.string.SID_FORMAT_ERASE_CODES_SUCCEEDED_PLUS_VSA), preFormat, vsaStr);

				UScanActivityBase.this.showAcceptDeclineDialog(msg, VSA_LIGHT_DIALOG_TAG, new UScanVSALightDialogListener(mCtx));
			}
			else if( ex == null ){
				// NOT a reset
				UScanActivityBase.this.showSingleButtonDialog(preFormat, VSA_LIGHT_DIALOG_TAG, null);	
			}			
			else {
				// Erasing codes failed
				UScanActivityBase.this.showScanFailure(ex, R.string.SID_FORMAT_ERASE_CODES_FAILED);
			}
		}

		@Override
		public void readCodesComplete(LeoException ex) {
			// Each completion callback below shows nothing on success and shows a failure dialog
			// with its own format when an exception is present.
			checkShowLeoException(ex, R.string.SID_FORMAT_MODULE_SCAN_FAILED);
		}

		@Override
		public void quickCheckComplete(LeoException ex) {
			checkShowLeoException(ex, R.string.SID_FORMAT_ERROR_QUICKCHECK);
		}

		@Override
		public void discoverModulesComplete(LeoException ex) {
			checkShowLeoException(ex, R.string.SID_FORMAT_ERROR_DISCOVER_MODULES);
		}

		@Override
		public void setPermanentVehicleIdComplete(LeoException ex) {
			checkShowLeoException(ex, R.string.SID_FORMAT_SCAN_ERROR);
		}

		@Override
		public void vehicleIdComplete(LeoException ex) {
			checkShowLeoException(ex, R.string.SID_FORMAT_SCAN_ERROR);
		}

		@Override
		public void autoIdComplete(LeoException ex) {
			checkShowLeoException(ex, R.string.SID_FORMAT_SCAN_ERROR);
		}

		@Override
		public void calibrateVSAComplete(LeoException ex) {			
			// Closes the progress dialog that UScanVSALightDialogListener opened before
			// calibration started.
			UScanActivityBase.this.closeProgressDialog();
			checkShowLeoException(ex, R.string.SID_FORMAT_SCAN_ERROR);
		}

		/**
		 * A null exception means the operation succeeded, so no dialog is shown.
		 */
		private void checkShowLeoException(LeoException leoEx, int stringFormat) {
			if (leoEx != null) {
				UScanActivityBase.this.showScanFailure(leoEx, stringFormat);
			}
		}
	}

	/**
	 * Runs VSA calibration when the user accepts the VSA light dialog
	 */
	private class UScanVSALightDialogListener implements UScanAcceptDeclineDialogListener {

		private UScanActivityBase mCtx;
		
		public UScanVSALightDialogListener(UScanActivityBase ctx) {
			super();
			mCtx = ctx;
		}

		@Override
		public void cancel() {

		}

		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean userAccept) {

			// Declining does nothing; accepting opens the progress dialog, which
			// calibrateVSAComplete closes once calibration reports back.
			if (userAccept) {
				UScanActivityBase.this.openProgressDialog();
				ConnectionManager.getManager(mCtx).runCalibrateVSAOnActiveConnection();
			}
		}
	}
	
	private class UScanPowerManagementDialogListener implements PowerManagementDialogListener {

		private UScanActivityBase mCtx;

		public UScanPowerManagementDialogListener(UScanActivityBase ctx) {
			super();
			mCtx = ctx;
		}
		
		@Override
		public void onDismiss() {
			// Each button first clears the stored dialog so a later low-power notification builds
			// a new one. Dismiss then calls activateDisarm, and shutdown calls activateDisconnect.
			UScanActivityBase.this.cleanUpPowerManagementDialog();
			ConnectionManager.getManager(mCtx).activateDisarm();
		}

		@Override
		public void onShutdown() {
			UScanActivityBase.this.cleanUpPowerManagementDialog();
			ConnectionManager.getManager(mCtx).activateDisconnect();
		}
	}
}
