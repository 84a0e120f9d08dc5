/*
 * Makes the same manifest request as ManifestOperation, with the same parsing and refresh
 * calculation inherited unchanged. Only the operation key differs, and create returns this
 * subclass so new instances keep that key.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.entity.ServiceManifest;

public class ManifestAlternateOperation extends ManifestOperation {

    // Methods ********************************************************************************************************

    public static int getId() {
        return R.string.webclient_operation_key_manifestalternate;
    }

    @Override
    public int getOperationId() {
        return ManifestAlternateOperation.getId();
    }

    @Override
    public ServiceOperationAdapter<ServiceManifest, ServiceManifest> create() {
        return new ManifestAlternateOperation();
    }

}
