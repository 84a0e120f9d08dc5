/*
 * Performs an HTTP GET on a URI taken from the request parameters and returns the response body as
 * bytes inside a DownloadableFile. buildParameters stores that URI in mUri and hands it to the URI
 * builder. fillResult later reads mUri, so it must run after buildParameters on the same instance.
 * A null or zero-length body becomes a ServiceOperationException that names the URI, so no empty
 * file is ever produced.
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
import com.belralix.uscan.control.webclient.entity.DownloadableFile;

import java.io.UnsupportedEncodingException;

public class DownloadFileOperation extends ServiceOperationAdapterBase<DownloadableFile, DownloadableFile>
{
    /**
     * Written by buildParameters and read by fillResult, both for the request path and for the
     * error messages. create returns a new instance, so each instance keeps its own URI.
     */
    private String mUri;

    public static int getId()
    {
        return R.string.webclient_operation_key_downloadFile;
    }

    @Override
    public int getOperationId()
    {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<DownloadableFile, DownloadableFile> create()
    {
        return new DownloadFileOperation();
    }

    @Override
    public ServiceOperationAdapter.OperationType getOperationType()
    {
        // This is the only operation shown here that sets its HTTP method explicitly; the others
        // leave getOperationType to the base class.
        return ServiceOperationAdapter.OperationType.HTTP_GET;
    }

    @Override
    protected ServiceOperationResult<DownloadableFile> initializeOperationResult()
    {
        ServiceOperationResult<DownloadableFile> opResult = new ServiceOperationResult<DownloadableFile>();
        opResult.setData(new DownloadableFile());

        return opResult;
    }

    @Override
    protected void buildParameters(ServiceOperationUriBuilder serviceOperationUriBuilder, ServiceOperationParameters<DownloadableFile> parameters) throws ServiceOperationException
    {
        parameters.getContext().getResources();

        // Whatever the caller put in the DownloadableFile parameter's URI is used unchanged as the
        // full request URI.
        mUri = parameters.getParameters().getUri();
        serviceOperationUriBuilder.setUri(mUri);
    }

    @Override
    protected void fillResult(String jsonResponse, ServiceOperationResult<DownloadableFile> result, Gson gson) throws ServiceOperationException
    {
        DownloadableFile downloadableFile = new DownloadableFile();
        downloadableFile.setUri(mUri);

        if(jsonResponse == null)
        {
            final String message = "Could not download file: " + mUri;
            throw new ServiceOperationException(message);
        }
        // Null and empty are checked separately so the two failures produce different messages; an
        // empty body never reaches the byte conversion.
        if(jsonResponse.length() == 0)
        {
            final String message = "Could not download file, length = 0: " + mUri;
            throw new ServiceOperationException(message);
        }

        try
        {
            // The body arrives as a String and is re-encoded as UTF-8. For example, "abc" gives 3
            // bytes, while a single "é" gives 2.
            downloadableFile.setFileBytes(jsonResponse.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            String message = "Error converting file bytes: " + mUri + "\n\n";
            throw new ServiceOperationException(message, e);
        }

        // This point is reached only when every check above passes, so on any exception the result
        // is not modified by this method.
        result.setData(downloadableFile);
    }
}
