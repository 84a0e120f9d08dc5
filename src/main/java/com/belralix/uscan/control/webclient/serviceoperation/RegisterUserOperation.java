/*
 * Sends a registration built from RegisteredUser parameters and ignores the response. No URI
 * parameters are added and fillResult reads nothing, so the result's data stays the Empty object
 * set at initialization.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;

public class RegisterUserOperation extends ServiceOperationAdapterBase<RegisteredUser, Empty> {

    // Methods ********************************************************************************************************

    public static int getId() {
        // This string resource id is the key that getOperationId also returns.
        return R.string.webclient_operation_key_registerUser;
    }

    @Override
    public int getOperationId() {
        return RegisterUserOperation.getId();
    }

    @Override
    public ServiceOperationAdapter<RegisteredUser, Empty> create() {
        return new RegisterUserOperation();
    }

    @Override
    protected ServiceOperationResult<Empty> initializeOperationResult() {
        final ServiceOperationResult<Empty> result = new ServiceOperationResult<Empty>();

        // This Empty placeholder is the final data, since fillResult never replaces it.
        result.setData(new Empty());

        return result;
    }

    /**
     * Left empty because the RegisteredUser parameters contribute nothing to the URI.
     */
    @Override
    protected void buildParameters(final ServiceOperationUriBuilder uriBuilder, final ServiceOperationParameters<RegisteredUser> params) throws ServiceOperationException {

    }

    /**
     * Left empty: the response JSON is neither parsed nor checked, so the result carries no server
     * data.
     */
    @Override
    protected void fillResult(final String json, final ServiceOperationResult<Empty> result, final Gson gson) throws ServiceOperationException {

    }

}
