/*
 * Finishes a read-codes activity log entry. On save, the base integrator stores the entry, and
 * then the entry is also recorded against the vehicle's module in the vehicle store. On
 * completion, the async result is marked complete with the XML data path and the drawable name of
 * the parent module's icon. Both steps get their context from the activity log manager singleton.
 * No extra data is processed for this kind of entry.
 */
package com.belralix.uscan.control.manager.activitylog.readcodes;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.DTCCodeIntegrator;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;

public class ReadCodesIntegrator extends DTCCodeIntegrator {
	
	@Override
	protected void saveToStores(Vehicle vehicle, ActivityLogEntry logEntry, DiagnosticsItem activeItem) {
		super.saveToStores(vehicle, logEntry, activeItem);
		// Runs after the base save, so the module-level record is written in addition to what the
		// base class stores.
		VehicleStore.getVehicleStore(ActivityLogManager.getManager(null).getContext())
			.updateVehicleModuleLogEntry(vehicle, activeItem.getModule(), logEntry);
	}
	
	@Override
	protected void setAsyncResultData(DiagnosticsItem resultItem, String xmlDataPath) throws Exception {
		Context context = ActivityLogManager.getManager(null).getContext();
		DiagnosticsItemStore itemStore = DiagnosticsItemStore.getDiagnosticsItemStore(context);
		DiagnosticsModule parentModule = itemStore.getModuleByItem(resultItem);
		// A non-positive icon id means the module has no icon. The result is then completed with
		// an empty drawable name instead of a resource lookup.
		if (parentModule.getIconResourceId() > 0) {
			Resources resources = context.getResources();
			String iconName = resources.getResourceName(parentModule.getIconResourceId());
			String drawableName = parseDrawableResourceName(iconName);
			mResult.setResultToCompleteState(xmlDataPath, drawableName);
		} else {
			mResult.setResultToCompleteState(xmlDataPath, "");
		}
	}
	
	@Override
	protected void processAdditionalData(DiagnosticsItem resultItem) throws Exception {
		// No additional data
		return;
	}
	
	/**
	 * Strips the "package:type/" prefix from a fully qualified resource name, so
	 * "app:drawable/ic_engine" gives "ic_engine". With no slash, indexOf returns -1 and
	 * substring(0) returns the whole name unchanged.
	 */
	private String parseDrawableResourceName(String qualifiedName) {
		String parsedName = "";
		int slashIndex = qualifiedName.indexOf("/");
		parsedName = qualifiedName.substring(slashIndex+1);
		return parsedName;
	}

}
