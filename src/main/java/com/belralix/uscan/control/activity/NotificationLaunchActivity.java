package com.belralix.uscan.control.activity;

/**
 * Launched from a notification; closes itself as soon as it resumes.
 */
public class NotificationLaunchActivity extends UScanActivityBase {

	/**
	 * Finishes on every resume, so only the base class setup runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
	
}
