/*
 * Service operation that takes a PEDLogEntry and returns nothing meaningful: its result type is
 * Empty and the reply body is ignored. buildParameters adds nothing, so the request carries
 * whatever the base class derives from the operation id and parameters.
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
import com.belralix.uscan.control.webclient.entity.PEDLogEntry;

public class LogPEDOperation extends ServiceOperationAdapterBase<PEDLogEntry, Empty>
{
    /**
     * Returns an Android string resource id used as the operation key; getOperationId delegates
     * here.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_logPED;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<PEDLogEntry, Empty> create()
    {
        return new LogPEDOperation();
    }

    /**
     * Seeds the result with an Empty object. Since fillResult never replaces it, this is the data
     * any caller receives.
     */
    @Override
    protected ServiceOperationResult<Empty> initializeOperationResult()
    {
        ServiceOperationResult<Empty> opResult = new ServiceOperationResult<Empty>();
        opResult.setData(new Empty());

        return opResult;
    }

    /**
     * The PEDLogEntry parameter is not read in this method, and the URI builder is left unchanged.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<PEDLogEntry> parameters) throws ServiceOperationException
    {
    }

    /**
     * The response text and gson are both ignored, so the result keeps whatever data it already
     * holds.
     */
    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<Empty> result, Gson gson) throws ServiceOperationException
    {
        // No return value
    }
}
