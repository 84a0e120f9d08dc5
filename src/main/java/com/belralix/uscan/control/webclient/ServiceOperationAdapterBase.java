package com.belralix.uscan.control.webclient;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.Gson;
import com.belralix.uscan.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Behavior and common infrastructure for a subset of a remote web service operation
 * 
 *
 * @param <T>
 *		The type of parameters that are provided to the agent performing the web service operation
 * @param <U>
 * 		The type of results the agent provides the caller post-execution
 */
public abstract class ServiceOperationAdapterBase<T,U> implements ServiceOperationAdapter<T, U> {
	//======================================
	// Constant(s)
	//======================================
	protected static final String USER_AGENT_DESCRIPTION = "Android";
	private static final String APPLICATION_JSON = "application/json";
	/**
	 * Header name that carries the token from the info provider when authentication is required.
	 */
	private static final String AUTH_HEADER_TOKEN = "AUTH_HEADER_TOKEN";
	private static final String CONTENT_TYPE = "Content-type";
	
	//======================================
	// Private member(s)
	//======================================
	private String mOperationName, mOperationUri, mBaseUri;
	/**
	 * Created only by setServiceOperationValues; execute needs it first, and getExecutionResults
	 * returns null until then.
	 */
	private ServiceOperationResult<U> mResult;
	private ServiceOperationManager mManager;
	/**
	 * Raw body of the last successful response; empty string when the response has no entity.
	 */
	private String mHTTPResult;
	/**
	 * Attempts made in the current execute, reset to 0 at its start.
	 */
	private int mRetryCount;
	//======================================
	// Protected accessor(s)
	//======================================
	@Override
	public void setOperationKey(String operationName) {
		mOperationName = operationName;
	}
	
	@Override
	public String getOperationKey() {
		return mOperationName;
	}
	
	@Override
	public void setOperationUri(String operationUri) {
		mOperationUri = operationUri;
	}
	
	@Override
	public void setBaseUri(String baseUri) {
		mBaseUri = baseUri;
	}
	
	@Override
	public String getOperationUri() {
		return mOperationUri;
	}
	
	@Override
	public String getBaseUri() {
		return mBaseUri;
	}
	
	@Override
	public void setServiceOperationValues(ServiceOperationManager manager) {
		mManager = manager;
		// Each call replaces the result object, dropping any earlier results.
		mResult = initializeOperationResult();
	}
	
	/**
	 * Returns the Service Operation manager that created this operation
	 * @return
	 */
	public ServiceOperationManager getManager() {
		return mManager;
	}
	
	/**
	 * Outputs a properly initialized result object
	 * @return
	 */
	protected abstract ServiceOperationResult<U> initializeOperationResult();
	
	
	/**
	 * Adds the operation parameters to the uri builder
	 */
	protected abstract void buildParameters(ServiceOperationUriBuilder uriBuilder, ServiceOperationParameters<T> parameters) throws ServiceOperationException;
	
	/**
	 * Fills the result object from the raw response text
	 */
	protected abstract void fillResult(String stringResults, ServiceOperationResult<U> result, Gson gson) throws ServiceOperationException;
	
	//======================================
	// Public method(s)
	//======================================
	/**
	 * Consumes the parameters required for the web service operation
	 * @throws UnauthorizedServiceOperationException 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ServiceOperationParameters<?> parameters) throws UnauthorizedServiceOperationException {
		
		// Reset retry count
		mRetryCount = 0;
		
		// Executing is set before prepareExecute, so the state is visible while preparing.
		mResult.setResultState( ServiceOperationResult.ResultState.Executing );
		// Make sure that operation should continue
		if(!prepareExecute()) {
			// A skipped operation reports Completed, not Failed.
			mResult.setResultState(ServiceOperationResult.ResultState.Completed);
		}
		else {
			// Any exception marks the result Failed; only UnauthorizedServiceOperationException
			// reaches the caller, so others must be detected through the result state.
			try {
				if(mManager == null) {
					throw new ServiceOperationException("Manager cannot be null.");
				}
				
				if(parameters.getContext() == null) {
					throw new ServiceOperationException("Parameter context cannot be null.");
				}
				// Form the web uri
				ServiceOperationUriBuilder uriBuilder = new ServiceOperationUriBuilder(getBaseUri(), getOperationUri());
				// Form the parameter(s)
				buildParameters(uriBuilder, (ServiceOperationParameters<T>)parameters);
				// Attempt to execute the web service operation with the given uri
				executeWebRequest(uriBuilder.getUri(), (ServiceOperationParameters<T>)parameters);
				
				// Deserialize the results
				fillResult(
						mHTTPResult,
						mResult, 
						mManager.getEntityBootstrapper().getGson()
						);
				
				// Completed is set only after fillResult has succeeded.
				mResult.setResultState(ServiceOperationResult.ResultState.Completed);
			} catch (Exception e) {
				mResult.setResultState(ServiceOperationResult.ResultState.Failed);
				
				// Rethrow this exception to the upper layers of the architecture
				if (e instanceof UnauthorizedServiceOperationException) {
					throw (UnauthorizedServiceOperationException) e;
				}
			}
		}
	}
	
	/**
	 * Prepares the service adapter for execution
	 * 
	 * @return
	 * 		true if operation should be executed
	 * 		false if operation should not be executed
	 */
	protected boolean prepareExecute() {
		// Implemented by subclasses
		return true;
	}
	
