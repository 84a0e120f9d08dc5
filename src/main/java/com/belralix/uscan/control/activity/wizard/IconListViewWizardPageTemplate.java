/*
 * Base for wizard pages whose choices appear as an icon list; subclasses still supply the page and
 * option configuration.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.wizard.IconListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

public abstract class IconListViewWizardPageTemplate extends WizardPageTemplate
{
	public IconListViewWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener)
	{
		super(context,query,listener);
	}

	@Override
	protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		// The step's values pass through StringUtils.replaceObdiiSteps before they reach the icon
		// driver.
		List<String> values = StringUtils.replaceObdiiSteps(context, step);
		options.setListViewDriver(new IconListViewDriver(context, values));
	}
	
}
