package com.belralix.uscan.control.webclient;

import android.content.Context;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The list provides a list of basic web service related tasks that can be
 * performed. The manager object itself is to be used as an injectable
 * dependency (through an interface) in other objects that need to perform
 * server operations. The manager also provides a register/callback method for
 * ServiceOperationAdapter objects that enable you to receive notice of the
 * status of the adapter operation that is being performed.
 *
 */
public abstract class ServiceOperationManagerBase implements AsyncTaskHandler<LinkedList<ServiceOperationAdapter<?, ?>>>, ServiceOperationManager {

    // singleton thread-safe factory...
    private static ServiceOperationFactory oFactory;

    private EntityBootstrapper mBootstrapper;
    private LinkedList<ServiceOperationStartupInfo> mServiceQueue;
    private ExecuteServiceOperationTask mExecutingTask;
    private ReentrantLock mLock;
    private NetworkStateMonitor mNetworkStateMonitor;
    
    private LinkedList<ServiceOperationManagerDelegate> mGlobalDelegates;
    private Map<Integer, LinkedList<ServiceOperationManagerDelegate>> mDelegates;
    
    private static class ServiceOperationStartupInfo {

        public ServiceOperationStartupInfo(int operationId, Object parameters,
                ServiceOperationManagerDelegate callback) {
            mCallback = callback;
            mOperationId = operationId;
            mParameters = parameters;
        }
        
        private ServiceOperationManagerDelegate mCallback;
        private int mOperationId;
        private Object mParameters;

        public ServiceOperationManagerDelegate getCallback() {
            return mCallback;
        }
        
        public int getOperationId() {
            return mOperationId;
        }
        
        public Object getParameters() {
            return mParameters;
        }
    }

    /**
     * Static and synchronized, so every manager shares one factory and only the first call builds
     * it. Later calls ignore their context and info provider.
     */
    protected static synchronized void initializeFactory(Context context,
            ServiceOperationInfoProvider infoProvider) {
        if (oFactory == null) {
            oFactory = new ServiceOperationFactory(context, infoProvider);
        }
    }

    public ServiceOperationManagerBase(Context context, ServiceOperationInfoProvider infoProvider) {
    
        // This must run before the loop below, which reads the templates from the shared factory.
        initializeFactory(context, infoProvider);

        mNetworkStateMonitor = new NetworkStateMonitor(context.getApplicationContext());
        mLock = new ReentrantLock();
        mDelegates = new HashMap<Integer, LinkedList<ServiceOperationManagerDelegate>>();
        mServiceQueue = new LinkedList<ServiceOperationStartupInfo>();
        mGlobalDelegates = new LinkedList<ServiceOperationManagerDelegate>();
        
        // create the list so things can register immediately...
        for (Map.Entry<Integer, ?> entry : oFactory
                .getTemplates().entrySet()) {
            // Delegate lists exist only for operation ids that have a factory template. This lets
            // callers register right away, and it is also the full set of ids notifyDelegates can
            // look up.
            mDelegates.put(entry.getKey(),
                    new LinkedList<ServiceOperationManagerDelegate>());
        }
        
        
        // set up the bootstrapper....
        try {
            // The bootstrapper class name comes from a string resource. Only the three caught
            // exceptions fall back to the default bootstrapper below.
            Class<?> clazz = Class.forName(context.getResources().getString(R.string.webclient_entity_bootstrapper));
            mBootstrapper = (EntityBootstrapper)clazz.newInstance();
        }
        catch(ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        }
        
        if(mBootstrapper == null) {
            mBootstrapper = new DefaultEntityBootstrapper();
        }
        // Gson is set up once, on whichever bootstrapper was chosen, before any operation can run.
        mBootstrapper.initializeGson();
        
        // Monitoring starts last, after every field it could reach is set.
        mNetworkStateMonitor.startMonitoring();
    }

