/*
 * Records a store purchase: the AppStorePurchase parameters add nothing to the URI, and the reply
 * is parsed with Gson into a User that becomes the result data. That parsed User replaces the
 * empty User placed in the result at initialization.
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
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.User;

public class PurchaseProductOperation extends ServiceOperationAdapterBase<AppStorePurchase, User> {

    // Methods ********************************************************************************************************

    public static int getId() {
        // The operation key is a string resource id, and getOperationId returns the same int.
        return R.string.webclient_operation_key_purchaseProduct;
    }

    @Override
    public int getOperationId() {
        return PurchaseProductOperation.getId();
    }

    @Override
    public ServiceOperationAdapter<AppStorePurchase, User> create() {
        // Builds a new instance on every call.
        return new PurchaseProductOperation();
    }

    @Override
    protected ServiceOperationResult<User> initializeOperationResult() {
        final ServiceOperationResult<User> result = new ServiceOperationResult<User>();

        // Placeholder User, which is replaced once fillResult parses the reply.
        result.setData(new User());

        return result;
    }

    @Override
    protected void buildParameters(final ServiceOperationUriBuilder uriBuilder, final ServiceOperationParameters<AppStorePurchase> params) throws ServiceOperationException {
        // Nothing to do
    }

    @Override
    protected void fillResult(final String json, final ServiceOperationResult<User> result, final Gson gson) throws ServiceOperationException {
        // The reply describes a User, not a purchase, so the result type differs from the
        // parameter type. Malformed JSON raises Gson's unchecked exception.
        final User user = gson.fromJson(json, User.class);

        result.setData(user);
    }

}