	/**
	 * Returns the result object of this service operation adapter
	 * 
	 * This method will return a valid result object regardless of whether or not
	 * the web method has been executed or not
	 */
	public ServiceOperationResult<U> getExecutionResults() {
		return mResult;
	}
	
	//======================================
	// Public override(s)
	//======================================
	/**
	 * @see com.belralix.uscan.control.webclient.ServiceOperationAdapter#getOperationType()
	 */
	@Override
	public ServiceOperationAdapter.OperationType getOperationType() {
		return ServiceOperationAdapter.OperationType.HTTP_POST;
	}
	
	/**
	 * @see com.belralix.uscan.control.webclient.ServiceOperationAdapter#getIsAuthenticationRequired()
	 */
	@Override
	public boolean getIsAuthenticationRequired() {
		return true;
	}
	
	/**
	 * @see com.belralix.uscan.control.webclient.ServiceOperationAdapter#getRetryCount()
	 */
	@Override
	public int getRetryCount() {
		// Total attempts, not extra retries: with 3, a non-success status is sent at most three
		// times before the status line is thrown.
		return 3;
	}
	
	/**
	 * @see com.belralix.uscan.control.webclient.ServiceOperationAdapter#getRetrySleepIntervalInSeconds()
	 */
	@Override
	public int getRetrySleepIntervalInSeconds() {
		// Sleep between failed attempts; with the defaults, two sleeps of 2 s add 4 s before the
		// final failure.
		return 2;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(super.toString());
		
		// Append the base and operation uris
		sb.append("\n")
		.append("Base URI: ")
		.append(getBaseUri())
		.append("\n")
		.append("Operation URI: ")
		.append(getOperationUri());
		
		return sb.toString();
	}
	
	//======================================
	// Protected method(s)
	//======================================
	/**
	 * Appends an authentication token to the request header
	 * @param request
	 */
	protected void checkAddTokenHeader(HttpUriRequest request) {
		// The token is read from the manager's factory on every attempt, so mManager must be set.
		if(getIsAuthenticationRequired()) {			
			// Set the authentication token
			request.setHeader(
					AUTH_HEADER_TOKEN,
					mManager.getFactory().getInfoProvider().getToken()
					);
		}
	}
	
	/**
	 * Appends configured data post data
	 * @param request
	 */
	protected void addPostingRequestHeaders(HttpUriRequest request) {
		request.setHeader(
				CONTENT_TYPE,
				APPLICATION_JSON
				);
	}
	
	/**
	 * Configures and appends entity data to HTTP Post
	 * @param post
	 * @param parameters
	 * @throws Exception 
	 */
	@SuppressLint("LongLogTag")
	protected void setPostingEntity(HttpPost post, ServiceOperationParameters<T> parameters) throws Exception {
		Gson gson = mManager.getEntityBootstrapper().getGson();
		Log.i("setPostEntity: gson information: ", gson.toString());
		String fromGson = gson.toJson(parameters.getParameters());
		// No charset is passed, so the StringEntity default encoding applies; the content type
		// comes from addPostingRequestHeaders.
		StringEntity stringEntity = new StringEntity(fromGson);
		Log.i("setPostEntity: StringEntity ", stringEntity.toString());
		post.setEntity(stringEntity);
	}
	
	/**
	 * @see com.belralix.uscan.control.webclient.ServiceOperationAdapter#getOperationTimeoutInSeconds()
	 */
	@Override
	public int getOperationTimeoutInSeconds() {
		// Read from resources on every call, which needs mManager and its context.
		return
				mManager.getContext().
					getResources().
						getInteger(R.integer.webclient_operation_timeout_seconds);
	}
	
