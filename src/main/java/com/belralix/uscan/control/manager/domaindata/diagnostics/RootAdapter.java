/*
 * Supplies the fixed top-level diagnostics menu: read codes, erase codes, live data and code
 * lookup, in that order. Each item has a localized title, a subtitle and a destination. The
 * ReadCodes and EraseCodes values are the destinations ModuleListAdapter.fill tests on the
 * selected item, and any other value, such as ModuleLookup, takes its lookup branch.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain.Data;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.Map;

public class RootAdapter extends DesiredDestinationAdapter {

	/**
	 * There are no special considerations for mask items on the root since
	 * it's always the same items.
	 */
	@Override
	protected void maskData(Resources resources, Data viewData, boolean isMasked, boolean isHidden, boolean isLocked) {
	}

	/**
	 * The context, parameters, manager and store are unused, so the menu does not depend on the
	 * vehicle or its modules.
	 */
	@Override
	public void fill(Context context, Map<String, String> parameters, DomainDataManager domainDataManager,
	                 DiagnosticsItemStore store, Resources resources, Data viewData) throws Exception {
		DiagnosticsItem diagnosticsItem;

		// Items are appended, so the order of these addItem calls is the order shown.
		diagnosticsItem = new DiagnosticsItem(resources.getString(R.string.SID_HEADER_READ_CODES), resources.getString(R.string.SID_MSG_TURN_KEY_ON),
				DesiredDestination.ReadCodes);
		viewData.addItem(diagnosticsItem);

		diagnosticsItem = new DiagnosticsItem(resources.getString(R.string.SID_HEADER_ERASE_CODES), resources.getString(R.string.SID_MSG_TURN_KEY_ON),
				DesiredDestination.EraseCodes);
		viewData.addItem(diagnosticsItem);

        diagnosticsItem = new DiagnosticsItem(resources.getString(R.string.SID_HEADER_LIVE_DATA), resources.getString(R.string.SID_MSG_LIVE_DATA),
                DesiredDestination.DataStream);
        viewData.addItem(diagnosticsItem);

		diagnosticsItem = new DiagnosticsItem(resources.getString(R.string.SID_HEADER_LOOKUP_CODE), resources.getString(R.string.SID_MSG_LOOKUP_CODE),
				DesiredDestination.ModuleLookup);
		viewData.addItem(diagnosticsItem);
	}

}
