package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belralix.uscan.R;

/**
 * A tab showing the web page at getWebViewUrl().
 */
public abstract class WebFragment extends Fragment {

	protected abstract String getWebViewUrl();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
		String url = getWebViewUrl();
		// No page until the service manifest has given the address.
		if (url != null) {
			webView.loadUrl(url);
		}
		return webView;
	}
}
