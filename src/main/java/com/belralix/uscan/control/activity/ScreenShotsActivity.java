/*
 * Shows a titled, swipeable set of screen-shot pages chosen by an integer intent extra, with a
 * line indicator tracking the current page. onCreate reads the extra, picks a title string and a
 * pair of array resources (images and descriptions), and createAdapter turns that pair into int
 * arrays for a fragment pager adapter. The close handler just finishes the activity.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.fragment.ScreenShotsFragmentPagerAdapter;
import com.belralix.uscan.util.UScanConvert;
import com.viewpagerindicator.LinePageIndicator;

/**
 * Screen shots display
 */
public class ScreenShotsActivity extends UScanActivityBase
{
	/**
	 * Intent extra key; callers put one of the SCREEN_SHOTS_* values under it.
	 */
	public static final String SCREEN_SHOTS_KEY = "SCREEN_SHOTS_KEY";
	/**
	 * Also the fallback when the extra is absent, so a bare intent opens the demo set.
	 */
	public static final int SCREEN_SHOTS_DEMO = -1;
	public static final int SCREEN_SHOTS_ABS = 0;
	public static final int SCREEN_SHOTS_SRS = 1;
	public static final int SCREEN_SHOTS_MANUFACTURER = 2;
	public static final int SCREEN_SHOTS_CODE_CONNECT = 3;

	private TextView title;
	private ViewPager screensViewPager;
	private LinePageIndicator screensIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is already finishing after the base setup, the layout and views are not
		// built.
		if (this.isFinishing())
			return;

		setContentView(R.layout.activity_screen_shots);

		ScreenShotsFragmentPagerAdapter adapter = null;

		title = (TextView) findViewById(R.id.activity_screen_shot_title);
		screensViewPager = (ViewPager) findViewById(R.id.activity_screen_shot_view_pager);
		Intent intent = getIntent();
		// Example: an intent with no extra yields -1, which selects the demo title and the two
		// demo arrays.
		int screenShotsKey = intent.getIntExtra(SCREEN_SHOTS_KEY,
				SCREEN_SHOTS_DEMO);

		switch (screenShotsKey) {
		case SCREEN_SHOTS_DEMO:
			title.setText(R.string.SID_TITLE_SCREEN_SHOT_DEMO);
			adapter = createAdapter(R.array.screen_shots_demo_image,
					R.array.screen_shots_demo_description);
			break;

		case SCREEN_SHOTS_ABS:
			title.setText(R.string.SID_TITLE_SCREEN_SHOT_ABS);
			adapter = createAdapter(R.array.screen_shots_abs_image,
					R.array.screen_shots_abs_description);
			break;

		case SCREEN_SHOTS_SRS:
			title.setText(R.string.SID_TITLE_SCREEN_SHOT_SRS);
			adapter = createAdapter(R.array.screen_shots_srs_image,
					R.array.screen_shots_srs_description);
			break;

		case SCREEN_SHOTS_MANUFACTURER:
			title.setText(R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER);
			adapter = createAdapter(R.array.screen_shots_manufacturer_image,
					R.array.screen_shots_manufacturer_description);
			break;
		
		case SCREEN_SHOTS_CODE_CONNECT:
			title.setText(R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT);
			adapter = createAdapter(R.array.screen_shots_code_connect_image,
					R.array.screen_shots_code_connect_description);
			break;

		// Any other key leaves the title as laid out and adapter null, and that null is what the
		// pager receives.
		default:
			break;
		}

		screensViewPager.setAdapter(adapter);
		screensIndicator = (LinePageIndicator) findViewById(R.id.activity_screen_shot_pager_indicator);
		// The indicator follows the pager's pages, so it is bound only after the adapter has been
		// set.
		screensIndicator.setViewPager(screensViewPager);
	}

	/**
	 * Handle click event on close button
	 */
	public void onCloseButtonClick(View view) {
		finish();
	}

	private ScreenShotsFragmentPagerAdapter createAdapter(int imageResId,
			int descriptionResId) {
		Resources resources = getResources();
		// Images and descriptions are converted separately and passed side by side; their lengths
		// come from the two array resources and are not compared here.
		int[] images = UScanConvert.convertTypedArrayToIntArray(resources,
				imageResId);
		int[] descriptions = UScanConvert.convertTypedArrayToIntArray(
				resources, descriptionResId);
		ScreenShotsFragmentPagerAdapter adapter = new ScreenShotsFragmentPagerAdapter(
				getSupportFragmentManager(), images, descriptions);
		return adapter;
	}
}
