package com.belralix.uscan.control.webclient;

/**
 * Defines the behavior of an adapter that external clients may
 * facilitate to execute remote web service operations
 * 
 *
 */
public interface ServiceOperationAdapter<T,U> {
	//======================================
	// Public nested type(s)
	//======================================
	public enum OperationType {
		/**
		 * Chooses how executeWebRequest builds the request: GET sends only the uri, with
		 * parameters placed there by buildParameters.
		 */
		HTTP_GET,
		/**
		 * POST also sets a JSON Content-type header and sends the parameters serialized by Gson as
		 * the body. A value not handled there leaves the request null, and the operation fails
		 * with "Could not form request."
		 */
		HTTP_POST
	}
	
	//======================================
	// Public accessor(s)
	//======================================
	/**
	 * Determines if access to this particular webservice operation requires authentication
	 * 
	 * @return
	 * 		-true if the service operation requires an authentication token
	 * 		-false otherwise
	 */
	public boolean getIsAuthenticationRequired();
	/**
	 * Retrieves the unique identifier for this particular operation
	 */
	public int getOperationId();
	/**
	 * Determines the unique access key for this operation
	 */
	public String getOperationKey();
	/**
	 * Determines the relative URI for this particular operation
	 */
	public String getOperationUri();
	/**
	 * Retrieve the base Uri for the target service
	 * @return
	 */
	public String getBaseUri();
	/**
	 * Determines the number of times this particular operation should
	 * be retry before failing
	 */
	public int getRetryCount();
	/**
	 * Determines the interval that an operation should sleep between
	 * each retry attempt
	 */
	public int getRetrySleepIntervalInSeconds();
	/**
	 * Determines how long this operation may execute before it fails
	 * 
	 * @return
	 * 		-a non-zero number if the operation may fail after a period of time
	 * 		-0 otherwise
	 */
	public int getOperationTimeoutInSeconds();
	/**
	 * Determines the allowable period of time a web request may be formed
	 * 
	 * @return
	 *		-a non-zero number if the connection may time out after a specified period of time
	 *		-0 otherwise
	 */
	public int getConnectionTimeoutInSeconds();
	/**
	 * Determines the type of operation
	 * @return
	 */
	public OperationType getOperationType();
	/**
	 * Returns the result object of this service operation adapter
	 * 
	 * This method will return a valid result object regardless of whether or not
	 * the web method has been executed or not
	 */
	public ServiceOperationResult<U> getExecutionResults();
	
	//======================================
	// Public mutator(s)
	//======================================
	/**
	 * Associates the service operation's unique key with this instance
	 * 
	 * @param operationKey
	 * 		-the unique service operation key
	 */
	public void setOperationKey(final String operationKey);
	/**
	 * Initializes the operation uri
	 * @param operationUri
	 */
	void setOperationUri(final String operationUri);
	/**
	 * Initializes the Base Uri
	 * @param baseUri
	 */
	void setBaseUri(final String baseUri);
	
	
	//======================================
	// Public method(s)
	//======================================
	/**
	 * Consumes the parameters required for the web service operation
	 * @throws UnauthorizedServiceOperationException 
	 */
	@SuppressWarnings("unchecked")
	public void execute(ServiceOperationParameters<?> parameters) throws UnauthorizedServiceOperationException;
	
	//======================================
	// Public action(s)
	//======================================
	/**
	 * Outputs a new instance of the given adapter
	 * @return
	 */
	public ServiceOperationAdapter<T,U> create();
		
	/**
	 * Exports known values to this adapter from the parent manager
	 * @param manager
	 */
	public void setServiceOperationValues(ServiceOperationManager manager);
}
