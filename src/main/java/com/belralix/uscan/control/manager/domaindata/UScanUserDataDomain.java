/*
 * Loads the stored user and its registration JSON into Data once, and runs a single registration
 * web call when asked. registerUser sets flags under a lock and requests a refresh. The next
 * background pass saves the registration JSON to the store and starts the call, with this object
 * as the delegate. When the call finishes, notify records the result, marks the user registered if
 * it completed, and resets the flags, so the following pass reloads Data from the store.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.storage.UScanUserStore;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;
import com.belralix.uscan.model.UScanUser;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The class is its own web-call delegate, so the registration call's outcome arrives in the notify
 * methods below.
 */
public class UScanUserDataDomain extends KeyedDataDomain<UScanUserDataDomain.Data>
        implements ServiceOperationManager.ServiceOperationManagerDelegate {

	public static final String KEY = "UScanUserDataDomain";
	
	public static class Data {
	    /**
	     * Null until a finished registration call's result is copied in when Data is rebuilt.
	     */
	    private ServiceOperationResult<?> mRegisterUserOpResult;
		private UScanUser mUser;
		private RegisteredUser mRegisteredUser;
		
		public void setRegisterUserOpResult(ServiceOperationResult<?> result) {
		    mRegisterUserOpResult = result;
		}
		
		public ServiceOperationResult<?> getRegisterUserOpResult() {
		    return mRegisterUserOpResult;
		}
		
		public UScanUser getUser() {
			return mUser;
		}
		
		public void setUser(UScanUser user) {
		    mUser = user;
		}
		
		public RegisteredUser getRegisteredUser() {
		    return mRegisteredUser;
		}
		
		public void setRegisteredUser(RegisteredUser registeredUser) {
		    mRegisteredUser = registeredUser;
		}
	}
	
	/**
	 * Outcome of the last finished registration call; it is copied into Data on the next reload
	 * and cleared by clearLastServicesOpsResult.
	 */
	private ServiceOperationResult<?> mLastServiceOpsResult = null;
	/**
	 * Captured on each background pass; notify relies on it, so a pass must have run before a call
	 * can finish.
	 */
	private Context mContextToUse = null;
	/**
	 * While false, a pass that is not registering rebuilds Data from the store. It is set true
	 * after a successful load and reset after each finished call.
	 */
	private boolean mIsInitialized = false;
	private boolean mTryingToRegister = false;
	/**
	 * Stops later passes from starting a second call while the first is still pending;
	 * registerUser clears it so a fresh call can be made.
	 */
	private boolean mRegisterCallStarted = false;
	/**
	 * Guards the registration flags shared by the caller, the background pass and the callback.
	 */
	private ReentrantLock mLock = new ReentrantLock();
	
	/**
	 * Both flags change together under the lock, so a pass never sees a half-updated pair before
	 * the refresh request goes out.
	 */
	public void registerUser() {
	    mLock.lock();
	    mTryingToRegister = true;
	    mRegisterCallStarted = false;
	    mLock.unlock();
	    DomainDataManager.initiateSafeRefresh(getKey());
	}

	/**
	 * Read without the lock, so the value may already be stale when the caller uses it.
	 */
	public boolean getIsTryingToRegister() {
	    return mTryingToRegister;
	}
	
	public void clearLastServicesOpsResult() {
	    mLock.lock();
	    mLastServiceOpsResult = null;
	    // mData is null until the first load, so only the field is cleared then.
	    if(mData != null) {
	        mData.setRegisterUserOpResult(mLastServiceOpsResult);
	    }
	    mLock.unlock();
	}
	
	/**
	 * Writes the registered user as JSON onto the stored user; without data or a registered user
	 * it does nothing.
	 */
	public void saveDomainDataSynchronously(Context context) {
		Data data = getData();
		if(data != null) {
			RegisteredUser registeredUser = data.getRegisteredUser();
			if(registeredUser != null) {
				WebClientManager wcMgr = WebClientManager.getManager(context);
				UScanUserStore uuStore = UScanUserStore.getUserStore(context);
				UScanUser uUser = data.getUser();
				Gson gson = wcMgr.getEntityBootstrapper().getGson();
				String str = gson.toJson(registeredUser, RegisteredUser.class);
				uUser.setRegistrationJSON(str);
				uuStore.updateUser(uUser);
			}
		}
	}
	
	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public void doInBackground(Context context) {
		mContextToUse = context;
		
		UScanUserStore uuStore = UScanUserStore.getUserStore(mContextToUse);
		WebClientManager wcMgr = WebClientManager.getManager(mContextToUse);
		
		mLock.lock();
		// The test and the set happen under one lock, so each registerUser leads to at most one
		// started call.
		boolean needToRegisterUser = mTryingToRegister && !mRegisterCallStarted;
		if (needToRegisterUser) {
		    mRegisterCallStarted = true;
		}
		mLock.unlock();

		if (needToRegisterUser) {
		    // Need to register user, read the registered user object from store
		    RegisteredUser registeredUser = mData.getRegisteredUser();
		    if(registeredUser != null) {
		        // Update store
		        UScanUser uUser = mData.getUser();
	            Gson gson = wcMgr.getEntityBootstrapper().getGson();
	            String str = gson.toJson(registeredUser, RegisteredUser.class);
	            uUser.setRegistrationJSON(str);
	            // The JSON is stored before the call, so the details are kept even if the call
	            // fails.
	            uuStore.updateUser(uUser);
		        
		        // User wants to register, call the web service
		        wcMgr.execute(getServiceOperationId(), registeredUser, this);
		    }
		}
		else {
		    // Does nothing once Data has been loaded successfully.
		    checkReadUserInfoFromStore(uuStore, wcMgr);
		}

	}

    private void checkReadUserInfoFromStore(UScanUserStore uuStore,
            WebClientManager wcMgr) {
        if(!mIsInitialized) {
		    Data data = new Data();
		    data.setUser(uuStore.getUser());
		    try {
		        // A missing user or bad JSON throws here and takes the catch path below.
		        String json = data.getUser().getRegistrationJSON();
		        if(json != null) {
		            Gson gson = wcMgr.getEntityBootstrapper().getGson();
		            RegisteredUser ru = gson.fromJson(json, RegisteredUser.class);
		            data.setRegisteredUser(ru);
		        }
		        // Carries the last call's outcome into the fresh Data so readers can see it.
		        data.setRegisterUserOpResult(mLastServiceOpsResult);
		        
		        mIsInitialized = true;
		        mData = data;
		        setResultState(true);
		    }
		    catch(Exception e) {
		        // Something went wrong, try again
		        data.setRegisteredUser(new RegisteredUser());
		        // Leaving this false makes the next pass retry the load; meanwhile Data holds an
		        // empty registered user.
		        mIsInitialized = false;
		        setResultState(false);
		        mData = data;
		    }
		}
    }

	@Override
	public int getServiceOperationId() {
		return R.string.webclient_operation_key_registerUser;
	}

	@Override
	public void notify(ServiceOperationAdapter<?, ?> sender, boolean isDone) {
	}
	
	@Override
	public void notify(ServiceOperationResult<?> result, boolean isDone) {
		if(isDone) {
			// We'll notify the user, by setting the result object
		    UScanUserStore uuStore = UScanUserStore.getUserStore(mContextToUse);
			WebClientManager wcMgr = WebClientManager.getManager(mContextToUse);
		    // Only a completed call marks the user registered; any other state keeps the stored
		    // registration JSON for a later try.
		    if(result.getResultState() == ServiceOperationResult.ResultState.Completed) {
		        // Set the data as registered
		        UScanUser uUser = mData.getUser();
		        uUser.setIsRegistered(true);
		        uuStore.updateUser(uUser);
			}
		    // If the result is not completed, we keep the same registrationObject
		    mLastServiceOpsResult = result;
		    mLock.lock();
		    // Resetting this forces the next pass to reload the user, including its registered
		    // flag and the call result.
		    mIsInitialized = false;
		    mTryingToRegister = false;
			mLock.unlock();
		}
		else {
			// When the call is not finished, another refresh of this domain is requested.
			DomainDataManager.initiateSafeRefresh(getKey());
		}
	}
}
