/*
 * Lets screens check for and run a VCI rebrand through the service log manager while a progress
 * dialog shows. attemptRebrand queues a check on a handler created on the main thread in onCreate.
 * The check starts a rebrand if one is needed and none is running, and the manager's
 * rebrandComplete callback, received only between onResume and onPause, closes the dialog.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.manager.ServiceLogManagerDelegate;

public class RebrandVciActivityBase extends AddVehicleActivityBase implements ServiceLogManagerDelegate {
	
	protected final int ACTIVITY_REBRAND_VCI_REQUEST_CODE = 2;
	
	protected ServiceLogManager logManager;
	protected Handler rebrandHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isFinishing()) {
			logManager = ServiceLogManager.getManager(this);
			rebrandHandler = new Handler();
		}
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		logManager.addDelegate(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		logManager.removeDelegate(this);
	}

	@Override
	protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {
		boolean result = super.wasActivityResultHandled(requestCode, resultCode, data);
		if (!result) {
			// Results the parent did not handle go to the log manager's brand handling; rebrandVci
			// is started with request code 2.
			result = logManager.handleActivityResultForBrand(requestCode, resultCode, data);
		}
		return result;
	}
	
	@Override
	public void rebrandNeeded() {
		// NoOp
	}
	
	@Override
	public void rebrandComplete() {
		endRebrand();
	}
	
	protected void attemptRebrand() {
		rebrandHandler.post(new CheckRebrandRunnable());
	}
	
	protected class CheckRebrandRunnable implements Runnable {

		@Override
		public void run() {
			if (!logManager.isRebrandActive()) {
				if (logManager.isRebrandNeeded()) {
					startRebrand();
				} else if(isProgressDialogOpen) {
					closeProgressDialog();
				}
			}
		}
	}
	
	private void startRebrand() {
		if (!isProgressDialogOpen) {
			openProgressDialog();
		}
		logManager.rebrandVci(this, ACTIVITY_REBRAND_VCI_REQUEST_CODE);
	}
	
	protected void endRebrand() {
		if (isProgressDialogOpen) {
			closeProgressDialog();
		}
	}

}
