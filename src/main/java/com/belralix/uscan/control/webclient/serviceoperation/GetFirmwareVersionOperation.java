/*
 * Service operation that takes a FirmwareVersion and returns a FirmwareVersionUpdate, so its
 * parameter and result types differ. No URI parts are added from the parameter. The result is
 * seeded with an empty FirmwareVersionUpdate, and fillResult replaces it with the object parsed
 * from the JSON reply.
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
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;

public class GetFirmwareVersionOperation extends ServiceOperationAdapterBase<FirmwareVersion, FirmwareVersionUpdate>
{
    /**
     * Returns an Android string resource id used as the operation key; getOperationId returns the
     * same id.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_downloadFirmware;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<FirmwareVersion, FirmwareVersionUpdate> create()
    {
        return new GetFirmwareVersionOperation();
    }

    /**
     * The seed is a FirmwareVersionUpdate, matching the result type rather than the
     * FirmwareVersion parameter type.
     */
    @Override
    protected ServiceOperationResult<FirmwareVersionUpdate> initializeOperationResult()
    {
        ServiceOperationResult<FirmwareVersionUpdate> opResult = new ServiceOperationResult<FirmwareVersionUpdate>();
        opResult.setData(new FirmwareVersionUpdate());

        return opResult;
    }

    /**
     * The FirmwareVersion parameter is not read, and the URI builder is left unchanged.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<FirmwareVersion> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<FirmwareVersionUpdate> result, Gson gson) throws ServiceOperationException
    {
        // The reply is parsed as a FirmwareVersionUpdate. Gson yields null for a null or empty
        // body, and setData below receives that value unchecked.
        FirmwareVersionUpdate firmwareVersion = gson.fromJson(jsonResponse, FirmwareVersionUpdate.class);
        result.setData(firmwareVersion);
    }
}
