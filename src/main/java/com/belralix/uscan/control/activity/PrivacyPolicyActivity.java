/*
 * Privacy policy screen that gives WebViewSettingsActivity its layout and raw resource and has the
 * WebView lay content out in a single column.
 */
package com.belralix.uscan.control.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belralix.uscan.R;

public class PrivacyPolicyActivity extends WebViewSettingsActivity {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_privacy_policy;
	}

	@Override
	protected int getRawResourceId() {
		return R.raw.privacy_policy;
	}

	@Override
	protected void stageWebView(WebView view) {
		WebSettings settings = view.getSettings();
		
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
}
