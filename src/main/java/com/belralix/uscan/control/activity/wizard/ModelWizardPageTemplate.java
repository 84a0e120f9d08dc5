/*
 * Builds the model selection page as a plain text list, adding Search when the step has more than
 * 8 values.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

public class ModelWizardPageTemplate extends SimpleListViewWizardPageTemplate
{
	// ------------------------------------------------
	public ModelWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener)
	{
		super(context,query, listener);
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
		// Nothing here...
	}
	
	@Override
	protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		super.setOptionsListViewDriver(context, options, step);
		
		// With 9 values Search is enabled and with 8 it is left as it was. The empty
		// configureWizardOptions that runs afterwards does not undo it.
		if (step.values.size() > 8)
		{
			options.enableFeature(WizardPageOptions.WizardFeature.Search);
		}
	}
	
}
