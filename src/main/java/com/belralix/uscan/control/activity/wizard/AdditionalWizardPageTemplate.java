/*
 * Builds a list-selection wizard page that can show a caller-supplied back hint and turns on
 * Search for long lists. It reuses the parent's text-list driver and only adds to options the base
 * template has already built.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

public class AdditionalWizardPageTemplate extends SimpleListViewWizardPageTemplate
{
    private String mCustomBackHint;

    // ------------------------------------------------
    public AdditionalWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener, String customBackHint)
    {
        super(context,query, listener);

        mCustomBackHint = customBackHint;
    }

    @Override
    protected void configureWizardPage(WizardPageFragment fragment)
    {
        // Nothing here...
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
    {
        super.setOptionsListViewDriver(context, options, step);

        // Step is null on the base's query-less path; a step with 9 values gets Search, while one
        // with exactly 8 does not.
        if (step != null && step.values.size() > 8)
        {
            options.enableFeature(WizardPageOptions.WizardFeature.Search);
        }
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step step)
    {
        // A null or empty hint leaves any earlier back hint in place; a non-empty one replaces it,
        // since this runs after the base sets its own hint.
        if (mCustomBackHint != null && mCustomBackHint.length() > 0)
        {
            options.setBackHint(mCustomBackHint);
        }
    }

}
