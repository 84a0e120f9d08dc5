/*
 * Builds the engine selection page by reusing its parent unchanged: a text list with Search for
 * more than 8 values and an optional custom back hint.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;

public class EngineWizardPageTemplate extends AdditionalWizardPageTemplate
{
	// ------------------------------------------------
	public EngineWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener, String customBackHint)
	{
		super(context,query, listener, customBackHint);
	}
	
}
