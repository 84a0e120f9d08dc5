/*
 * Base for wizard pages whose choices appear as a single-line text list; subclasses supply the
 * page and option configuration.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.wizard.SingleTextListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public abstract class SimpleListViewWizardPageTemplate extends WizardPageTemplate
{
	public SimpleListViewWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener)
	{
		super(context,query, listener);
	}
	

	@Override
	protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		// A null step comes from the base's query-less path; then no driver is attached at all.
		if (step != null) // Special case for 'additional' wizards with no main query yet...
		{
			List<String> values = StringUtils.replaceObdiiSteps(context, step);
			options.setListViewDriver(new SingleTextListViewDriver(context, values));
		}
	}
	
}
