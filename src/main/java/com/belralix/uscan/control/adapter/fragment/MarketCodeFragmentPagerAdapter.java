/*
 * Pages the market code screens. The constructor records, in static tables, a dense index and
 * product ID for each purchase-required product license. getCount chooses the page count from the
 * selected brand or that table's size, and getItem maps four fixed page indices to code fragment
 * types.
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.fragment.market.AbsCodesFragment;
import com.belralix.uscan.control.fragment.market.CodeConnectFragment;
import com.belralix.uscan.control.fragment.market.ManufacturerCodesFragment;
import com.belralix.uscan.control.fragment.market.MarketCodeContentFragment;
import com.belralix.uscan.control.fragment.market.SrsCodesFragment;

import java.util.HashMap;
import java.util.Map;

public class MarketCodeFragmentPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * These are fixed pager positions 0 to 3 that getItem switches on.
	 */
	public static class PageIndex
	{
		public static final int ABS_PAGE = 0;
		public static final int SRS_PAGE = 1;
		public static final int MFR_PAGE = 2;
		public static final int CC_PAGE = 3;
	}

	/**
	 * These tables are static and so shared by all adapter instances. Keys are dense indices
	 * counting only purchase-required licenses in enum order; values are product IDs.
	 */
	private static SparseIntArray purchaseRequiredArray = new SparseIntArray();
	public static Map<Integer,Integer> indexToCategoryMap = new HashMap<>();

	private boolean isIndexPagerIndex = false;

	public void setIsPagerIndex(boolean isPagerIndex)
	{
		this.isIndexPagerIndex = isPagerIndex;
	}

	public MarketCodeFragmentPagerAdapter(FragmentManager fm)
	{
		super(fm);
		AppConstants.PRODUCT_LICENSE[] values = AppConstants.PRODUCT_LICENSE.values();
		int i = 0;
		for (AppConstants.PRODUCT_LICENSE license : values)
		{
            if (license.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED)
            {
                // put replaces an existing key, so building another adapter rewrites the same
                // entries instead of adding more. If only the second and fifth licenses require
                // purchase, they get indices 0 and 1.
                purchaseRequiredArray.put(i, license.getiProductID());
	            indexToCategoryMap.put(i,license.getiProductID());
	            i++;
            }
		}
	}

	@Override
    public int getCount()
    {
        int count = 0;
        // With the USCAN brand the count is always 4; otherwise it is the number of
        // purchase-required licenses recorded by the constructor.
        if(AppConstants.SELECTEDBRAND == Brand.USCAN){
            count = 1;
        }
        return (count == 0)?purchaseRequiredArray.size():4;

    }

	@Override
	public Fragment getItem(int index)
	{
		MarketCodeContentFragment fragment = null;
		switch (index)
		{
			case PageIndex.ABS_PAGE:
				fragment = new AbsCodesFragment();
                break;
		    case PageIndex.SRS_PAGE:
		        fragment = new SrsCodesFragment();
			    break;
			case PageIndex.MFR_PAGE:
			    fragment = new ManufacturerCodesFragment();
			    break;

            case PageIndex.CC_PAGE:
				fragment = new CodeConnectFragment();
				break;
		    default:
		        break;
		}

		return fragment;
	}
}
