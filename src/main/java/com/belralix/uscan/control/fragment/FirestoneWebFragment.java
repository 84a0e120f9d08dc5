/*
 * Supplies the web view with the offers address held in the shared service-operation cache.
 */
package com.belralix.uscan.control.fragment;

import com.belralix.uscan.control.storage.ServiceOperationInfoCache;

public class FirestoneWebFragment extends WebFragment {

    @Override
    protected String getWebViewUrl() {
        return ServiceOperationInfoCache.getCache().getCarIntellOffersUri();
    }
}
