/*
 * Collects every .xml file in the app cache directory into one zip and posts it as a multipart
 * form, without authentication, to an absolute URI taken from a string resource. prepareExecute
 * builds the zip and stores it in mZipFile, which setPostingEntity later attaches, so the two must
 * run in that order. After a response reaches fillResult, zip files prefixed "upload-" and scan
 * files prefixed "scan-" are deleted from the cache directory.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import android.util.Log;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.util.DateUtils;
import com.belralix.uscan.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class UploadBlackBoxOperation extends ServiceOperationAdapterBase<Empty, Empty> {

    // Properties *****************************************************************************************************

    private static final String TAG = UploadBlackBoxOperation.class.getCanonicalName();
    /**
     * Set by prepareExecute and read by setPostingEntity; it is null when no zip could be made.
     */
    private File mZipFile;

    // Methods ********************************************************************************************************

    public static int getId() {
        return R.string.webclient_operation_key_uploadBlackBox;
    }

    @Override
    public int getOperationId() {
        return UploadBlackBoxOperation.getId();
    }

    @Override
    public ServiceOperationAdapter<Empty, Empty> create() {
        return new UploadBlackBoxOperation();
    }

    @Override
    protected ServiceOperationResult<Empty> initializeOperationResult() {
        final ServiceOperationResult<Empty> result = new ServiceOperationResult<Empty>();

        result.setData(new Empty());

        return result;
    }

    @Override
    protected void buildParameters(final ServiceOperationUriBuilder uriBuilder, final ServiceOperationParameters<Empty> params) throws ServiceOperationException {
        // This absolute address, a setting, replaces the URI for this operation.
        final String url = params.getContext().getString(R.string.webclient_blackbox_upload_uri);
        uriBuilder.setUri(url);
    }

    @Override
    protected void fillResult(final String json, final ServiceOperationResult<Empty> result, final Gson gson) throws ServiceOperationException {
        // The response body is ignored. Cleanup runs only here, so the cache files stay in place
        // until a response is handled.
        cleanAll(getManager().getContext().getCacheDir());
    }

    @Override
    public boolean getIsAuthenticationRequired() {
        return false;
    }

    @Override
    protected boolean prepareExecute() {
        // Compress scan files
        mZipFile = compressScanFiles();

        // Returns false when there were no .xml files or when zipping threw an IOException.
        return (mZipFile != null);
    }

    @Override
    protected void addPostingRequestHeaders(final HttpUriRequest httpRequest) {

    }

    @Override
    protected void setPostingEntity(final HttpPost httpCall, final ServiceOperationParameters<Empty> params) throws Exception {
        // Create multipart form
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        final ContentType zipType = ContentType.create("application/zip");
        // The form field is named "file" and the part carries the zip's own file name; mZipFile
        // must be non-null at this point.
        builder.addBinaryBody("file", mZipFile, zipType, mZipFile.getName());
        httpCall.setEntity(builder.build());
    }

    private File compressScanFiles() {
        File zipped = null;

        try {
            // An IOException is printed and turned into a null result, which prepareExecute
            // reports as false.
            zipped = doCompressScanFiles();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return zipped;
    }

    private File doCompressScanFiles() throws IOException {
        final File sourceDir = getCacheDir();
        final File[] scans = sourceDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(final File dir, final String name) {
                // Accepts every name ending in ".xml", whatever its prefix.
                return name.endsWith(".xml");
            }
        });

        File zipped = null;

        // listFiles returns null when the directory can't be listed, so both null and an empty
        // array mean there is nothing to upload, and the method returns null.
        if (scans != null && scans.length != 0) {
            // create target
            final String zipName = "upload-" + DateUtils.getNowAsString() + ".zip";
            Log.i(TAG, "Creating zip " + zipName);
            zipped = new File(sourceDir, zipName);

            // open streams
            final FileOutputStream fos = new FileOutputStream(zipped);
            final ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

            // compress
            for (final File scan : scans) {
                copyFile(scan, zos);
            }

            // close streams
            StreamUtils.closeStream(zos);
        } else {
            Log.i(TAG, "No files to upload");
        }

        return zipped;
    }

    private void copyFile(final File scan, final ZipOutputStream zos) throws IOException {
        Log.i(TAG, "Adding to zip " + scan.getName());
        // Entries use the bare file name, so the archive is flat with no directory paths.
        zos.putNextEntry(new ZipEntry(scan.getName()));
        final FileInputStream fis = new FileInputStream(scan);
        StreamUtils.copyStream(fis, zos);
        // The entry is closed before the next putNextEntry, and the input file is closed after it.
        zos.closeEntry();
        fis.close();
    }

    private void cleanZipFiles(final File cacheDir) {
        // Matches names such as "upload-x.zip": they must start with "upload-" and end with "zip".
        clean(cacheDir, getFilter("upload-", "zip"));
    }

    private void cleanScanFiles(final File cacheDir) {
        // "scan-1.xml" matches, but "other.xml" does not, even though the zip step includes it.
        clean(cacheDir, getFilter("scan-", "xml"));
    }

    private void cleanAll(final File cacheDir) {
        cleanZipFiles(cacheDir);
        cleanScanFiles(cacheDir);
    }

    private void clean(final File cacheDir, final FilenameFilter filter) {
        for (final File deletable : cacheDir.listFiles(filter)) {
            Log.i(TAG, "Deleting " + deletable.getName());
            deletable.delete();
        }
    }

    private FilenameFilter getFilter(final String startsWith, final String endsWith) {
        return new FilenameFilter() {

            @Override
            public boolean accept(final File dir, final String name) {
                // Both tests must hold. endsWith is a plain suffix check, so the ending is given
                // without a dot.
                return name.startsWith(startsWith) && name.endsWith(endsWith);
            }
        };
    }

    private File getCacheDir() {
        // This is the directory the scans are read from and that cleanAll cleans.
        return getManager().getContext().getCacheDir();
    }

}
