/*
 * Shows one screenshot page per position, pairing the image and description resource IDs found at
 * the same index in two parallel arrays. The state-saving pager creates each page's fragment on
 * demand.
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belralix.uscan.control.fragment.ScreenShotContentHostFragment;

public class ScreenShotsFragmentPagerAdapter extends FragmentStatePagerAdapter
{
	//region privatemembers and properties
	private int[] imageResourceIds;
	private int[] descriptionResourceIds;
	//endregion

	//region methods
	public ScreenShotsFragmentPagerAdapter(FragmentManager fm, int[] imageResourceIds, int[] descriptionResourceIds)
	{
		super(fm);
		this.imageResourceIds = imageResourceIds;
		this.descriptionResourceIds = descriptionResourceIds;
	}

	@Override
	public Fragment getItem(int position)
	{
		ScreenShotContentHostFragment frag = new ScreenShotContentHostFragment();

		frag.setImageResourceId(this.imageResourceIds[position]);
		frag.setDescriptionResourceId(this.descriptionResourceIds[position]);

		return frag;
	}

	@Override
	public int getCount()
	{
		int imageCount = this.imageResourceIds.length;
		int descriptionCount = this.descriptionResourceIds.length;

		// The shorter length keeps getItem's index valid in both arrays: 5 images with 4
		// descriptions give 4 pages, and the fifth image is never shown.
		return Math.min(imageCount, descriptionCount);

	}

	//endregion
}
