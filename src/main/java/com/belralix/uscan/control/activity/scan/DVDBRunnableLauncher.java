/*
 * Runs a caller's runnable through DomainDataManager.safeExecuteDVDBRelatedCode, holding it while
 * the connection is busy. executeDVDBRunnable stores the runnable, then prompts through
 * promptUserForRunningTask when the state is active-but-unavailable, and otherwise calls
 * performLaunch. performLaunch clears the stored runnable when execution succeeds and prompts the
 * user when it does not.
 */
package com.belralix.uscan.control.activity.scan;

import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.model.ConnectionActivityState;

public class DVDBRunnableLauncher extends LauncherBase<ScanLauncherDelegate>
{
	//--------------------------------------------------------------
	// Member Data
	//--------------------------------------------------------------
	private Runnable mDVDBRunnable = null;

	//--------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------
	public DVDBRunnableLauncher(UScanActivityBase parentActivity)
	{
		super(parentActivity);
	}
	
	//##############################################
	//Parent Class implementation
	//##############################################
	public void executeDVDBRunnable(Runnable runnable) 
	{
		// A null runnable is ignored, and any runnable stored earlier stays in place.
		if (runnable != null) 
		{
			// The runnable is kept in a field because performLaunch takes no arguments.
			mDVDBRunnable = runnable;

			ConnectionActivityState connectionState = 
					connectionManager.getConnectionActivityState();

			// 6: connection active but unavailable
			if (connectionState.getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) 
			{
				promptUserForRunningTask(connectionState);
			}
			else 
			{
				performLaunch();
			}
		}
	}

	@Override
	protected void performLaunch() {
		// Perform the DVDB code execution
		if (mDVDBRunnable != null) 
		{
			if (DomainDataManager.getDomainDataManager(parentActivity).safeExecuteDVDBRelatedCode(mDVDBRunnable)) 
			{
				clearLaunchState();
			} 
			else 
			{
				// When execution fails, the runnable stays stored, so a later performLaunch call
				// can try it again.
				promptUserForRunningTask(connectionManager.getConnectionActivityState());
			}  
		}
	}

	@Override
	protected void clearLaunchState() 
	{
		mDVDBRunnable = null;
	}
}
