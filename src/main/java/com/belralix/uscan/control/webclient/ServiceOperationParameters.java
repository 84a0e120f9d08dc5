package com.belralix.uscan.control.webclient;

import android.content.Context;

/**
 * Creates a class to hold the operation parameters and service operation easily.
 * It is a class used to pass to internal class methods. The type of the
 * parameters can be specified for internal strong typing of the parameters field.
 * 
 * @param <T> the generic type of the parameter i.e. String, float, double, Object, etc.
 */
public class ServiceOperationParameters<T> {
    
    /**
     * The fields are mutable through setters. The same instance is handed to adapter.execute, so
     * changes made there are visible to whoever still holds it.
     */
    protected int mServiceOperationId;
    protected T mParameters;
    protected Context mContext;

    /**
     * The manager always passes the shared factory's context here. The parameters may be null, for
     * example when execute is called without any.
     */
    public ServiceOperationParameters(int serviceOperationId, Context context, T parameters){
        mServiceOperationId = serviceOperationId;
        mParameters = parameters;        
        mContext = context;        
    }

    /**
     * Get the parameters for the service adapter
     * @return the parameters structure for the adapter
     */
    public T getParameters() {
        return mParameters;
    }

    /**
     * Pass in the parameters for the service adapter
     * @param mParameters the parameters for the service adapter
     */
    public void setParameters(T mParameters) {
        // The generic type is not checked at runtime, and the manager builds these with Object.
        this.mParameters = mParameters;
    }

    /**
     * Get the Context for this instance of the adapter.
     * @return the Context for this instance of the adapter
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set the Context for this instance of the service adapter
     * @param mContext the Context that is used with this instance of the adapter
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Get the service operation Id when creating the parameters
     * @return the serviceOperationId stored in the class
     */
    public int getServiceOperationId() {
        return mServiceOperationId;
    }

    /**
     * Set the service operation Id in the class.
     * @param mServiceOperationId the operation Id used by the service adapter
     */
    public void setServiceOperationId(int mServiceOperationId) {
        // Changing the id after staging does not change which adapter the task already created.
        this.mServiceOperationId = mServiceOperationId;
    }
}
