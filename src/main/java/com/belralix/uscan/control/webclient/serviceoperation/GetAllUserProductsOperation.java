/*
 * Service operation that takes a User and returns a ProductList parsed from the JSON reply. It has
 * the same shape as the purchased-products operation and differs only in the string-resource key
 * it returns. The User parameter is not read here, and the result's seeded empty list is
 * overwritten by fillResult.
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
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.control.webclient.entity.User;

public class GetAllUserProductsOperation extends ServiceOperationAdapterBase<User, ProductList>
{
    /**
     * Returns an Android string resource id used as the operation key, and the same value comes
     * from getOperationId.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_allProductsForUser;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<User, ProductList> create()
    {
        return new GetAllUserProductsOperation();
    }

    /**
     * Seeds the result with an empty ProductList so the data is non-null before parsing.
     */
    @Override
    protected ServiceOperationResult<ProductList> initializeOperationResult()
    {
        ServiceOperationResult<ProductList> opResult = new ServiceOperationResult<ProductList>();
        opResult.setData(new ProductList());

        return opResult;
    }

    /**
     * Adds nothing to the URI builder and does not read the User parameter.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<User> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<ProductList> result, Gson gson) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check.
        ProductList productlist = gson.fromJson(jsonResponse, ProductList.class);
        // A null or empty body makes Gson return null, which then replaces the seeded empty list.
        result.setData(productlist);
    }
}
