/*
 * Builds a page that collects mileage data instead of offering a selection list, titled with the
 * service-schedule string. Its only inputs are the Mileage and Continue features.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * setOptionsListViewDriver attaches nothing here, so even if the base enables Selection the page
 * has no driver; Selection is switched off again in configureWizardOptions.
 */
public class MileageWizardPageTemplate extends WizardPageTemplate
{
	public MileageWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener)
	{
		super(context,query,listener);
	}
	

	// ------------------------------------------------
	@Override
	protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		// No Selection; don't bother with ListView...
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
		// Nothing here other than Mileage & Continue
		

		Resources res = mContext.getResources();

		options.enableFeature(WizardPageOptions.WizardFeature.Mileage);
		options.enableFeature(WizardPageOptions.WizardFeature.Continue);
		
		// Just to be sure...
		options.disableFeature(WizardPageOptions.WizardFeature.Selection);
		// configureWizardOptions runs last in the base, so these calls override the Selection,
		// Back and Vin features the base may have enabled from the query.
		options.disableFeature(WizardPageOptions.WizardFeature.Back);
		options.disableFeature(WizardPageOptions.WizardFeature.Vin);
		
		options.setTitle(res.getString(R.string.SID_TITLE_SERVICE_SCHEDULE));
	}
}
