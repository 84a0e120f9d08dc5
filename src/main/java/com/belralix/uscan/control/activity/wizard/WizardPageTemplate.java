/*
 * Turns a wizard step into a WizardPageFragment: createFragment builds the fragment with the
 * listener, fills a WizardPageOptions, then lets the subclass adjust the fragment. When a query is
 * present, createWizardPageOptions derives Cancel, Back, the title, VIN positions and Selection
 * from the query's current step. Only then does it call the subclass hooks, so subclasses see
 * those defaults and can override them. Without a query, blank options go to the same hooks with a
 * null step. In both paths setOptionsListViewDriver is called before configureWizardOptions, and
 * subclasses rely on that order.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * A generic 'add' Wizard page; has common infrastructure for adding data/menus to the common Wizard page control
 * 
 */
public abstract class WizardPageTemplate
{
	protected WizardPageListener mListener;
	protected VehicleSelectionQuery mQuery;
	protected Context mContext;
	
	// ------------------------------------------------
	public WizardPageListener getListener()
	{
		return mListener;
	}

	// ------------------------------------------------
	public void setListener(WizardPageListener listener)
	{
		mListener = listener;
	}

	// ------------------------------------------------
	public VehicleSelectionQuery getQuery()
	{
		return mQuery;
	}

	// ------------------------------------------------
	public void setQuery(VehicleSelectionQuery query)
	{
		mQuery = query;
	}

	// ------------------------------------------------
	public Context getContext()
	{
		return mContext;
	}

	// ------------------------------------------------
	public void setContext(Context context)
	{
		mContext = context;
	}

	// ------------------------------------------------
	public WizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener listener)
	{
		mContext = context;
		mListener = listener;
		mQuery = query;
	}
	
	// ------------------------------------------------
	public WizardPageFragment createFragment()
	{
		WizardPageFragment fragment = createAddWizardPageFragment();
	
		// A null query skips every query-derived default, including Cancel and Back, and leaves
		// the options to the subclass hooks.
		if (mQuery != null)
		{
			WizardPageOptions options = createWizardPageOptions();
		
			fragment.setWizardPageOptions(options);
		}
		else
		{
			WizardPageOptions options = new WizardPageOptions(mContext.getResources());
			setOptionsListViewDriver(mContext, options, null);
			configureWizardOptions(options, null);
			fragment.setWizardPageOptions(options);
		}
	
		// Runs last in both paths, after the options are set on the fragment.
		configureWizardPage(fragment);

		return fragment;
	}
	
    // ------------------------------------------------
    private WizardPageFragment createAddWizardPageFragment()
    {
        WizardPageFragment fragment = new WizardPageFragment();

        fragment.setWizardPageListener(mListener);

        return fragment;
    }

    // ------------------------------------------------
    private WizardPageOptions createWizardPageOptions()
    {
        WizardPageOptions options = new WizardPageOptions(mContext.getResources());
        
        options.enableFeature(WizardPageOptions.WizardFeature.Cancel);
        
        // With two or fewer steps there is no earlier choice to show. Example: with 4 steps the
        // hint comes from the step at index 2.
        if (mQuery.stepCount() <= 2)
        {
        	// Must be something like YearWizardPageTemplate (first step)
        	options.disableFeature(WizardPageOptions.WizardFeature.Back);
        }
        else
        {
        	// Always show the previous step's value as the back hint
            options.setBackHint(mQuery.getQueryStep(mQuery.stepCount()-2).selValue);
        	options.enableFeature(WizardPageOptions.WizardFeature.Back);
        }

        VehicleSelectionQuery.Step step = mQuery.currentStep();
        
        options.setTitle(step.title);
        
        // VIN entry is offered only when the step carries a non-empty set of VIN positions, and
        // their bytes are passed to the options.
        if (step.vinPositions != null && step.vinPositions.getSize() > 0)
        {
        	options.enableFeature(WizardPageOptions.WizardFeature.Vin);
            options.setVINPositions(step.vinPositions.getBytes());
        }

        // A completed query gets Selection and a driver even if the step lists no values.
        // Otherwise a step without values turns Selection off and attaches no driver.
        if ((step.values != null && step.values.size() > 0) || mQuery.isComplete())
        {
            options.enableFeature(WizardPageOptions.WizardFeature.Selection);
        
            setOptionsListViewDriver(mContext, options, step);
        }
        else
        {
            options.disableFeature(WizardPageOptions.WizardFeature.Selection);
        }

        // Called last so that subclass settings override everything set above.
        configureWizardOptions(options, step);
        
        return options;
    }

	// ------------------------------------------------
	protected abstract void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step);
	
	// ------------------------------------------------
	protected abstract void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step step);

	// ------------------------------------------------
	protected abstract void configureWizardPage(WizardPageFragment fragment);

}