	/**
	 * @see com.belralix.uscan.control.webclient.ServiceOperationAdapter#getConnectionTimeoutInSeconds()
	 */
	@Override
	public int getConnectionTimeoutInSeconds() {
		return
				mManager.getContext().
					getResources().
						getInteger(R.integer.webclient_connection_timeout_seconds);	
	}
	
	/**
	 * Initializes the timeout configurations
	 * @param httpClient
	 */
	protected void setClientTimeouts(AndroidHttpClient httpClient) {
		// Convert to milli-seconds
		final int timeoutConnection = getConnectionTimeoutInSeconds() * 1000;
		// Seconds to milliseconds, e.g. 30 becomes 30000; zero or negative leaves the client
		// default in place.
		final int timeoutSocket = getOperationTimeoutInSeconds() * 1000;
		
		// Check the timeout
		if(timeoutConnection > 0) {
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(),
					timeoutConnection
					);
		}
		// Check the operation timeout
		if(timeoutSocket > 0) {
			HttpConnectionParams.setSoTimeout(
					httpClient.getParams(),
					timeoutSocket
					);
		}
	}
	
	//======================================
	// Private method(s)
	//======================================
	/**
	 * Attempts to execute a web service operation with a given uri
	 * @param uri
	 * 		The uniform resource identifier to attempt a remote operation with
	 * 
	 * @throws Exception 
	 */
	private void executeWebRequest(final String uri, final ServiceOperationParameters<T> parameters) throws Exception {
		// Stays null only if getOperationType returns a value the switch does not handle.
		HttpUriRequest embeddedRequest = null;
		
		// Check for operation type
		switch(getOperationType()) {
		case HTTP_GET: {
			embeddedRequest = new HttpGet(uri);
		} break;
		case HTTP_POST: {
			embeddedRequest = new HttpPost(uri);
			// Append request data
			addPostingRequestHeaders(embeddedRequest);
			// Configure post entity
			setPostingEntity(
					(HttpPost)embeddedRequest,
					parameters
					);
		} break;
		}
		
		// Check if an embedded request was generated
		if(embeddedRequest == null) {
			throw new ServiceOperationException("Could not form request.");
		}
		
		// Increment retry count
		mRetryCount += 1;
		
		// Check authentication headers
		checkAddTokenHeader(embeddedRequest);
		
		// Establish a reference to the current web client
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT_DESCRIPTION);
		
		// Set only for a non-success status with attempts left; exceptions from
		// httpClient.execute, such as I/O errors, are never retried.
		boolean shouldRetry = false;
		
		try {
			// Set timeout
			setClientTimeouts(httpClient);
			// Execute the operation
			HttpResponse response = httpClient.execute(embeddedRequest);
			// Check the status code
			StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();

			// The application requires authentication, but has not received authentication
			if(statusCode == 401 && getIsAuthenticationRequired()) {
				// A 401 is thrown only when authentication is required; otherwise it is treated
				// like any other failed status and retried.
				throw new UnauthorizedServiceOperationException("Service operation requires authorization.");
			}
			else {
				// Check for success
				if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED || statusCode == HttpStatus.SC_CREATED) {
					// Get the entity for processing
					HttpEntity entity = response.getEntity();
					
					if(entity != null) {
						// Get the string results
						mHTTPResult = new String(EntityUtils.toString(entity));
					}
					else {
						// An empty body still reaches fillResult as "" rather than null.
						mHTTPResult = "";
					}
				}
				// Operation was not successful
				else {
					// Check the operation should be re-attempted
					if(mRetryCount == getRetryCount()) {
						// With a retry count of 3, the third non-success status throws here, using
						// the status line as the message.
						throw new ServiceOperationException(statusLine.toString());
					}
					else {
						shouldRetry = true;
						// Sleep per operation policy
						Thread.sleep(getRetrySleepIntervalInSeconds() * 1000);
					}
				}
			} // end if(statusCode == 401 && getIsAuthenticationRequired())
		} catch (Exception e) {
			// Rethrown unchanged so the finally block still closes the client and execute can tell
			// UnauthorizedServiceOperationException apart.
			throw e;
		}
		finally {
			// A new client is built for every attempt, so each one is closed here, including on
			// exceptions.
			httpClient.close();
		}
		
		if(shouldRetry) {
			// The retry rebuilds the request, POST body and token header included; recursion depth
			// is bounded by getRetryCount.
			executeWebRequest(uri, parameters);
		}
	}
}
