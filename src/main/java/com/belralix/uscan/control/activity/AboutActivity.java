/*
 * Overrides the three resource hooks of LongTextWithLinksSettingsActivity to supply the About
 * screen's layout, title and message.
 */
package com.belralix.uscan.control.activity;

import com.belralix.uscan.R;

public class AboutActivity extends LongTextWithLinksSettingsActivity {
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_about;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_ABOUT;
	}

	@Override
	protected int getMessageResourceId() {
		return R.string.SID_MSG_ABOUT;
	}

}
