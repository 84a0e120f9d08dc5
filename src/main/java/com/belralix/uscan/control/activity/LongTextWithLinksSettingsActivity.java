/*
 * Base for settings screens that show a title and long text from string resources; subclasses give
 * the layout, title and message ids, and their layout must contain both TextViews looked up here.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belralix.uscan.R;

public abstract class LongTextWithLinksSettingsActivity extends UScanActivityBase {
	
	private TextView mTitle;
	private TextView mContent;
	
	protected abstract int getLayoutResourceId();
	protected abstract int getTitleResourceId();
	protected abstract int getMessageResourceId();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!isFinishing()) {
			setContentView(getLayoutResourceId());
			
			mTitle = (TextView) findViewById(R.id.text_merge_settings_longtext_scroll_with_links_title);
			mContent = (TextView) findViewById(R.id.text_merge_settings_longtext_scroll_with_links_content);
			
			// setText with an int treats it as a string resource id.
			mTitle.setText(getTitleResourceId());
			mContent.setText(getMessageResourceId());
		}
	}
	
}
