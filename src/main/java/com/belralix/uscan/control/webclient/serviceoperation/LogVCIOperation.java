/*
 * Service operation that takes a VCILogEntry and returns an Empty result, ignoring any reply body.
 * It mirrors LogPEDOperation and differs only in its entry type and string-resource key.
 * buildParameters adds nothing to the URI.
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
import com.belralix.uscan.control.webclient.entity.VCILogEntry;

public class LogVCIOperation extends ServiceOperationAdapterBase<VCILogEntry, Empty>
{
    /**
     * Returns an Android string resource id used as the operation key; getOperationId returns the
     * same value.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_logVCI;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<VCILogEntry, Empty> create()
    {
        return new LogVCIOperation();
    }

    /**
     * Seeds the result with an Empty object, and because fillResult leaves it in place, that is
     * the data the caller receives.
     */
    @Override
    protected ServiceOperationResult<Empty> initializeOperationResult()
    {
        ServiceOperationResult<Empty> opResult = new ServiceOperationResult<Empty>();
        opResult.setData(new Empty());

        return opResult;
    }

    /**
     * The VCILogEntry parameter is not read here, and the URI builder is not modified.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<VCILogEntry> parameters) throws ServiceOperationException
    {
    }

    /**
     * Neither jsonResponse nor gson is used, so the result keeps the data it already holds.
     */
    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<Empty> result, Gson gson) throws ServiceOperationException
    {
        // No return value
    }
}
