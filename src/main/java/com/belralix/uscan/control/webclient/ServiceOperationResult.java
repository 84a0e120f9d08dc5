package com.belralix.uscan.control.webclient;

import com.belralix.uscan.model.AsyncResult;

/**
 * The class was created as a generic class in that it can be also used for
 * nearly all results data as long as they are the same format as ResultState.
 * It takes the state of the executed service operation, as well as a list of
 * returned results. The string of results can be JSON, CSV, or any string
 * format from any server operation. The Result object holds entity definitions
 * in place of serialized string values.
 *
 * @param <U> the type of the returned items or objects, i.e. String, double,
 * float, complex object, etc.
 *
 */
public class ServiceOperationResult<U> extends AsyncResult<ServiceOperationResult.ResultState, U> {
	
    /** @see ServiceOperationFailureReason */
    private ServiceOperationFailureReason mFailureReason;
    
    public void setFailureReason(ServiceOperationFailureReason failureReason){
        mFailureReason = failureReason;
    }

    public ServiceOperationFailureReason getFailureReason(){
        return mFailureReason;
    }
    
    /**
     * Constructor
     */
    public ServiceOperationResult(){
    	// A new result reads as NotExecuted with reason Unknown. The reason stays Unknown on
    	// success, because the manager sets it only on failure paths.
    	mFailureReason = ServiceOperationFailureReason.Unknown;
        setResultState(ResultState.NotExecuted);
    }

    /**
     * The failure reason is kept apart from ResultState. Callers should check the reason as well,
     * since Adapter is set only when the state is not Completed.
     */
    public enum ServiceOperationFailureReason {
        Unknown,
        Manifest,
        Network,
        Security,
        Adapter
    }

    public enum ResultState {
        NotExecuted,
        Executing,
        Completed,
        Failed
    }
}
