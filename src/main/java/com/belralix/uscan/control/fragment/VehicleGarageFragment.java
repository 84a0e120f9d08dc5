/*
 * Shows the garage's vehicles and lets the user search them, pick one or add a new one. While
 * resumed, the fragment registers with DomainDataManager's vehicle profile domain under
 * GarageDataSubDomain.KEY. Each update stores the sub-domain and, when its result state is true,
 * rebuilds the list from the filtered vehicles. search forwards lower-cased text to that stored
 * sub-domain. A tapped vehicle is broadcast as the selected one and screen 1 is requested, while
 * the add button requests screen 3.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.VehicleGarageListAdapter;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.GarageDataSubDomain;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.view.SearchEditText;

/**
 * Screen 2 of the vehicle profile: the garage. Lists the vehicles that match the search, makes a
 * tapped one the selected vehicle, and opens the add-vehicle dialog.
 */
public class VehicleGarageFragment extends VehicleProfileNavigatorBaseFragment implements
		AdapterView.OnItemClickListener, SearchEditText.OnSearchListener, View.OnClickListener, DomainDataManagerDelegate {

	private ListView mListView;
	/**
	 * This is null until the first update arrives, and search checks it before use.
	 */
	private GarageDataSubDomain mGarage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mainView = inflater.inflate(R.layout.fragment_vehicle_garage, container, false);
		this.mainView.setEnabled(!this.isAnimationRunning);

		mListView = (ListView) mainView.findViewById(R.id.garage_list);
		mListView.setOnItemClickListener(this);
		((SearchEditText) mainView.findViewById(R.id.garage_search)).setOnSearchListener(this);
		mainView.findViewById(R.id.garage_button_add_vehicle).setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means updates only reach the list while
		// the fragment is resumed.
		DomainDataManager.getDomainDataManager(getActivity()).registerSubDomainDelegate("VehicleProfileDataDomain", this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DomainDataManager.getDomainDataManager(getActivity()).unRegisterSubDomainDelegate("VehicleProfileDataDomain", this);
	}

	@Override
	public String getDataDomainKey() {
		// This key tells the manager which sub-domain's updates this delegate receives.
		return GarageDataSubDomain.KEY;
	}

	@Override
	public void update(KeyedDataDomain<?> dataDomain) {
		mGarage = (GarageDataSubDomain) dataDomain;
		// A false result state leaves the previous adapter, if any, on screen.
		if (mGarage.getResultState()) {
			mListView.setAdapter(new VehicleGarageListAdapter(getActivity(), R.layout.list_item_vehicle_garage,
					mGarage.getData().getFilteredVehicles()));
		}
	}

	@Override
	public void search(String searchText) {
		// The garage has data only after its first refresh; its filter matches lower case.
		if (mGarage != null && mGarage.getResultState()) {
			mGarage.search(searchText.toLowerCase());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Vehicle vehicle = (Vehicle) parent.getItemAtPosition(position);
		// The selection is broadcast first and the switch to screen 1 follows it.
		VehicleProfileNavigationEvent.broadcastSetVehicleIntent(getActivity(), vehicle.getId());
		broadcastSetScreenIntent(1);
	}

	@Override
	public void onClick(View v) {
		// add vehicle
		broadcastSetScreenIntent(3);
	}
}
