/*
 * Sets up the Code Connect market screen: its title and item list, then the catalog's products of
 * this type for the selected vehicle, which set the UI state.
 */
package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;

public class CodeConnectFragment extends MarketCodeContentFragment {

	@Override
	protected void configureViewFromProductState() {
		setTitle(R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT);
		setListViewAdapterFromArrayResourceId(R.array.market_array_code_connect_items);
		// product type 3: Code Connect
		currentAvailableProducts = productManager.getProductCatalog().getAvailableProductsForVehicle(getPermanentVehicleIdForSelectedVehicle(), 3);
		setUIStateFromAvailableProducts(currentAvailableProducts, 3);
	}

}
