/*
 * Works out which saved vehicle matches the identification data read from a connected VCI, and
 * reports progress to registered delegates. After a connection attempt on a VCI that has not yet
 * attempted vehicle id, a short background task runs, then vehicle id starts on the connection; if
 * a rebrand is needed or active, it waits until the log manager reports rebrandComplete. When the
 * connection reports vehicleIdComplete, the data block is loaded and matched by VIN, permanent id
 * or module data. The result is either one identified vehicle or a list of candidates that
 * disambiguateVehicleDataBlock settles. A matched vehicle's stored block is updated and saved, and
 * its ids are written back to the VCI; closing the connection resets all vehicle state.
 */
package com.belralix.uscan.control.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

import java.util.ArrayList;
import java.util.List;

public class VehicleIdentificationManager extends UScanDelegateAggregateBase<VehicleIdentificationManagerDelegate>
{
	/**
	 * Created once by getManager and kept for the life of the process.
	 */
	private static VehicleIdentificationManager singletonManager = null;
	
	/**
	 * Block loaded from the VCI after vehicle id; it stays null until then, and also when loading
	 * fails.
	 */
	private VehicleIDDataBlock activeVehicleDataBlock;
	private Vehicle activeIdentifiedVehicle;
	/**
	 * Candidates the user can pick from; it is null rather than empty when there are none.
	 */
	private List<Vehicle> activeAmbiguousVehicles;
	private boolean hasVehicleSelectionBeenOffered;
	private boolean isRunningVehicleIdTask;
	
	private ConnectionManager connectionManager;
	private ServiceLogManager logManager;
	private VehicleProfileDataDomain vehicleDomain;
	private VehicleIdentificationTask identificationTask;
	
	/**
	 * Built as a field initializer so it exists when the constructor registers it with the
	 * connection manager.
	 */
	private VehicleIdentificationManagerConnectionEventHandler connectionHandler = new VehicleIdentificationManagerConnectionEventHandler();
	private VehicleIdentificationManagerLogDelegate logHandler;

	/**
	 * Set when vehicle id was skipped because of a rebrand; rebrandComplete clears it and runs
	 * vehicle id again.
	 */
	private boolean isVehicleIdPendingRebrand;
	
	/**
	 * Synchronized so concurrent callers share one instance, which keeps the application context
	 * rather than the caller's context.
	 */
	public static synchronized VehicleIdentificationManager getManager(Context context) {
		if ( singletonManager == null )
			singletonManager = new VehicleIdentificationManager(context.getApplicationContext());
		return singletonManager;
	}
	
	/**
	 * Registers this manager's handlers with the connection and log managers, so connection and
	 * rebrand events drive identification from then on.
	 */
	private VehicleIdentificationManager(Context ctx) {
		connectionManager = ConnectionManager.getManager(ctx);
		connectionManager.addDelegate(connectionHandler);
		
		logHandler = new VehicleIdentificationManagerLogDelegate();
		logManager = ServiceLogManager.getManager(ctx);
		logManager.addDelegate(logHandler);
		
		hasVehicleSelectionBeenOffered = false;
		isRunningVehicleIdTask = false;
		isVehicleIdPendingRebrand = false;
		
		DomainDataManager manager = DomainDataManager.getDomainDataManager(ctx);
		vehicleDomain = (VehicleProfileDataDomain)manager.getDataDomain("VehicleProfileDataDomain");
		
		resetVehicleState();
	}
	
	public VehicleIDDataBlock getActiveVehicleIDDataBlock() { return( activeVehicleDataBlock ); }
	public Vehicle getActiveIdentifiedVehicle() { return( activeIdentifiedVehicle ); }
	public List<Vehicle> getActiveAmbiguousVehicles() { return( activeAmbiguousVehicles ); }

