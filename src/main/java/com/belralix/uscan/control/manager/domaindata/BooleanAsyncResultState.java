package com.belralix.uscan.control.manager.domaindata;

import com.belralix.uscan.model.AsyncResult;

/**
* An AsyncResult with Boolean for the boolean value.
* 
*
* @param <U> the type of the result data
*/
public class BooleanAsyncResultState<U> extends AsyncResult<Boolean, U> {}
