/*
 * Sets the ABS market screen's title and item list, then loads the catalog's available products of
 * this type for the selected vehicle and updates the UI.
 */
package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;

public class AbsCodesFragment extends MarketCodeContentFragment {

	@Override
	protected void configureViewFromProductState() {
		setTitle(R.string.SID_TITLE_SCREEN_SHOT_ABS);
		setListViewAdapterFromArrayResourceId(R.array.market_array_abs_items);
		// product type 0: ABS codes
		currentAvailableProducts = productManager.getProductCatalog().getAvailableProductsForVehicle(getPermanentVehicleIdForSelectedVehicle(), 0);
		setUIStateFromAvailableProducts(currentAvailableProducts, 0);
	}

}
