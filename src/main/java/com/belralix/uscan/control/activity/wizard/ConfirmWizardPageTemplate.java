/*
 * Builds the vehicle wizard's confirmation page from values already chosen in the selection query,
 * plus mileage figures passed in. The constructor copies the Year, Make, Model, VIN and Engine
 * selections into fields once. configureWizardOptions later pushes them, the mileage values and a
 * default nickname into the options. The list driver shows quick specs for the query, skipping the
 * steps in the ignore list. A flag makes sure the driver is attached even when the base skipped
 * that call.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.QuickSpecListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.util.UScanConvert;

import java.util.LinkedList;

public class ConfirmWizardPageTemplate extends WizardPageTemplate
{
    /**
     * Mode 2 reads every query step and makes the quick-spec list visible; any other value reads
     * only the selection steps.
     */
    protected int mEntryMode;
    protected String mYear;
    protected String mMake;
    protected String mModel;
    protected String mVin;
    protected String mEngine;
    protected LinkedList<SelectionStep> mIgnoreInQuickSpecsConversion;
	protected int mMileage, mAverageMileage, mAverageMileageUnits;
	/**
	 * Set the first time setOptionsListViewDriver runs and never cleared, so
	 * configureWizardOptions attaches a driver itself only if none was attached before.
	 */
	protected boolean mIHaveSetDriver = false;

	// ------------------------------------------------
	public ConfirmWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener, int entryMode, int mileage, int averageMiles, int averageMilesUnit)
	{
		super(context,query,listener);
		
		mEntryMode = entryMode;
		mMileage = mileage;
		mAverageMileage = averageMiles;
		mAverageMileageUnits = averageMilesUnit;
		
		// When a step kind appears more than once, the later step overwrites the earlier value;
		// kinds never seen leave their field null.
		if (entryMode == 2)
		{
			for (int i = 0, len2 = mQuery.stepCount(); i < len2; ++i)
			{
				VehicleSelectionQuery.Step step = mQuery.getQueryStep(i);
			
				switch (step.selStep)
				{
					case Year:
						mYear = step.selValue;
						break;
				
					case Make:
						mMake = step.selValue;
						break;

					case Model:
						mModel = step.selValue;
						break;

					case VIN:
						mVin = step.selValue;
						break;
						
					case Engine:
						mEngine = step.selValue;
						break;
						
					default:
						break;
				}
			}
		}
		else
		{
			for (int i = 0, len2 = mQuery.selectionStepCount(); i < len2; ++i)
			{
				VehicleSelectionQuery.Step step = mQuery.getSelectionStep(i);
			
				switch (step.selStep)
				{
					case Year:
						mYear = step.selValue;
						break;
				
					case Make:
						mMake = step.selValue;
						break;

					case Model:
						mModel = step.selValue;
						break;

					case VIN:
						mVin = step.selValue;
						break;
						
					case Engine:
						mEngine = step.selValue;
						break;
						
					default:
						break;
				}
			}
		}

		// Method, Year and Make are handed to the quick-spec driver as steps to leave out of its
		// conversion.
		mIgnoreInQuickSpecsConversion = new LinkedList<SelectionStep>();
		mIgnoreInQuickSpecsConversion.add(SelectionStep.Method);
		mIgnoreInQuickSpecsConversion.add(SelectionStep.Year);
		mIgnoreInQuickSpecsConversion.add(SelectionStep.Make);
	}
	
	// ------------------------------------------------
	@Override
	protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		mIHaveSetDriver = true;
		
		boolean showList = mEntryMode == 2;
		options.setListViewDriver(new QuickSpecListViewDriver(context, mQuery, mIgnoreInQuickSpecsConversion, showList));
	}

	// ------------------------------------------------
	@Override
	protected void configureWizardPage(WizardPageFragment fragment)
	{
		// Nothing here...
	}

	// ------------------------------------------------
	@Override
	protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		Resources res = mContext.getResources();
		
		options.setYear(mYear);
		options.setMake(mMake);
		options.setModel(mModel);
		options.setVin(mVin);
		options.setEngine(mEngine);
		options.setOdometer(mMileage);
		options.setAverageMileage(mAverageMileage);
		options.setAverageMileageUnits(mAverageMileageUnits);
		options.setReminders(true);
		// The default nickname is built from the model and engine read in the constructor, either
		// of which may be null if the query had no such step.
		options.setNickName(UScanConvert.leoModelToDefaultName(res, mModel, mEngine));
		
		options.enableFeature(WizardPageOptions.WizardFeature.Finish);
		options.enableFeature(WizardPageOptions.WizardFeature.Edit);
		// This runs after the base options are built, so these calls override any Back or Vin
		// feature the base enabled from the query.
		options.disableFeature(WizardPageOptions.WizardFeature.Back);
		options.disableFeature(WizardPageOptions.WizardFeature.Vin);
		
		options.setTitle(res.getString(R.string.SID_TITLE_PROFILE));
		
		// If the base skipped the driver because the step had no values and the query was
		// incomplete, Selection is forced on and the driver is attached here. Mode 2 never takes
		// this fallback.
		if (mEntryMode != 2 && !mIHaveSetDriver)
		{
			options.enableFeature(WizardPageOptions.WizardFeature.Selection);
			setOptionsListViewDriver(mContext, options, step);
		}
	}
}
