/*
 * A connection listener whose task reads trouble codes from the vehicle module of the given
 * diagnostics item, using the active connection held by the connection store.
 */
package com.belralix.uscan.control.manager.activitylog.readcodes;

import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.control.manager.activitylog.ConnectionManagerListener;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;

public class ReadCodesListener extends ConnectionManagerListener {
	
	public ReadCodesListener(String resultXmlPath, Vehicle vehicle, DiagnosticsItem resultItem) {
		super(resultXmlPath, vehicle, resultItem);
	}
	
	@Override
	public ConnectionTaskLaunchResult launchTask(Vehicle vehicle, DiagnosticsItem resultItem) {
		// The item's module id is turned into a LeoVehicleModule by valueOf before the read is
		// started.
		return mConnectionStore.runReadCodesOnActiveConnection(LeoVehicleModule.valueOf(resultItem.getModule().getId()));
	}
	
}
