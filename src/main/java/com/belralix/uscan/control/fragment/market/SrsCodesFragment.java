/*
 * Prepares the SRS market screen: the title and list items first, then the available catalog
 * products of this type for the selected vehicle, applied to the UI state.
 */
package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;

public class SrsCodesFragment extends MarketCodeContentFragment {

	@Override
	protected void configureViewFromProductState() {
		setTitle(R.string.SID_TITLE_SCREEN_SHOT_SRS);
		setListViewAdapterFromArrayResourceId(R.array.market_array_srs_items);
		// product type 1: SRS codes
		currentAvailableProducts = productManager.getProductCatalog().getAvailableProductsForVehicle(getPermanentVehicleIdForSelectedVehicle(), 1);
		setUIStateFromAvailableProducts(currentAvailableProducts, 1);
	}

}
