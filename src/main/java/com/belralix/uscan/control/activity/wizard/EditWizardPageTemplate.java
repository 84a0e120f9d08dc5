/*
 * Builds the edit-profile page for an already saved vehicle, filling the options from that vehicle
 * rather than from a selection query. The base receives a null query, so createFragment takes its
 * query-less path. That path calls setOptionsListViewDriver and then configureWizardOptions with a
 * null step, and both methods here ignore the step.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.VehicleProfileDataDomainQuickSpecsListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;

public class EditWizardPageTemplate extends WizardPageTemplate
{
	private VehicleProfileDataDomain.Data mData;
	private Vehicle mVehicle;
	
	public EditWizardPageTemplate(Context context, VehicleProfileDataDomain.Data data, WizardPageListener listener)
	{
		super(context,null,listener);
		
		mData = data;
		// The selected vehicle is read once here; if the data later selects another vehicle, this
		// page still uses the one captured now.
		mVehicle = mData.getSelectedVehicle();
	}
	
	
	// ------------------------------------------------
	@Override
	protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		// An empty ignore list is passed, so the driver receives no entries to leave out.
		ArrayList<String> ignore = new ArrayList<String>();
		options.setListViewDriver(new VehicleProfileDataDomainQuickSpecsListViewDriver(context, mData, ignore));
	}

	// ------------------------------------------------
	@Override
	protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step step)
	{
		options.setYear(mVehicle.getYear());
		options.setMake(mVehicle.getMake());
		options.setModel(mVehicle.getModel());
		options.setNickName(mVehicle.getNickName());
		options.setEngine(mVehicle.getEngine());
		options.setOdometer(mVehicle.getMileage());
		options.setAverageMileage(mVehicle.getAverageMiles());
		options.setAverageMileageUnits(mVehicle.getAverageMilesUnit());
		options.setReminders(mVehicle.getReminders());
		// The VIN comes from the vehicle's data block, not from a getter on the vehicle itself.
		options.setVin(mVehicle.getDataBlock().getVIN());
		
		// Done, Remove, auto-save and default-name actions are turned on, and the add-flow buttons
		// are switched off explicitly below.
		options.enableFeature(WizardPageOptions.WizardFeature.Edit);
		options.enableFeature(WizardPageOptions.WizardFeature.Remove);
		options.enableFeature(WizardPageOptions.WizardFeature.EditAutoSave);
		options.enableFeature(WizardPageOptions.WizardFeature.Done);
		options.enableFeature(WizardPageOptions.WizardFeature.Selection);

		options.enableFeature(WizardPageOptions.WizardFeature.DefaultName);
		
		options.disableFeature(WizardPageOptions.WizardFeature.Back);
		options.disableFeature(WizardPageOptions.WizardFeature.Finish);
		options.disableFeature(WizardPageOptions.WizardFeature.Search);
		options.disableFeature(WizardPageOptions.WizardFeature.Cancel);
		
		options.setTitle(mContext.getResources().getString(R.string.SID_TITLE_EDIT_PROFILE));
	}

	// ------------------------------------------------
	@Override
	protected void configureWizardPage(WizardPageFragment fragment)
	{
		// Nothing here...
	}

}
