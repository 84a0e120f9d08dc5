package com.belralix.uscan.control.webclient;

import android.content.Context;

/**
 * Supplies the context, factory and Gson that ServiceOperationAdapterBase reads during execute.
 * The bootstrapper must have had initializeGson called, or fillResult and POST bodies get a null
 * Gson.
 */
public interface ServiceOperationManager {
	//===========================================
	// Public interactions
	//===========================================
	public interface ServiceOperationManagerDelegate {
		//===========================================
		// Public action(s)
		//===========================================
		/**
		 * Accepts an executed operation and its overall result
		 * @param operation
		 * 		The remote operation that potentially communicated with an outside party
		 * @param succeeded
		 * 		True: The service operation totally succeeded
		 * 		False: The service operation may have failed
		 */
		void notify(ServiceOperationAdapter<?,?> operation, boolean succeeded);
		
		/**
		 * Notifies this subscriber when a registered operation completes
		 * @param operation
		 * 		Contains valued information gathered by the execution of a web
		 * 		service operation
		 * @param succeeded
		 * 		True: The request was fulfilled with confirmed results
		 * 		False: The operation may have failed
		 */
		void notify(ServiceOperationResult<?> operation, boolean succeeded);
		
		/**
		 * Provides the requested operation id this instance wishes to be notifies of
		 * @return
		 */
		int getServiceOperationId();
	}
	
	//===========================================
	// Public accessor(s)
	//===========================================
	/**
	 * Retrieves the current bootstrapper for Gson purposes
	 * @return
	 */
	EntityBootstrapper getEntityBootstrapper();
	
	/**
	 * Retrieves the current context
	 * @return
	 */
	Context getContext();
	/**
	 * Retrieves the current factory associated with this instance
	 * @return
	 */
	public ServiceOperationFactory getFactory();
	//===========================================
	// Public interactions
	//===========================================
	/**
	 * Adds a given object to be executed by the ServiceOperationClient's threaded
	 * execution object
	 * @param serviceOperation
	 * 		The operation to be executed
	 * @param serviceOperationParameters
	 * 		The object parameters required for the operation
	 */
	@SuppressWarnings("unchecked")
	void execute(final int serviceOperation, final Object serviceOperationParameters);
	
	/**
	 * Same as the two-argument execute, but also names a delegate for this call;
	 * getServiceOperationId tells which operation a delegate wants to hear about.
	 */
	void execute(final int serviceOperationId,  final Object params, final ServiceOperationManagerDelegate callbackDelegate);
	
	/**
	 * Allows a given object to subscribe to notifications when various
	 * service operations complete
	 * @param delegate
	 * 		The observer waiting for notifcation(s)
	 */
	void registerDelegate(final ServiceOperationManagerDelegate delegate);
	
	/**
	 * Allows a given object to unsubscribe from notifications when various
	 * service operations complete
	 * @param delegate
	 * 		The observer to remove
	 */
	void unRegisterDelegate(final ServiceOperationManagerDelegate delegate);
	/**
	 * Notifies all relevant delegates of a given operation
	 * @param operation
	 * 		The operation to attempt to notify delegates with
	 * @param succeeded
	 * 		Whether the operation succeeded
	 */
	@SuppressWarnings("unchecked")
	void notifyDelegates(ServiceOperationAdapter<?, ?> operation, boolean succeeded);
	
	/**
	 * Add an object for network connectivity status notifications
	 * @param netListener
	 * 		The intended observer of connectivity notifications
	 */
	void addConnectivityListener(NetworkStateMonitor.NetworkStateMonitorListener netListener);
	
	/**
	 * Detach an object from network connectivity status notifications
	 * @param netListener
	 * 		The object to subscriber from connectivity notifications
	 */
	void removeConnectivityListner(NetworkStateMonitor.NetworkStateMonitorListener netListener);
	
	/**
	 * Determines if the current hosted application is connected to the network
	 * 
	 * @return
	 * 		true if connected
	 * 		false if not
	 */
	boolean hasNetworkConnectivity();
}
