/*
 * Diagnostics adapter that adds nothing in fill and masks no listed items. Only the inherited root
 * masking applies, and its checks look at the license category alone.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;

import java.util.Map;

public class DefaultAdapter extends DesiredDestinationAdapter {

	@Override
	public void fill(Context context, Map<String, String> dataFields,
			DomainDataManager domainDataManager,
			DiagnosticsItemStore diagnosticsItemStore, Resources resources,
			DiagnosticsItemDataDomain.Data data) throws Exception {

	}

	/**
	 * Empty override: missing permissions never mask the expandable items for this destination.
	 */
	@Override
	protected void maskData(final Resources resources, final DiagnosticsItemDataDomain.Data data, boolean hasAbsPermission, boolean hasSrsPermission, boolean hasManufacturerPermission) {
		
	}

}
