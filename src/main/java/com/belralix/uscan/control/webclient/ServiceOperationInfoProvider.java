package com.belralix.uscan.control.webclient;

import com.belralix.uscan.model.GenericTriple;

/**
 * Contains the environmental information for a given webservice uri
 * 
 *
 */
public interface ServiceOperationInfoProvider {
	/**
	 * Determines the current authentication token if it exists
	 * @return
	 */
	public String getToken();
	
	/**
	 * Provides a mechanism for a client to invalidate a possibly existing
	 * authentication token
	 */
	public void invalidateToken();
	
	/**
	 * Instructs this instance to refresh its information the host operations require
	 */
	public void refresh();
	
	/**
	 * Outputs the current version the client is to use to update WhiteList information
	 *
	 * @return
	 * 		-a valid version identifier if an existing version is afoot.
	 * 		-a non valid identifier if no version currently exists
	 */
	public String getCurrentVersion();
	
	/**
	 * Provides the brand that the targeted instance contains
	 * @return
	 */
	public String getBrand();
	
	/**
	 * Checks the version information of the current whitelist table against the stored information
	 * 
	 * @return
	 * 		-true if any number of details have expired
	 * 		-false otherwise 
	 */
	public boolean getIsInfoOutOfDate();
	
	/**
	 * Checks if the Application has made a successful call to the WhiteList manifest operation
	 * 
	 * return
	 * 		true if operation has executed successfully, false if not
	 */
	public boolean getHasWhiteListOperationExecuted();
	
	/**
	 * Determines whether the application needs to perform the Authentication operation
	 */
	public boolean getIsAuthenticationNeeded();
	
	/**
	 * Looks up the information necessary for the web client to execute an operation
	 * @param operationId
	 * 		The unique identifier key the target web operation is known as
	 *  
	 * @return
	 * 		A tuple <Operation Key, Base Uri, Operation Uri>
	 */
	public GenericTriple<String, String, String> getServiceOperationInfo(final int operationId);
	
	/**
	 * Retrieves the parameters necessary for a manifest operation
	 * @return
	 */
	public Object getManifestOperationParameters();
	
	/**
	 * Retrieves the parameters necessary for an authentication operation
	 * @return
	 */
	public Object getAuthenticationOperationParameters();
		
	/**
	 * Given the output of a manifest operation, update some properties
	 * @param results
	 */
	public void setManifestOperationResults(ServiceOperationResult<?> results);
	
	/**
	 * Retrieves the operation identifier that will retrieve the manifest
	 * @return
	 */
	public int getManifestOperationId();

	/**
	 * Retrieves the operation identifier that will retrieve the alternate manifest
	 * @return
	 */
	public int getAlternateManifestOperationId();
	
	/**
	 * Retrieves the operation identifier that will perform authentication against the server
	 * @return
	 */
	public int getAuthenticationOperationId();
	
	/**
	 * Given the output of an authentication operation, update some properties
	 * @param results
	 */
	public void setAuthenticationOperationResults(ServiceOperationResult<?> results);
	
	/**
	 * Retrieves the parameters necessary for an alternate manifest operation
	 * @return
	 */
	public Object getAlternateManifestOperationParameters();
}
