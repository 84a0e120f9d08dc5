/*
 * Service operation that takes no input (Empty) and returns a BrandList parsed from the JSON
 * reply. buildParameters contributes nothing to the request. The result starts with an empty
 * BrandList, which fillResult overwrites with whatever Gson produces from the response.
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
import com.belralix.uscan.control.webclient.entity.BrandList;
import com.belralix.uscan.control.webclient.entity.Empty;

/**
 * Get a list of brands 
 */
public class GetActiveBrandListOperation extends ServiceOperationAdapterBase<Empty, BrandList>
{
    /**
     * Returns an Android string resource id used as this operation's key; getOperationId returns
     * the same value.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_getActiveBrandList;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<Empty, BrandList> create()
    {
        return new GetActiveBrandListOperation();
    }

    /**
     * Seeds a non-null, empty BrandList as the data before parsing.
     */
    @Override
    protected ServiceOperationResult<BrandList> initializeOperationResult()
    {
        ServiceOperationResult<BrandList> opResult = new ServiceOperationResult<BrandList>();
        opResult.setData(new BrandList());

        return opResult;
    }

    /**
     * The input type is Empty, so there is nothing to add to the URI and the builder is left as it
     * is.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<Empty> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult( String jsonResponse, ServiceOperationResult<BrandList> result, Gson gson ) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check.
        BrandList productList = gson.fromJson( jsonResponse, BrandList.class );
        // For a null or empty body Gson yields null, so the stored data would be null rather than
        // the seeded empty list.
        result.setData( productList );
    }
}