	/**
	 * True once a block is loaded but no single vehicle matched, which includes the ambiguous case
	 * below.
	 */
	public boolean hasUnidentifiedVehicleDataBlock() { return( activeVehicleDataBlock!=null && activeIdentifiedVehicle==null ); }
	public boolean hasAmbiguousVehicleDataBlock() { return( activeVehicleDataBlock!=null && activeIdentifiedVehicle==null && activeAmbiguousVehicles!=null ); }
	/**
	 * Lets the UI offer vehicle selection once per identified vehicle;
	 * promptedActiveVehicleSelection sets the flag, and a new match, a clear or a reset clears it.
	 */
	public boolean hasActiveVehicleThatRequestsSelection() { return( activeIdentifiedVehicle!=null && hasVehicleSelectionBeenOffered==false ); }
	public void promptedActiveVehicleSelection() { hasVehicleSelectionBeenOffered=true; }

	/**
	 * Cancels any pending task so that only the latest request launches vehicle id; a cancelled
	 * task checks isCancelled and does nothing.
	 */
	public void runVehicleIdentificationTask() {
		if ( identificationTask != null )
			identificationTask.cancel(true);
		
		identificationTask = new VehicleIdentificationTask();
		identificationTask.execute();
	}

	/**
	 * Does nothing when the block is null, for example after a failed load, or when a vehicle is
	 * already identified. The ids are written back only when the VCI block's permanent id is -1,
	 * the same value clearActiveIdentifiedVehicle writes.
	 */
	public void matchDataBlockToVehicles() {
		if( hasUnidentifiedVehicleDataBlock() == true ) {
			activeAmbiguousVehicles = null;
			hasVehicleSelectionBeenOffered = false;
			matchVehiclesByVehicleIDDataBlock(activeVehicleDataBlock);
			if( activeIdentifiedVehicle != null && activeVehicleDataBlock.getPermanentVehicleID() == -1) {
				updateIdentifiedVehiclesDataBlocks();
			}
		}		
	}

	/**
     * performs disambiguation of the active vehicle data block.
     * @param aVehicle the vehicle chosen by disambiguation
     * @return was the disambiguation successful
     */
	public boolean disambiguateVehicleDataBlock(Vehicle aVehicle) {
		boolean success = false;
		// Only applies while the manager is in the ambiguous state; contains compares the choice
		// with the candidates using equals.
		if( activeVehicleDataBlock != null && activeIdentifiedVehicle == null && activeAmbiguousVehicles != null ) {
			if( activeAmbiguousVehicles.contains(aVehicle) == true ) {
				success = true;
				activeIdentifiedVehicle = aVehicle;
				activeAmbiguousVehicles = null;
				hasVehicleSelectionBeenOffered = false;
				updateIdentifiedVehiclesDataBlocks();
				// Delegates get the chosen vehicle and a null candidate list.
				dispatchVehicleIdCompleteToDelegates();
			}
		}
		return( success );
	}
	
	/**
     * validates if a connected vehicle was removed form the data base.
     * @param aRemovedVehicle the vehicle that was deleted form the data base
     * @param bAsynchronously clear the active vehicle from a background task
     */
	public void validateConnectedVehicleAfterRemoval(Vehicle aRemovedVehicle, boolean bAsynchronously)
	{
		// This path always passes true, so delegates learn that the vehicle was deleted and not
		// just disconnected.
		boolean wasRemoved = true;
		
		if( activeIdentifiedVehicle != null && aRemovedVehicle != null ) {
			if ( activeIdentifiedVehicle.getId() == aRemovedVehicle.getId() )
			{
				// In the asynchronous path, the AsyncTask runs the clear later in onPostExecute
				// instead of in the caller.
				if (bAsynchronously)
					new ClearIdentifiedVehicleTask().execute(wasRemoved);
				else
					clearActiveIdentifiedVehicle(wasRemoved);
			}
		}
	}
	
	/**
     * clears the active identified vehicle.
     * @param wasRemoved passed on to the delegates' vehicleDisconnected
     */
	public void clearActiveIdentifiedVehicle(boolean wasRemoved)
	{

		// if its connected clear the identified vehicle and dispatch the drop.
		if( activeIdentifiedVehicle != null) {
			// Cleared before dispatch, so delegates that query the manager already see no active
			// vehicle.
			activeIdentifiedVehicle = null;
			hasVehicleSelectionBeenOffered = false;
			// dispatch
			for( VehicleIdentificationManagerDelegate delegate : mDelegates) {
				delegate.vehicleDisconnected(wasRemoved);
			}
			// Writes -1 for both ids; the write only happens while the connection is active and
			// available.
			writePermanentVehicleIDToVCI(-1, -1);
		}
	}

