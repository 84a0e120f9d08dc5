/*
 * Fetches the service manifest by HTTP GET without authentication, sending the brand and version
 * from the ServiceManifest parameters as URI parameters. The parsed manifest keeps the raw JSON
 * and a refresh time computed from its TTL in days, and then becomes the result data. The timeout
 * comes from an integer resource rather than a fixed value.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.ServiceManifest;
import com.belralix.uscan.util.UScanConvert;

public class ManifestOperation extends ServiceOperationAdapterBase<ServiceManifest, ServiceManifest> {

    // Properties *****************************************************************************************************

    private static long MILLISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24; //86400000l
    
    @Override
    public int getOperationTimeoutInSeconds() {

        // Reads the resource through the manager's context on each call, so the manager must
        // already be set.
        return getManager().getContext().getResources().getInteger(R.integer.webclient_manifest_operation_timeout_seconds);
    }

    // Methods ********************************************************************************************************

    public static int getId() {
        return R.string.webclient_operation_key_manifest;
    }

    @Override
    public int getOperationId() {
        return ManifestOperation.getId();
    }

    @Override
    public ServiceOperationAdapter<ServiceManifest, ServiceManifest> create() {
        return new ManifestOperation();
    }

    @Override
    public boolean getIsAuthenticationRequired() {
        return false;
    }

    @Override
    public OperationType getOperationType() {
        return OperationType.HTTP_GET;
    }

    @Override
    protected ServiceOperationResult<ServiceManifest> initializeOperationResult() {
        final ServiceOperationResult<ServiceManifest> result = new ServiceOperationResult<ServiceManifest>();

        result.setData(new ServiceManifest());

        return result;
    }

    @Override
    protected void buildParameters(final ServiceOperationUriBuilder uriBuilder, final ServiceOperationParameters<ServiceManifest> params) throws ServiceOperationException {
        final Resources resources = params.getContext().getResources();
        final ServiceManifest parameters = params.getParameters();

        // The parameter names come from string resources, and the values come from the manifest
        // passed in as parameters.
        uriBuilder.addUriParameter(resources.getString(R.string.webclient_parameter_manifest_brand), parameters.getBrand());
        uriBuilder.addUriParameter(resources.getString(R.string.webclient_parameter_manifest_version), parameters.getVersion());
    }

    @Override
    protected void fillResult(final String json, final ServiceOperationResult<ServiceManifest> result, final Gson gson) throws ServiceOperationException {
        final ServiceManifest data = gson.fromJson(json, ServiceManifest.class);

        // TTL is read as a number of days. For example, a TTL of 7 gives 7 × 86,400,000 =
        // 604,800,000 ms added to the current GMT time, so the refresh moment falls seven days
        // later.
        final long postLookupInDays= data.getTTL();
        final long currentDateSinceEpoch = UScanConvert.currentDateInGMT().getTime();
        final long timeToAddInMs = MILLISECONDS_IN_A_DAY * postLookupInDays;
        final long whenToReloadCableLookups =  currentDateSinceEpoch + timeToAddInMs;

        final String manifestAsJson = json;

        // The raw response text is kept on the object alongside the parsed fields.
        data.setJSON(manifestAsJson);
        data.setManifestRefreshInGMT(whenToReloadCableLookups);

        result.setData(data);
    }

}
