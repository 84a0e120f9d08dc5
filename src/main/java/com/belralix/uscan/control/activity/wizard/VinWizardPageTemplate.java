/*
 * Builds the VIN entry page: a text list with a VIN input marked as required and optionally
 * prefilled with a VIN given by the caller.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

public class VinWizardPageTemplate extends SimpleListViewWizardPageTemplate
{
	private String mVin;
	
	// ------------------------------------------------
	public VinWizardPageTemplate(Context context,  VehicleSelectionQuery query, WizardPageListener listener, String vin)
	{
		super(context,query, listener);
		
		mVin = vin;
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
		options.enableFeature(WizardPageOptions.WizardFeature.VinAdd);
		options.setVinHint(mContext.getResources().getString(R.string.SID_MSG_REQUIRED));
		// With no VIN supplied the options keep whatever VIN they already had; the required hint
		// is set either way.
		if (mVin != null)
		{
			options.setVin(mVin);
		}
	}
	
}
