package com.belralix.vcicomm;

/**
 * Used to pass vehicle communication task status and update the UI
 *
 * Use VehicleCommTaskResult to return the full results of the vehicle communication, this
 * was just for partial overall status in the UI.
 */
public class VehicleCommTaskStatus
{
	/* full status will be used to update the UI */
	public String status;
	
	public VehicleCommTaskStatus(String status)
	{
		// Delivered to the progress handler as msg.obj.
		this.status = status;		
	}
}
