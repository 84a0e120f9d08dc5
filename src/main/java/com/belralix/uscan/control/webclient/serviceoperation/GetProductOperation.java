/*
 * Service operation that takes a UserProduct and returns a Product parsed from the JSON reply. The
 * UserProduct parameter is not read in buildParameters, and no URI parts are added. The result
 * begins with an empty Product, which fillResult overwrites with the parsed one.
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
import com.belralix.uscan.control.webclient.entity.Product;
import com.belralix.uscan.control.webclient.entity.UserProduct;

public class GetProductOperation extends ServiceOperationAdapterBase<UserProduct, Product>
{
    /**
     * Returns an Android string resource id used as the operation key, and getOperationId gives
     * back the same value.
     */
    public static int getId()
    {
        return R.string.webclient_operation_key_getProduct;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<UserProduct, Product> create()
    {
        return new GetProductOperation();
    }

    /**
     * Gives the result a non-null, empty Product ahead of parsing.
     */
    @Override
    protected ServiceOperationResult<Product> initializeOperationResult()
    {
        ServiceOperationResult<Product> opResult = new ServiceOperationResult<Product>();
        opResult.setData(new Product());

        return opResult;
    }

    /**
     * The UserProduct parameter is ignored and the URI builder is left as it is.
     */
    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<UserProduct> parameters) throws ServiceOperationException
    {
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<Product> result, Gson gson) throws ServiceOperationException
    {
        // The value from gson.fromJson goes to setData with no null check.
        Product product = gson.fromJson(jsonResponse, Product.class);
        // Gson returns null for a null or empty body, and that null then replaces the seeded
        // Product.
        result.setData(product);
    }
}