	private void dispatchVehicleIdCompleteToDelegates()
	{
		for(VehicleIdentificationManagerDelegate delegate : mDelegates)
		{
			// Either argument, or both, may be null; identified and ambiguous results are never
			// both set by the matchers.
			delegate.vehicleIdComplete(activeIdentifiedVehicle, activeAmbiguousVehicles);
		}
	}
    	

	/**
	 * Matching order: a VIN decides if present, otherwise a valid permanent id, otherwise the
	 * module data.
	 */
	private void matchVehiclesByVehicleIDDataBlock(VehicleIDDataBlock vehDataBlock) {		
		List<Vehicle> availableVehicles = ((VehicleProfileDataDomain.Data) vehicleDomain.getData()).getAvailableVehicles();
		
		if( vehDataBlock.isVINEmpty() == false ) {
			matchVehiclesFromListUsingVIN(availableVehicles, vehDataBlock);
		} else {
			// Without a VIN, match by permanent id if valid, otherwise by module data
			if( vehDataBlock.isPermanentIDValid() == true ) {
				matchVehiclesFromListUsingPermanentID(availableVehicles, vehDataBlock);
			} else {
				matchVehiclesFromListUsingData(availableVehicles, vehDataBlock);
			}
		}		
	}
	
	private void matchVehiclesFromListUsingVIN(List<Vehicle> availableVehicles, VehicleIDDataBlock vehDataBlock) {
		
		// First, find a unique identified vehicle
		for( Vehicle vehicle : availableVehicles ) {
			VehicleIDDataBlock vBlock = vehicle.getDataBlock();
			// The first VIN match wins, even if later vehicles would also match.
			if( vBlock.isEqualToDataBlockByVIN(vehDataBlock) == true ) {
				activeIdentifiedVehicle = vehicle;
				break;
			}
		}
		
		// With no VIN match, every saved vehicle without a VIN becomes a candidate. For example, 3
		// saved vehicles with no VIN match, 2 of them without a VIN, give 2 candidates; with none,
		// both results stay null.
		if( activeIdentifiedVehicle == null ) {
			// Next see if there are vehicles that have no VIN yet.
	        List<Vehicle> ambiguousVehicles = new ArrayList<Vehicle>();
	        for(Vehicle aVehicle : availableVehicles) {
	            if( aVehicle.getDataBlock().isVINEmpty() == true ) {
	                ambiguousVehicles.add(aVehicle);
	            }
	        }
	        if (ambiguousVehicles.size() > 0) {
	        	activeAmbiguousVehicles = ambiguousVehicles;
	        }
		}
	}
	
	private void matchVehiclesFromListUsingPermanentID(List<Vehicle> availableVehicles, VehicleIDDataBlock vehDataBlock) {
		List<Vehicle> matchingVehicles = new ArrayList<Vehicle>();
		
        for( Vehicle aVehicle : availableVehicles ) {
            if( aVehicle.getDataBlock().isEqualToDataBlockByPermanentID(vehDataBlock) == true ) {
                matchingVehicles.add(aVehicle);
            }
        }
		
        int matchingVehicleCount = matchingVehicles.size();
        // One match identifies the vehicle and several become candidates. With zero matches, both
        // results stay null, since there is no fallback here, unlike data matching.
        if( matchingVehicleCount == 1 ) {
        	activeIdentifiedVehicle = matchingVehicles.get(0);
        } else		
            if( matchingVehicleCount > 1 ) {
            	activeAmbiguousVehicles = matchingVehicles;
			}
		
	}
	
