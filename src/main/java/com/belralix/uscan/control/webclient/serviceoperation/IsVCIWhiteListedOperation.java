/*
 * Service operation that takes a VCIIdentity and returns a WhiteListResponse parsed from the JSON
 * reply. Its result type is the same as GetWhiteListedVcisOperation, but it takes an identity as
 * input. The identity is not read by buildParameters, and the seeded empty response is replaced in
 * fillResult.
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
import com.belralix.uscan.control.webclient.entity.VCIIdentity;
import com.belralix.uscan.control.webclient.entity.WhiteListResponse;

public class IsVCIWhiteListedOperation extends ServiceOperationAdapterBase<VCIIdentity, WhiteListResponse>
{
    /**
     * Returns an Android string resource id used as the operation key; getOperationId returns the
     * same id.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_isVciWhiteListed;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<VCIIdentity, WhiteListResponse> create()
    {
        return new IsVCIWhiteListedOperation();
    }

    /**
     * Starts the result with a non-null, empty WhiteListResponse.
     */
    @Override
    protected ServiceOperationResult<WhiteListResponse> initializeOperationResult()
    {
        ServiceOperationResult<WhiteListResponse> opResult = new ServiceOperationResult<WhiteListResponse>();
        opResult.setData(new WhiteListResponse());

        return opResult;
    }

    /**
     * The VCIIdentity parameter is not read here, and no URI parts are added.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<VCIIdentity> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<WhiteListResponse> result, Gson gson) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check.
        WhiteListResponse whiteListResponse = gson.fromJson(jsonResponse, WhiteListResponse.class);
        // Gson gives null for a null or empty body, so in that case the stored data becomes null
        // instead of the seeded object.
        result.setData(whiteListResponse);
    }
}
