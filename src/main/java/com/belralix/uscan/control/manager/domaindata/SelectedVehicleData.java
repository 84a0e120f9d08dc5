/*
 * Carries a selected vehicle and a lock flag on top of the creation timestamp inherited from its
 * base class, with plain setters and getters that do no checks.
 */
package com.belralix.uscan.control.manager.domaindata;

import com.belralix.uscan.model.Vehicle;

public class SelectedVehicleData extends TimestampData {

	/**
	 * Protected, so subclasses can also set it directly without going through the setter.
	 */
	protected boolean mIsDVDBLocked;
	private Vehicle mSelectedVehicle;
	
	public void setIsDVDBLocked(boolean isDVDBLocked) {
        mIsDVDBLocked = isDVDBLocked;
    }

    public boolean getIsDVDBLocked() {
        return mIsDVDBLocked;
    }
    
    public void setSelectedVehicle(Vehicle vehicle) {
        mSelectedVehicle = vehicle;
    }

    public Vehicle getSelectedVehicle() {
        return mSelectedVehicle;
    }
}