	private void matchVehiclesFromListUsingData(List<Vehicle> availableVehicles, VehicleIDDataBlock vehDataBlock) {
		// Finding all garage vehicles with identical matching data
		List<Vehicle> matchingVehicles = new ArrayList<Vehicle>();
		
        for( Vehicle aVehicle : availableVehicles ) {
            if( aVehicle.getDataBlock().isEqualToDataBlockByData(vehDataBlock) == true ) {
                matchingVehicles.add(aVehicle);
            }
        }
		
        int matchingVehicleCount = matchingVehicles.size();
        if( matchingVehicleCount == 1 ) {
		    // Exact matching vehicle data found, we can get out!
    	    activeIdentifiedVehicle = matchingVehicles.get(0);
        } else {  
            if( matchingVehicleCount > 1 ) {
            	activeAmbiguousVehicles = matchingVehicles;
			} else {
	            // The list is empty here, so it is reused to collect every vehicle not yet linked
	            // as a candidate.
	            if( matchingVehicleCount == 0 ) {
				
				// If data check didn't work, mark those vehicles not yet linked as ambiguous (so user can user chooser screen to disambiguate)
					for( Vehicle aVehicle : availableVehicles ) {
						if( aVehicle.getDataBlock().isLinkedToVehicle() == false ) {
							matchingVehicles.add(aVehicle);
		                }
		            }
					
		            if( matchingVehicles.size() > 0 ) {
		            	activeAmbiguousVehicles = matchingVehicles;
		            }
	            }
            }
        }

	}
	
	/**
	 * Copies what was read from the vehicle into the matched vehicle's stored block and marks it
	 * linked. Linking removes the vehicle from the unlinked fallback in later data matches.
	 */
	private void updateIdentifiedVehiclesDataBlocks()
    {
        VehicleIDDataBlock vBlock = activeIdentifiedVehicle.getDataBlock();
        
        // place the required meta data into the dblock for matching.
        vBlock.setGarageID(activeIdentifiedVehicle.getId());

        // Built the dblock from the data read from the vehicle
        vBlock.setModuleCount(activeVehicleDataBlock.getModuleCount());
        vBlock.setModuleData(activeVehicleDataBlock.getModuleData());
        vBlock.setO2MonitorMap(activeVehicleDataBlock.getO2MonitorMap());
        vBlock.setVehicleProtocol(activeVehicleDataBlock.getVehicleProtocol());
        vBlock.setLinkedToVehicle(true);
        
        // The stored VIN is only overwritten by a non-empty one, so a data match never blanks it.
        if( activeVehicleDataBlock.isVINEmpty() == false ) {
            vBlock.setVIN(activeVehicleDataBlock.getVIN());
        }
        
        // Save the vehicle, then write its permanent id to the VCI
        vehicleDomain.updateVehicleButDoNotSelect(activeIdentifiedVehicle);
        writePermanentVehicleIDToVCI(activeIdentifiedVehicle.getId(), vBlock.getPermanentVehicleID());
	}
	
    	private void writePermanentVehicleIDToVCI(int vehicleID, int permanentVehicleID) {
		// Only writes while the connection state is active and available; otherwise neither the
		// block nor the VCI changes.
		if( connectionManager.getConnectionActivityState().getConnectionStateCode() == ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE) {
			// Changes the active block in place and then sends that same block to the connection.
			activeVehicleDataBlock.setGarageID(vehicleID);
			activeVehicleDataBlock.setPermanentVehicleID(permanentVehicleID);
			connectionManager.runSetPermanentVehicleIDOnActiveConnection(activeVehicleDataBlock);
		}		
	}
    
	/**
	 * Leaves isRunningVehicleIdTask and isVehicleIdPendingRebrand untouched.
	 */
	private void resetVehicleState() {
		activeVehicleDataBlock = null;
		activeIdentifiedVehicle = null;
		activeAmbiguousVehicles = null;
		hasVehicleSelectionBeenOffered = false;		
	}
	
	public boolean getIsRunningVehicleIdTask() { 
		return( isRunningVehicleIdTask ); 
	}
	
    //
    // Helper classes
    //
	private class VehicleIdentificationTask extends AsyncTask<Void, Void, Void> {
		// Short pause after connecting before vehicle id is started.
		private static final int POST_CONNECT_SLEEP_MILLIS = 30;
		
		@Override
	    protected Void doInBackground(Void... params) {
	    	try {
				// Only delays; cancel(true) interrupts the sleep, and onPostExecute sees
				// isCancelled.
				Thread.sleep(POST_CONNECT_SLEEP_MILLIS);
			} catch (InterruptedException e) {}
			return(null);
	    }
    	
