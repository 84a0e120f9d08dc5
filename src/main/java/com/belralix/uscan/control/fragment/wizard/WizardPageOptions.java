/*
 * Holds the settings for one wizard page: the set of enabled buttons and inputs, the vehicle
 * fields shown (year, make, model, engine, nickname, VIN, odometer), hint texts for inputs and
 * buttons, mileage defaults, a reminders flag, and the ListViewDriver that fills the page's list.
 * The constructor gives every string field either an empty value or a localized resource string,
 * so string getters return non-null unless a setter is later passed null. The list driver and VIN
 * positions start out null and must be set explicitly.
 */
package com.belralix.uscan.control.fragment.wizard;

import android.content.res.Resources;

import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.List;

public class WizardPageOptions {
	/**
	 * A value is active only while it is a member of mFeaturesEnabled; the enum carries no state
	 * of its own.
	 */
	public enum WizardFeature { Finish, Continue, Remove, Back, Done, Cancel, VinAdd, Selection, Search, Vin, Mileage, Edit, EditAutoSave, DefaultName };
	private ListViewDriver 	mListViewDriver;
	private int				mAverageMileage;
	private int				mAverageMileageUnits;
	private boolean			mReminders;

	/**
	 * Kept as a list, not a set, so order of enabling is preserved and duplicates are possible.
	 */
	private ArrayList<WizardFeature>	mFeaturesEnabled;
	private String	mTitle;
	private String	mYear;
	private String	mMake;
	private String	mModel;
	private String	mEngine;
    private String  mNickName;
	private String	mVin;
	private String	mOdometerHint;
	private String	mVinHint;
	private	String	mNickNameHint;
    private String	mSearchHint;
    private String  mBackHint;
    private String  mDoneHint;
    private String  mFinishedHint;
    private String  mContinueHint;
    private String  mRemoveHint;


    private int		mOdometer;
    private List<Byte> mVinPositions = null;

	/**
	 * Returns the live list, so a caller that edits it changes this page's features directly.
	 */
	public ArrayList<WizardFeature> getEnabledFeatures() { return mFeaturesEnabled; }
	/**
	 * Adds without checking for an existing entry: enabling Back twice stores it twice.
	 */
	public void enableFeature(WizardFeature feature) { mFeaturesEnabled.add(feature); }
	/**
	 * ArrayList.remove removes only the first match, so after a feature was enabled twice one
	 * disable call leaves it enabled.
	 */
	public void disableFeature(WizardFeature feature) { mFeaturesEnabled.remove(feature); }
	public void disableAllFeatures() { mFeaturesEnabled.clear(); }

	public ListViewDriver getListViewDriver() { return mListViewDriver; }
	public void setListViewDriver(ListViewDriver listViewDriver) { mListViewDriver = listViewDriver; }

	public String getNickNameHint() { return mNickNameHint; }
	public void setNickNameHint(String nickNameHint) { mNickNameHint = nickNameHint; }
	
	public String getEngine() { return mEngine; }
	public void setEngine(String engine) { mEngine = engine;}
	
	public String getNickName() { return mNickName; }
	public void setNickName(String nickName) { mNickName = nickName; }
	
	public int getOdometer() { return mOdometer; }
	public void setOdometer(int odometer) { this.mOdometer = odometer; }
	public int getAverageMileage() { return mAverageMileage; }
	public void setAverageMileage(int mileage) { this.mAverageMileage = mileage; }
	public int getAverageMileageUnits() { return mAverageMileageUnits; }
	public void setAverageMileageUnits(int units) { this.mAverageMileageUnits = units; }

	public boolean getReminders() { return mReminders; }
	public void setReminders(boolean reminders) { this.mReminders = reminders; }

	public String getOdometerHint() { return mOdometerHint; }
	public void setOdometerHint(String vinHint) { mOdometerHint = vinHint;}

	public String getVin() { return mVin; }
	public void setVin(String vin) { this.mVin = vin; }
	
	public String getVinHint() { return mVinHint; }
	public void setVinHint(String vinHint) { mVinHint = vinHint;}

	public String getBackHint() { return mBackHint; }
	public void setBackHint(String backHint) { mBackHint = backHint;}
	
	public String getSearchHint() { return mSearchHint; }
	public void setSearchHint(String searchHint) { mSearchHint = searchHint;}
	
	public String getDoneHint() { return mDoneHint; }
	public void setDoneHint(String doneHint) { mDoneHint = doneHint;}

	public String getFinishedHint() { return mFinishedHint; }
	public void setFinishedHint(String finishedHint) { mFinishedHint = finishedHint;}

	public String getContinueHint() { return mContinueHint; }
	public void setContinueHint(String continueHint) { mContinueHint = continueHint;}
	
	public String getRemoveHint() { return mRemoveHint; }
	public void setRemoveHint(String removedHint) { mRemoveHint = removedHint;}
	
	

	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title;}

	public String getYear() { return mYear; }
	public void setYear(String year) { mYear = year; }

	public String getMake() { return mMake; }
	public void setMake(String make) { mMake = make; }

	public String getModel() { return mModel; }
	public void setModel(String model) { mModel = model; }

	public List<Byte> getVINPositions() { return mVinPositions; }
	/**
	 * Stores the caller's list reference as is, so later edits to that list show through
	 * getVINPositions.
	 */
	public void setVINPositions(List<Byte> vinPositions) { this.mVinPositions = vinPositions; } 


    /**
     * Needs Resources to resolve the localized hint strings; getString throws
     * Resources.NotFoundException if an id is missing.
     */
    public WizardPageOptions(Resources resources) {
		mFeaturesEnabled = new ArrayList<WizardFeature>();
		mTitle = "";
		mYear = "";
		mMake = "";
		mModel = "";
		mEngine = "";
        mNickName = "";
        mVin = "";
		// The VIN and odometer hints share one optional-marker string, while the nickname hint
		// below uses the required-marker string.
		mVinHint = mOdometerHint = resources.getString(R.string.SID_MENU_OPTIONAL);
        mNickNameHint = resources.getString(R.string.SID_MSG_REQUIRED);
        mSearchHint = resources.getString(R.string.SID_MSG_QUICK_FILTER);
        mBackHint = resources.getString(R.string.SID_BUTTON_BACK);
        mDoneHint = resources.getString(R.string.SID_BUTTON_DONE);
        mFinishedHint = resources.getString(R.string.SID_BUTTON_FINISHED);
        mContinueHint = resources.getString(R.string.SID_BUTTON_CONTINUE);
        mRemoveHint = resources.getString(R.string.SID_BUTTON_REMOVE);
		mOdometer = 0;
		// Setters for these numbers do no range checks, so any int is accepted after these
		// starting values.
		mAverageMileage = 12500;
		mAverageMileageUnits = 2;	
	}
}
