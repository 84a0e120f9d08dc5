/*
 * Configures the manufacturer-codes market screen by setting its title and list items, fetching
 * the available products of this type for the selected vehicle, and updating the UI.
 */
package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;

public class ManufacturerCodesFragment extends MarketCodeContentFragment {

	@Override
	protected void configureViewFromProductState() {
		setTitle(R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER);
		setListViewAdapterFromArrayResourceId(R.array.market_array_manufacturer_items);
		// product type 2: manufacturer codes
		currentAvailableProducts = productManager.getProductCatalog().getAvailableProductsForVehicle(getPermanentVehicleIdForSelectedVehicle(), 2);
		setUIStateFromAvailableProducts(currentAvailableProducts, 2);
	}

}