    	@Override
    	protected void onPostExecute(Void aParam) {
    	    // Cleared first, so a later runVehicleIdentificationTask does not cancel a task that
    	    // has already finished.
    	    identificationTask = null;
    	    if ( !isCancelled() ) {
        		// Defer vehicle id while a rebrand is needed or active.
				if ( logManager.isRebrandNeeded() || logManager.isRebrandActive() ) {
					isVehicleIdPendingRebrand = true;
				} else {
					// If the connection does not launch vehicle id, delegates get
					// vehicleIdComplete with nulls at once and never vehicleIdInitiated. Otherwise
					// the flag stays true until the connection's vehicleIdComplete callback.
					if ( connectionManager.runVehicleIDOnActiveConnection().isTaskLaunched() ) {
						isRunningVehicleIdTask = true;
						for(VehicleIdentificationManagerDelegate delegate: mDelegates) {
							delegate.vehicleIdInitiated();
						}
					} else {
						for(VehicleIdentificationManagerDelegate delegate : mDelegates) {
							delegate.vehicleIdComplete(null, null);
						}
					}
				}
			}
    	}
    }

	private class VehicleIdentificationManagerConnectionEventHandler extends SimpleConnectionManagerDelegate {
		@Override
		public void connectionAttemptComplete(Integer resultCode, VCIConnection activeConnection, UScanDevice identifiedDevice) {
				// Follow up on successful connection by firing the auto vehicle id request.
			if ( activeConnection != null && activeConnection.isConnected() ) {
				// If the connected VCI has not gone through vehicle id then start the auto acquire
				// of vehicle data.
				if ( activeConnection.hasAttemptedVehicleId()==false ) {
					// Starts only for a VCI that has not yet attempted vehicle id, so reconnecting
					// to an identified VCI does not repeat it.
					runVehicleIdentificationTask();
				}
			}			
		}
		
		@Override
		public void connectionClosed() {
			// Captured before the reset erases it; delegates are told of a disconnect, with
			// wasRemoved false, only if a vehicle had been identified.
			boolean wasDeviceConnected = (activeIdentifiedVehicle != null);
			
			resetVehicleState();
			
			if( wasDeviceConnected == true ) {
				for(VehicleIdentificationManagerDelegate delegate : mDelegates) {
					delegate.vehicleDisconnected(false);
				}
			}
		}
	    
		@Override
	    public void vehicleIdComplete(LeoException resultEx)
		{
	        // Process the results of the identification
			if ( taskWasSuccessful(resultEx) ) {
	            activeVehicleDataBlock = new VehicleIDDataBlock();
	            try {
	            	activeVehicleDataBlock.load();
	            } 
	            catch (LeoException ex) {
	            	// A failed load leaves the block null, so matchDataBlockToVehicles does
	            	// nothing and delegates receive nulls.
	            	activeVehicleDataBlock = null;
				}
	            matchDataBlockToVehicles();
	        } else {
	        	resetVehicleState();
	        }
			// Cleared on both paths and before dispatch, so delegates see that no id task is
			// running.
			isRunningVehicleIdTask = false;
	        dispatchVehicleIdCompleteToDelegates();
			
		}
	}
	
	private class ClearIdentifiedVehicleTask extends AsyncTask<Boolean, Void, Boolean>
	{
		@Override
	    protected Boolean doInBackground(Boolean... aParam) {
			// Background work only passes the flag through; the clear itself runs in
			// onPostExecute.
			return (aParam[0]);
	    }
    	
    	@Override
    	protected void onPostExecute(Boolean aParam) 
    	{
    		clearActiveIdentifiedVehicle(aParam);
    	}
	}

	private class VehicleIdentificationManagerLogDelegate implements ServiceLogManagerDelegate {
		/**
		 * Ignored, because the identification task checks the rebrand state itself before
		 * starting.
		 */
		@Override
		public void rebrandNeeded() {}
	    
		@Override
	    public void rebrandComplete()
		{
			// Only re-runs vehicle id when it was actually deferred for a rebrand.
			if( isVehicleIdPendingRebrand == true ) {
				isVehicleIdPendingRebrand = false;
				runVehicleIdentificationTask();
			}
	    }
	}

}
