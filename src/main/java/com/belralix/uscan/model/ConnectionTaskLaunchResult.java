/*
 * An immutable pair of a flag saying whether a connection task was launched and a
 * ConnectionActivityState snapshot returned with it.
 */
package com.belralix.uscan.model;

public class ConnectionTaskLaunchResult {
	private boolean taskLaunched;
	private ConnectionActivityState taskState;
	
	public ConnectionTaskLaunchResult(boolean taskLaunched, ConnectionActivityState taskState)
	{
		this.taskLaunched = taskLaunched;		
		this.taskState = taskState;		
	}
	
	public boolean isTaskLaunched()
	{
		return taskLaunched;
	}
	
	public ConnectionActivityState getTaskState()
	{
		return taskState;
	}
}
