/*
 * Builds the make selection page, an icon list that always offers Search.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * Unlike the model and additional pages, Search is enabled here whatever the number of values; the
 * icon driver comes from the parent.
 */
public class MakeWizardPageTemplate extends IconListViewWizardPageTemplate
{
	// ------------------------------------------------
	public MakeWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener)
	{
		// Passes the query and listener straight to the base and keeps no state of its own.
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
		// Nothing here (other than Search)...
		options.enableFeature(WizardPageOptions.WizardFeature.Search);
	}
}