    /**
     * The delegate adds a class that runs after every server method call. This is useful
     * for processing global information, such as data refresh date/times.
     *
     * @param callback the callback to be invoked when async job is complete
     */
    public void registerGlobalDelegate(ServiceOperationManagerDelegate callback) {
        // There is no duplicate check, so a callback added twice is notified twice after every
        // operation.
        synchronized (mGlobalDelegates) {
            mGlobalDelegates.add(callback);
        }
    }
    
    /**
     * Removes the delegate from the callback list that gets executed after every server method call.
     * @param callback the callback to be removed from the callback list.
     */
    public void unRegisterGlobalDelegate(ServiceOperationManagerDelegate callback) {
        // Removes only the first matching entry.
        synchronized (mGlobalDelegates) {
            mGlobalDelegates.remove(callback);
        }
    }

    /**
     * Use this method to register a delegate callback. The delegate holds the
     * serviceOperationId that this callback should listen for.
     *
     * @param callback the delegate callback method
     */
    @Override
    public void registerDelegate(ServiceOperationManagerDelegate callback) {
        // Callbacks are filed under the operation id each one reports for itself.
        LinkedList<ServiceOperationManagerDelegate> delegates = mDelegates
                .get(callback.getServiceOperationId());

        // be forgiving...
        if (delegates != null) {
            synchronized (delegates) {
                delegates.add(callback);
            }
        }
    }

    /**
     * Use this method to unregister a delegate callback that was previously
     * registered using the registerDelegate method. Again the delegate provides
     * the serviceOpertionId for better performance.
     *
     * @param callback the delegate object to be removed from the callback list
     */
    @Override
    public void unRegisterDelegate(ServiceOperationManagerDelegate callback) {
        LinkedList<ServiceOperationManagerDelegate> delegates = mDelegates
                .get(callback.getServiceOperationId());
        if (delegates != null) {
            synchronized (delegates) {
                delegates.remove(callback);
            }
        }
    }

    /**
     * Starts the execution of a service based on an asynchronous task.
     *
     * @param serviceOperationId the ID of the Service operation to get executed
     * @param parameters the method parameters for the operation
     * @param callback the delegate to be executed after operation completion
     */
    private void startServiceTask(int serviceOperationId, Object parameters,
            ServiceOperationManagerDelegate callback) {
        
        // The context always comes from the shared factory, not from the caller.
        ServiceOperationParameters<?> prms = new ServiceOperationParameters<Object>(
                serviceOperationId, getContext(), parameters);

        // A non-null mExecutingTask marks the manager as busy. Both callers hold mLock while this
        // runs, so only one task exists at a time even on a parallel executor.
        mExecutingTask = new ExecuteServiceOperationTask(this, callback);
        mExecutingTask.addHandler(this);
        UScanParallelAsyncTaskExecutor.executeTask(mExecutingTask, prms);
    }
    
    
    @Override
    public EntityBootstrapper getEntityBootstrapper() {
        return mBootstrapper;
    }
 
    /**
     * Gets the context object
     * @return the context object that was previously set
     */
    @Override
    public Context getContext() {
        return oFactory.getContext();
    }

    /**
     * Gets the ServiceOperationFactory associated with this manager
     * @return the service operation factory object that this manager uses
     */
    @Override
    public ServiceOperationFactory getFactory() {
        return oFactory;
    }

    /**
     * Checks whether the network is currently accessible.
     */
    @Override
    public boolean hasNetworkConnectivity() {
        return this.mNetworkStateMonitor.getHasNetworkAccess();
    }

    /**
     * Executes the service operation in the background serially, in the order
     * the call is queued. The delegate will be null.
     *
     * @param operationId the service operation ID
     * @param parameters the method parameters for the actual operation
     */
    @Override
    public void execute(int operationId, Object parameters) {
        // With a null callback, only registered and global delegates hear about the result.
        execute(operationId, parameters, null);
    }

