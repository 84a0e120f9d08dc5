/*
 * The callback contract for objects registered with the connection manager. It covers connection
 * state, task progress, live data and the result of each task. Most completion callbacks receive
 * the task's LeoException. Live data arrives per PID entry together with its values. Task runners
 * loop over all registered delegates and call the matching method.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

public interface ConnectionManagerDelegate {
	
	public boolean requiresActivePing();
	public void connectionAttemptComplete(Integer errorCode, VCIConnection connection, UScanDevice uScan);
	public void connectionClosed();
	public void cancelOperationComplete();
	public void activeTaskProgress(ConnectionActivityState state);
	public void discoverModulesComplete(LeoException taskException);
	public void discoverGlobalAddressesComplete(LeoException taskException);
	public void validatePidsComplete(LeoException taskException);
	public void validatePidsCompleteCustom(LeoException taskException);
	public void liveDataUpdate(PIDMapEntry pidEntry, PIDValues pidValues);
	public void liveDataError(PIDMapEntry pidEntry);
	public void readCodesComplete(LeoException taskException);
	/**
	 * Carries a separate success flag besides the exception, unlike the other completion
	 * callbacks.
	 */
	public void eraseCodesComplete(LeoException taskException, boolean wasErasedSuccessfully);
	public void vehicleIdComplete(LeoException taskException);
	public void autoIdComplete(LeoException taskException);
	public void quickCheckComplete(LeoException taskException);
	public void calibrateVSAComplete(LeoException taskException);
	public void setPermanentVehicleIdComplete(LeoException taskException);
	/**
	 * Reports the outcome as error and cancel flags instead of an exception.
	 */
	public void loadProgramComplete(boolean wasErrored, boolean wasCanceled);
	public void notifyPowerIsLow(float currentVoltage, long mostRecentLowAt);
	public void setBrandComplete(boolean setSuccessfully);
	public void setSerialNumberComplete(boolean setSuccessfully);
	
}
