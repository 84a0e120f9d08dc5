/*
 * Diagnostics adapter that lists the selected item's children straight from the store and never
 * masks them.
 */
package com.belralix.uscan.control.manager.domaindata.diagnostics;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.Collection;
import java.util.Map;

public class IMMonitorsAdapter extends DesiredDestinationAdapter {

	@Override
	public void fill(Context context, Map<String, String> dataFields,
			DomainDataManager domainDataManager,
			DiagnosticsItemStore diagnosticsItemStore, Resources resources,
			DiagnosticsItemDataDomain.Data data) throws Exception {
		
		// Each child is added in the order the store returns it; an empty result adds nothing.
		Collection<DiagnosticsItem> items = diagnosticsItemStore.getChildren(data.getSelectedDiagnosticsItem());
		for(DiagnosticsItem item : items)
		{
			data.addItem(item);
		}
		
	}

	/**
	 * Empty override, so missing permissions leave these children unmasked. The root can still be
	 * masked by the inherited maskRootItem, whose checks look at the license category alone.
	 */
	@Override
	protected void maskData(Resources resources, DiagnosticsItemDataDomain.Data data,
			boolean hasAbsPermission, boolean hasSrsPermission,
			boolean hasManufacturerPermission) {
	}

}