    /**
     * Executes the service operation in the background serially, in the order
     * the call is queued.
     *
     * @param operationId the service operation ID
     * @param parameters the method parameters for the actual operation
     * @param callback the instance of object that implements the ServiceOperationDelegate interface
     */
    @Override
    public void execute(int operationId, Object parameters,
            ServiceOperationManagerDelegate callback) {
        
        // The lock makes the busy check and the enqueue one step, so a task finishing in
        // processResult cannot miss a new entry or start two tasks.
        mLock.lock();
        if (mExecutingTask == null) {
            startServiceTask(operationId, parameters, callback);            
        }
        else {
            mServiceQueue.add(new ServiceOperationStartupInfo(operationId, parameters, callback));
        }
        mLock.unlock();
    }

    /**
     * Notifies the given adapter's matching delegate callbacks of the result state of that
     * adapter's execute() method.
     *
     * @param adapter The adapter that was executed.
     * @param inBackground whether the notification happens on the background thread
     */
    @Override
    public void notifyDelegates(ServiceOperationAdapter<?, ?> adapter, boolean inBackground){
    	
    	// notify the global callbacks
    	LinkedList<ServiceOperationManagerDelegate> globals;
    	synchronized (mGlobalDelegates) {
    		globals = new LinkedList<ServiceOperationManagerDelegate>(mGlobalDelegates);
    	}
    	for(ServiceOperationManagerDelegate d : globals)
    	{
    		// Global delegates receive the whole adapter. They are notified before the
    		// per-operation delegates, which receive only the results.
    		d.notify(adapter, inBackground);
    	}
    	
    	// now get the local callbacks
    	LinkedList<ServiceOperationManagerDelegate> delegates = mDelegates.get(adapter.getOperationId());
        
        // The adapter's operation id must have had a factory template when this manager was built,
        // or there is no list to iterate.
        ServiceOperationResult<?> results = adapter.getExecutionResults();
        LinkedList<ServiceOperationManagerDelegate> locals;
        synchronized (delegates) {
            locals = new LinkedList<ServiceOperationManagerDelegate>(delegates);
        }
        for (ServiceOperationManagerDelegate delegate : locals) {
            delegate.notify(results, inBackground);
        }
    }
    
    
    /**
     * Adds a listener that can be called when the connection type
     * is updated and notifies the caller of it's network type or network issue.
     *
     * @param listener an instance of a class which implements the NetworkStateMonitorListener interface.
     */
    @Override
    public void addConnectivityListener(NetworkStateMonitor.NetworkStateMonitorListener listener) {    
        mNetworkStateMonitor.addListener(listener);
    }
    
    /**
     * Removes an listener previously added to the class by the addConnectivityListener method
     * @param listener the instance of a class which implements the NetworkStateMonitorListener interface.
     */
    @Override
    public void removeConnectivityListner(NetworkStateMonitor.NetworkStateMonitorListener listener) {
        mNetworkStateMonitor.removeListener(listener);
    }
    
    /**
     * Notify listening object of results of the task passed to the manager for execution in a FIFO order.
     * @param caller the AsyncTaskProvider object that executed the request to perform a method call.
     * @param result the resulting list of tasks that were completed in an order from first to last
     */
    @Override
    public void processResult(AsyncTaskProvider<LinkedList<ServiceOperationAdapter<?, ?>>> caller,
            LinkedList<ServiceOperationAdapter<?, ?>> result) {
        
        // make sure it's the right type
        if(caller instanceof ExecuteServiceOperationTask) {
            // The task's own callback was already notified in the background with inBackground
            // true. Here it is notified again with false.
            ExecuteServiceOperationTask parentTask = (ExecuteServiceOperationTask)caller;
            
            // check to see if we have a callback delegate for the parent
            ServiceOperationManagerDelegate delegate = parentTask.getCallbackDelegate();
            if (delegate != null) {
                delegate.notify(parentTask.getRequestedOperation()
                        .getExecutionResults(), false);
            }
        }
        
        // notify and update any listeners
        for (ServiceOperationAdapter<?, ?> i : result) {
            // Manifest and authentication adapters that ran along the way are reported too, each
            // under its own operation id.
            notifyDelegates(i, false);
        }

        // The next queued request starts only after the previous task has delivered its results.
        // Requests therefore run one at a time, first in, first out.
        mLock.lock();
        if (mServiceQueue.size() > 0) {
            ServiceOperationStartupInfo info = mServiceQueue.removeFirst();
            startServiceTask(info.getOperationId(), info.getParameters(), info.getCallback());
        }
        else {
            // Clearing the busy marker lets the next execute call start a task at once instead of
            // queueing.
            mExecutingTask = null;
        }
        mLock.unlock();
    }
    
