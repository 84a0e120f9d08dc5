/*
 * Service operation whose parameter and result are both a FirmwareVersion. It adds nothing to the
 * request URI and does not read its parameters. initializeOperationResult seeds the result with an
 * empty FirmwareVersion, and fillResult replaces that with the object Gson parses from the JSON
 * reply.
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
import com.belralix.uscan.control.webclient.entity.FirmwareVersion;

public class FirmwareUpdateNeededOperation extends ServiceOperationAdapterBase<FirmwareVersion, FirmwareVersion>
{
    /**
     * Returns an Android string resource id that serves as this operation's key. getOperationId
     * delegates here, so the static and instance forms always return the same value.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_updateFirmware;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<FirmwareVersion, FirmwareVersion> create()
    {
        return new FirmwareUpdateNeededOperation();
    }

    /**
     * Gives the result a non-null FirmwareVersion before any reply is parsed.
     */
    @Override
    protected ServiceOperationResult<FirmwareVersion> initializeOperationResult()
    {
        ServiceOperationResult<FirmwareVersion> opResult = new ServiceOperationResult<FirmwareVersion>();
        opResult.setData(new FirmwareVersion());

        return opResult;
    }

    /**
     * Leaves the URI builder unchanged and ignores the parameters.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<FirmwareVersion> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<FirmwareVersion> result, Gson gson) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check.
        FirmwareVersion firmwareVersion = gson.fromJson(jsonResponse, FirmwareVersion.class);
        // Gson returns null for a null or empty body, and in that case the seeded empty object is
        // replaced by null.
        result.setData(firmwareVersion);
    }
}
