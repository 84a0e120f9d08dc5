/*
 * Lets the user resolve an ambiguous vehicle identification by choosing one candidate vehicle, or
 * add a vehicle through the inherited add-vehicle dialog. The candidate list is rebuilt on each
 * onResume, and the activity is a domain delegate only between onResume and onPause. Choosing a
 * vehicle may start encoding, whose result arrives through update, which closes the progress
 * dialog and the screen.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.VehicleGarageListAdapter;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.Vehicle;

public class SelectVehicleActivity extends AddVehicleActivityBase implements
		AdapterView.OnItemClickListener, DomainDataManagerDelegate {

	private ListView vehicleListView;

	private DomainDataManager domainManager;

	private VehicleGarageListAdapter vehicleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing())
			return;

		domainManager = DomainDataManager.getDomainDataManager(this);

		this.setContentView(R.layout.activity_select_vehicle);

		vehicleListView = (ListView) findViewById(R.id.select_vehicle_list);
		vehicleListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// setup vehicle list
		vehicleAdapter = new VehicleGarageListAdapter(this,
				R.layout.list_item_vehicle_garage,
				vehicleIdentificationManager.getActiveAmbiguousVehicles());
		vehicleListView.setAdapter(vehicleAdapter);

		// Paired with the unregister in onPause, so update is delivered only while the screen is
		// in front.
		domainManager.registerDelegate(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		domainManager.unRegisterDelegate(this);
	}

	@Override
	protected boolean wasActivityResultHandled(int requestCode, int resultCode,
			Intent data) {
		boolean handled = super.wasActivityResultHandled(requestCode,
				resultCode, data);

		// After the base handles a result, the screen closes if no ambiguous data block remains,
		// since there is nothing left to choose.
		if (handled && !vehicleIdentificationManager.hasAmbiguousVehicleDataBlock()) {
			finish();
		}

		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The vehicle is taken from the adapter itself, so the position always matches the list
		// that was displayed.
		Vehicle vehicle = (Vehicle) parent.getAdapter().getItem(position);

		boolean startedEncoding = vehicleIdentificationManager.disambiguateVehicleDataBlock(vehicle);
		
		// When encoding starts, the progress dialog stays open until update() reports the result;
		// otherwise nothing is pending and the screen closes.
		if (startedEncoding) {
			openProgressDialog();
		} else {
			finish();
		}
	}

	public void onCancelClicked(View v) {
		this.finish();
	}

	public void onAddVehicleClicked(View v) {
		this.openAddVehicleDialog();
	}

	@Override
	public void update(KeyedDataDomain<?> domain) {
		// Any result ends the pick: as in the vehicle wizard, a failed one also closes the progress
		// dialog and the screen.
		closeProgressDialog();
		finish();
	}

	@Override
	public String getDataDomainKey() {
		// Names the domain whose updates this screen listens for while registered.
		return "VehicleProfileDataDomain";
	}
}
