/*
 * Service operation that takes a VCIBrandSelection and returns a VCISerialNumber parsed from the
 * JSON reply. The brand selection is not read by buildParameters, so nothing from it is added to
 * the URI here. The result is seeded with an empty VCISerialNumber, which fillResult replaces with
 * the parsed object.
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
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.entity.VCISerialNumber;

public class GetNewSerialNumberOperation extends ServiceOperationAdapterBase<VCIBrandSelection, VCISerialNumber>
{
    /**
     * Returns an Android string resource id used as the operation key; getOperationId delegates
     * here.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_getNewSerialNumber;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<VCIBrandSelection, VCISerialNumber> create()
    {
        return new GetNewSerialNumberOperation();
    }

    /**
     * Starts the result with a non-null, empty VCISerialNumber before the reply is parsed.
     */
    @Override
    protected ServiceOperationResult<VCISerialNumber> initializeOperationResult()
    {
        ServiceOperationResult<VCISerialNumber> opResult = new ServiceOperationResult<VCISerialNumber>();
        opResult.setData(new VCISerialNumber());

        return opResult;
    }

    /**
     * Neither the VCIBrandSelection parameter nor the URI builder is touched.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<VCIBrandSelection> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<VCISerialNumber> result, Gson gson) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check, even though the variable is
        // named productlist.
        VCISerialNumber productlist = gson.fromJson(jsonResponse, VCISerialNumber.class);
        // For a null or empty body Gson returns null, so the seeded serial-number object would be
        // replaced by null.
        result.setData(productlist);
    }
}