    /**
     * Parallel Async task to executing a service call
     * @see GenericAsyncTask
     */
    private static class ExecuteServiceOperationTask extends
            GenericAsyncTask<ServiceOperationParameters<?>, Void, LinkedList<ServiceOperationAdapter<?, ?>>> {
 
        private ServiceOperationManagerDelegate mCallbackDelegate;
        /**
         * Allows at most one re-authentication retry per task, so an unauthorized response cannot
         * loop forever.
         */
        private boolean mPreventInfinity;
        /**
         * Adapters in the order they finished, including manifest and authentication runs. The
         * requested operation is added here when it fails early.
         */
        private LinkedList<ServiceOperationAdapter<?, ?>> mOperationsCompleted;
        private ServiceOperationAdapter<?, ?> mRequestedOperation;
        private ServiceOperationManager mManager;
        private ServiceOperationParameters<?> mServiceOpsPrms;
        
        
        public ExecuteServiceOperationTask(ServiceOperationManager manager, ServiceOperationManagerDelegate callbackDelegate ) {
            this.mCallbackDelegate = callbackDelegate;
            this.mPreventInfinity = false;
            this.mManager = manager;
            this.mOperationsCompleted = new LinkedList<ServiceOperationAdapter<?, ?>>();
        }

        public ServiceOperationManagerDelegate getCallbackDelegate() {
            return mCallbackDelegate;
        }

        public ServiceOperationAdapter<?, ?> getRequestedOperation() {
            return mRequestedOperation;
        }

        /**
         * Creates a fresh adapter each time, so a rerun after a manifest update or token refresh
         * starts from NotExecuted results instead of reusing the adapter that already ran.
         */
        private void stageRequestedOperaton() {

            // set the operation to be executed later...
            mRequestedOperation = mManager.getFactory().createAdapterById(
                    mServiceOpsPrms.getServiceOperationId());

            mRequestedOperation.setServiceOperationValues(mManager);
        }

        @Override
        protected LinkedList<ServiceOperationAdapter<?, ?>> doInBackground(
                ServiceOperationParameters<?>... prms) {

            // Only the first parameter object is used.
            mServiceOpsPrms = prms[0];

            stageRequestedOperaton();

            ServiceOperationInfoProvider infoProvider = mManager.getFactory().getInfoProvider();

            // Without network nothing is executed. The requested operation is marked Network and
            // returned as the only completed adapter.
            if (this.mManager.hasNetworkConnectivity()) {
                checkRunManifestOperation(infoProvider);
                // A manifest failure skips both authentication and the requested operation.
                if (mRequestedOperation.getExecutionResults().getFailureReason() != ServiceOperationResult.ServiceOperationFailureReason.Manifest) {
                    runAuthCheckAndRequestedOperations(infoProvider);
                }
            } else {
                mRequestedOperation.getExecutionResults().setFailureReason(
                        ServiceOperationResult.ServiceOperationFailureReason.Network);
                mOperationsCompleted.add(mRequestedOperation);
            }

            // call the delegate first
            if (mCallbackDelegate != null) {
                // The caller's callback hears the requested operation's results before any
                // registered delegate.
                mCallbackDelegate.notify(mRequestedOperation.getExecutionResults(), true);
            }
            
            // notify the manager's delegates of each completed operation
            for(ServiceOperationAdapter<?,?> adapter: mOperationsCompleted)
            {
            	mManager.notifyDelegates(adapter, true);
            }

            // return the list of adapters used...
            return mOperationsCompleted;
        }

        /**
         * Executes the manifest download if it is out of date or the version is
         * still invalid. The manifest operation is executed by itself,
         * afterwhich the requested operation is executed.
         *
         * @param infoProvider the automated provider info held by the manager
         */
        private void checkRunManifestOperation(ServiceOperationInfoProvider infoProvider) {

            // The manifest is fetched only when the provider says its info is out of date and the
            // requested operation is not itself the manifest operation.
            if (infoProvider.getIsInfoOutOfDate()
                    && (mRequestedOperation.getOperationId() != infoProvider
                            .getManifestOperationId())) {

                ServiceOperationAdapter<?, ?> adapter = mManager.getFactory().createAdapterById(
                        infoProvider.getManifestOperationId());
                adapter.setServiceOperationValues(mManager);
                // postProcessServiceRequest hands these results to the provider, and that is what
                // may clear the out-of-date flag checked next.
                executeServiceAdapter(infoProvider, new ServiceOperationParameters<Object>(infoProvider
                        .getManifestOperationId(), mManager.getContext(), infoProvider
                        .getManifestOperationParameters()), adapter);

                // still can have a bad manifest!
                if (infoProvider.getIsInfoOutOfDate()) {
                    // Falls back to the alternate manifest operation when the primary one left the
                    // info out of date.
                    adapter = mManager.getFactory().createAdapterById(
                            infoProvider.getAlternateManifestOperationId());
                    adapter.setServiceOperationValues(mManager);
                    executeServiceAdapter(infoProvider, new ServiceOperationParameters<Object>(
                            infoProvider.getAlternateManifestOperationId(), mManager
                                    .getContext(), infoProvider
                                    .getAlternateManifestOperationParameters()), adapter);

                    // if still out of date, stop all processing
                    if (infoProvider.getIsInfoOutOfDate()) {
                        mRequestedOperation.getExecutionResults().setFailureReason(
                                ServiceOperationResult.ServiceOperationFailureReason.Manifest);
                        mOperationsCompleted.add(mRequestedOperation);
                    } else {
                        // Restaged so the requested operation is rebuilt after the manifest
                        // update.
                        stageRequestedOperaton();
                    }
                } else {
                    stageRequestedOperaton();
                }
            }
        }

        /**
         * Executes the authentication operation if it is required for the
         * current service operation. If no token is available afterwards, the
         * requested operation is marked as failed for security reasons.
         *
         * @param infoProvider the automated provider info held by the manager
         */
        private void checkRunAuthenticationOperation(ServiceOperationInfoProvider infoProvider) {
            // Authentication runs only if the operation requires it, the provider reports it is
            // needed, and the operation is not itself the authentication operation.
            if (mRequestedOperation.getIsAuthenticationRequired()
                    && infoProvider.getIsAuthenticationNeeded()
                    && (mRequestedOperation.getOperationId() != infoProvider
                            .getAuthenticationOperationId())) {
                ServiceOperationAdapter<?, ?> adapter = mManager.getFactory().createAdapterById(
                        infoProvider.getAuthenticationOperationId());
                adapter.setServiceOperationValues(mManager);
                executeServiceAdapter(infoProvider, new ServiceOperationParameters<Object>(infoProvider
                        .getAuthenticationOperationId(), mManager.getContext(), infoProvider
                        .getAuthenticationOperationParameters()), adapter);

                // Success is judged by the token, not by the authentication adapter's result
                // state. A null or empty token fails the request with Security.
                if ((infoProvider.getToken() == null)
                        || (infoProvider.getToken().length() == 0)) {
                    // we have a problem - cannot be logged in!
                    mRequestedOperation.getExecutionResults().setFailureReason(
                            ServiceOperationResult.ServiceOperationFailureReason.Security);
                    if (!mOperationsCompleted.contains(mRequestedOperation)) {
                        mOperationsCompleted.add(mRequestedOperation);
                    }
                }
            }
        }

        /**
         * Does an actual authentication check on the info provider and attempts
         * to run the requested operation.
         * @param infoProvider a class that implements the ServiceOperationInfoProvider
         */
        private void runAuthCheckAndRequestedOperations(ServiceOperationInfoProvider infoProvider) {

            checkRunAuthenticationOperation(infoProvider);

            // A Security failure from the auth check means the requested operation is never
            // executed.
            if (mRequestedOperation.getExecutionResults().getFailureReason() != ServiceOperationResult.ServiceOperationFailureReason.Security) {
                executeServiceAdapter(infoProvider, mServiceOpsPrms, mRequestedOperation);
            }
        }

        /**
         * Passes in the adapter that just executed along with the manifest and
         * auth results.
         *
         * @param adapter the adapter that was just executed
         * @param infoProvider the provider that receives manifest and authentication results
         */
        private void postProcessServiceRequest(ServiceOperationAdapter<?, ?> adapter,
                ServiceOperationInfoProvider infoProvider) {
            // Manifest and alternate manifest results both go to the same provider setter.
            // Adapters with any other id leave the provider untouched.
            if (adapter.getOperationId() == infoProvider.getManifestOperationId()) {
                infoProvider.setManifestOperationResults(adapter.getExecutionResults());
            } else if (adapter.getOperationId() == infoProvider.getAlternateManifestOperationId()) {
                infoProvider.setManifestOperationResults(adapter.getExecutionResults());
            } else if (adapter.getOperationId() == infoProvider.getAuthenticationOperationId()) {
                infoProvider.setAuthenticationOperationResults(adapter.getExecutionResults());
            }
        }

        /**
         * Execute the operation but catch authentication errors.
         *
         * @param infoProvider The service operation info provider
         * @param params the method parameters for the actual operation
         * @param adapter the operation being executed
         */
        private void executeServiceAdapter(ServiceOperationInfoProvider infoProvider,
                ServiceOperationParameters<?> params, ServiceOperationAdapter<?, ?> adapter) {
            
            try {
            	
                // execute the task
                adapter.execute(params);

                // did the manager need to run manifest, auth ops?
                postProcessServiceRequest(adapter, infoProvider);
                
                // was this a failure executing the adapter?
                ServiceOperationResult<?> results = adapter.getExecutionResults();
                // Any state other than Completed, including NotExecuted, Executing or Failed, is
                // reported as an Adapter failure. The adapter is still added to the completed
                // list.
                if(results.getResultState() != ServiceOperationResult.ResultState.Completed)
                {   
                    results.setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Adapter);
                }

                // add it to the list of completed ops...
                mOperationsCompleted.add(adapter);

            } catch (UnauthorizedServiceOperationException ex) {

                // we might have expired token... try to run auth only once!!
                if (!mPreventInfinity && (adapter == mRequestedOperation)
                        && (adapter.getIsAuthenticationRequired())) {

                    // Set before retrying, so a second unauthorized response on the rerun goes to
                    // the Security branch.
                    mPreventInfinity = true;

                    // set the operation to be executed later...
                    stageRequestedOperaton();

                    // Clears the cached token before the authentication check runs again with a
                    // freshly staged request.
                    infoProvider.invalidateToken();
                    runAuthCheckAndRequestedOperations(infoProvider);
                } else {

                    // This covers a repeat failure, or an unauthorized response from a manifest or
                    // authentication adapter. The requested operation is marked Security, and the
                    // adapter that threw is not added to the list.
                    mRequestedOperation.getExecutionResults().setFailureReason(
                            ServiceOperationResult.ServiceOperationFailureReason.Security);
                    mOperationsCompleted.add(mRequestedOperation);
                }
            }
        }
    }
}
