package com.belralix.vcicomm;

import com.belralix.leolibrary.common.LeoException;

/**
 * Defines the outcome of a vehicle communication task
 */
public class VehicleCommTaskResult
{
	/** tasks were successful **/
	public static final int CommTaskComplete = 2;
	/** user canceled **/
	public static final int CommTaskCanceled = 1;
	/** critical **/
	public static final int CommTaskError = -1;
	
	/* result state */
	public int status;

	/**
	 * Null unless the result was built from an exception.
	 */
	public LeoException error;
	
	public VehicleCommTaskResult(int status)
	{
		this.status = status;
	}
	
	public VehicleCommTaskResult(LeoException error)
	{
		this.status = CommTaskError;
		this.error = error;
	}
}
