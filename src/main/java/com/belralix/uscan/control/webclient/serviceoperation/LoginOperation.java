/*
 * Service operation that takes AuthenticationCredentials and returns an AuthenticationToken parsed
 * from the JSON reply. It is the only operation shown that overrides the retry interval and the
 * authentication flag. buildParameters adds nothing, and fillResult replaces the seeded empty
 * token with the parsed one.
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
import com.belralix.uscan.control.webclient.entity.AuthenticationCredentials;
import com.belralix.uscan.control.webclient.entity.AuthenticationToken;

public class LoginOperation extends ServiceOperationAdapterBase<AuthenticationCredentials, AuthenticationToken>
{
    /**
     * Returns an Android string resource id used as the operation key; getOperationId delegates
     * here.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_login;
    }

    /**
     * Overrides the base interval to zero seconds between retries for this operation.
     */
    @Override
    public int getRetrySleepIntervalInSeconds()
    {
        return 0;
    }

    /**
     * Returns false, so this operation is marked as runnable without authentication. Its result is
     * the AuthenticationToken type.
     */
    @Override
    public boolean getIsAuthenticationRequired()
    {
        return false;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<AuthenticationCredentials, AuthenticationToken> create()
    {
        return new LoginOperation();
    }

    /**
     * Seeds the result with a non-null, empty AuthenticationToken before parsing.
     */
    @Override
    protected ServiceOperationResult<AuthenticationToken> initializeOperationResult()
    {
        ServiceOperationResult<AuthenticationToken> opResult = new ServiceOperationResult<AuthenticationToken>();
        opResult.setData(new AuthenticationToken());

        return opResult;
    }

    /**
     * The credentials parameter is not read here, and the URI builder is left unchanged.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<AuthenticationCredentials> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<AuthenticationToken> result, Gson gson) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check.
        AuthenticationToken authenticationToken = gson.fromJson(jsonResponse, AuthenticationToken.class);
        // For a null or empty body Gson returns null, which then replaces the seeded token.
        result.setData(authenticationToken);
    }
}
