/*
 * Overrides the three resource hooks of LongTextWithLinksSettingsActivity to supply the Contact
 * screen's layout, title and message.
 */
package com.belralix.uscan.control.activity;

import com.belralix.uscan.R;

public class ContactActivity extends LongTextWithLinksSettingsActivity {
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_contact;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_CONTACT;
	}

	@Override
	protected int getMessageResourceId() {
		return R.string.SID_MSG_CONTACT;
	}

}
