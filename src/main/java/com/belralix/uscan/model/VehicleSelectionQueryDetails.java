/*
 * Supplies the text for the vehicle selection screens through the SelectionQueryDetails interface.
 * The constructor loads seven titles from Android string resources once, and the getters then
 * return these stored strings. No member assigns the description or item fields, so those getters
 * return null.
 */
package com.belralix.uscan.model;

import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.SelectionQueryDetails;
import com.belralix.uscan.R;

public class VehicleSelectionQueryDetails implements SelectionQueryDetails {

	private String mSelTitle;
	private String mSelDesc;
	private String[] mSelItems;
	private String mYearTitle;
	private String mYearDesc;
	private String[] mYearItems;
	private String mMakeTitle;
	private String mMakeDesc;
	private String[] mMakeItems;
	private String mModelTitle;
	private String mModelDesc;
	private String[] mModelItems;
	
	private String mStartTitle;
	private String mStartDesc;
	
	private String mRetryTitle;
	private String mRetryDesc;
	
	private String mVinTitle;
	private String mVinDesc;
	
	/**
	 * Resolves the strings once at construction, so a later change of locale is only picked up by
	 * a new instance.
	 */
	public VehicleSelectionQueryDetails(Resources res){
		mSelTitle = res.getString(R.string.SID_TITLE_METHOD);
		mYearTitle = res.getString(R.string.SID_TITLE_YEAR);
		mMakeTitle = res.getString(R.string.SID_TITLE_MAKE);
		mModelTitle = res.getString(R.string.SID_TITLE_MODEL);
		mStartTitle = res.getString(R.string.SID_TITLE_START);
		mRetryTitle = res.getString(R.string.SID_TITLE_RETRY);
		mVinTitle = res.getString(R.string.SID_HEADER_VIN);
	}
	
	@Override
	public String getMethodSelTitle() {
		return mSelTitle;
	}

	@Override
	public String getMethodSelDesc() {
		// No code here assigns mSelDesc, so this returns null; the other description and item
		// getters behave the same way.
		return mSelDesc;
	}

	@Override
	public String[] getMethodSelItems() {
		return mSelItems;
	}

	@Override
	public String getYearTitle() {
		return mYearTitle;
	}

	@Override
	public String getYearDesc() {
		return mYearDesc;
	}

	@Override
	public String[] getYearItems() {
		return mYearItems;
	}

	@Override
	public String getMakeTitle() {
		return mMakeTitle;
	}

	@Override
	public String getMakeDesc() {
		return mMakeDesc;
	}

	@Override
	public String[] getMakeItems() {
		return mMakeItems;
	}

	@Override
	public String getModelTitle() {
		return mModelTitle;
	}

	@Override
	public String getModelDesc() {
		return mModelDesc;
	}

	@Override
	public String[] getModelsItems() {
		return mModelItems;
	}

	@Override
	public String getAutoStartTitle() {
		return mStartTitle;
	}

	@Override
	public String getAutoStartDesc() {
		return mStartDesc;
	}

	@Override
	public String getAutoRetryTitle() {
		return mRetryTitle;
	}

	@Override
	public String getAutoRetryDesc() {
		return mRetryDesc;
	}

	@Override
	public String getVinEntryTitle() {
		// This title comes from the VIN header string resource rather than from a separate title
		// resource.
		return mVinTitle;
	}

	@Override
	public String getVinEntryDesc() {
		return mVinDesc;
	}
}
