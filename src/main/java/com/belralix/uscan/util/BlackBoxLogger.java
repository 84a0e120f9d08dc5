/*
 * Writes one scan session as an indented UTF-8 XML document to a new file in the app cache
 * directory. log opens the file and asks ConnectionManager for the active scan tool. It then emits
 * the udc root with metadata, header and session sections in that order, each built by its own
 * private writer on the shared XmlSerializer. Fields with no data source are filled with the NA
 * placeholder, and trouble codes come from the children of the entry's DiagnosticsItem. Write
 * failures are logged, and the stream is closed in every case.
 */
package com.belralix.uscan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.vcicomm.entities.UScanDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class BlackBoxLogger {

    private static final String TAG = BlackBoxLogger.class.getCanonicalName();

    /**
     * Feature URI from the XmlPull API that turns on line breaks and indentation in the
     * serializer's output.
     */
    private static final String FEATURE_INDENTATION = "http://xmlpull.org/v1/doc/features.html#indent-output";
    /**
     * Placeholder written for fields with no source data; findAttributeValue and substring also
     * return it to signal that no value was found.
     */
    private static final String NOT_AVAILABLE = "NA";

    public static final String SCAN_FILE_PREFIX = "scan-";
    public static final String ZIP_FILE_PREFIX = "upload-";

    private Context context;

    /**
     * The context supplies the cache directory, package info, string resources and the
     * ConnectionManager lookup.
     */
    public BlackBoxLogger(Context context) {
        this.context = context;
    }

    public void log(ActivityLogEntry log) {
        Log.i(TAG, "Logging scan");
        String encoding = "UTF-8";
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setFeature(FEATURE_INDENTATION, true);

        // A null stream means the file could not be created, so nothing is written.
        OutputStream out = getXmlFileOuputStream();
        if (out == null) {
            Log.e(TAG, "Failed to open black box log file");
            return;
        }
        UScanDevice device = ConnectionManager.getManager(context).getActiveDevice();
        try {
            // Every startTag here and in the private writers is closed by a matching endTag in
            // reverse order before endDocument, so new elements must keep that nesting.
            serializer.setOutput(out, encoding);
            serializer.startDocument(encoding, false);
            serializer.startTag("", "udc");
            writeMetadata(serializer, device, log);
            writeHeader(serializer, log);
            writeSession(serializer, log);
            serializer.endTag("", "udc");
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(TAG, "Failed to write black box log");
            e.printStackTrace();
        } finally {
            // Runs even after an IOException, so a partly written file can remain in the cache
            // directory.
            StreamUtils.closeStream(out);
        }
    }

    private void writeMetadata(XmlSerializer serializer, UScanDevice device, ActivityLogEntry log) throws IOException {
        serializer.startTag("", "metadata");

        // brand is resolved through the brand_array resource, and timeStamp is the current UTC
        // time as yyyy-MM-dd'T'HH:mm:ss with no zone suffix.
        writeValue(serializer, "udcId", device.serialNum);
        writeValue(serializer, "schemaVersion", "1.0");
        writeValue(serializer, "product", "UScan");
        writeValue(serializer, "brand", getBrandName(device));
        writeValue(serializer, "timeStamp", DateUtils.getNowAsXsdDateTime());

        serializer.endTag("", "metadata");
    }

    private void writeHeader(XmlSerializer serializer, ActivityLogEntry log) throws IOException {
        serializer.startTag("", "header");
        serializer.startTag("", "versionInfo");

        writeValue(serializer, "release", getAppVersionString());
        writeValue(serializer, "build", "Android");
        writeValue(serializer, "database", "NA");

        serializer.endTag("", "versionInfo");
        serializer.endTag("", "header");
    }

    private void writeSession(XmlSerializer serializer, ActivityLogEntry log) throws IOException {
        serializer.startTag("", "session");

        // Most session fields are fixed placeholders; only identification and the dtc list carry
        // data from the entry.
        writeValue(serializer, "isDemoData", "false");
        serializer.startTag("", "identification");

        writeValue(serializer, "make", log.getVehicle().getMake());
        writeValue(serializer, "model", log.getVehicle().getModel());
        // Only the first 11 characters of the VIN are written, or NA when it is null or empty.
        writeValue(serializer, "vin", substring(log.getVehicle().getDataBlock().getVIN(), 11));
        writeValue(serializer, "yearOfManufacture", log.getVehicle().getYear());
        writeValue(serializer, "engineCode", log.getVehicle().getEngine());
        writeValue(serializer, "vehicleId", log.getVehicle().getDataBlock().getPermanentVehicleID());

        serializer.endTag("", "identification");
        serializer.startTag("", "diagnosis");

        writeLocalizedValue(serializer, "systemGroup", NOT_AVAILABLE);
        serializer.startTag("", "system");

        writeValue(serializer, "key", NOT_AVAILABLE);
        writeLocalizedValue(serializer, "name", NOT_AVAILABLE);
        writeValue(serializer, "timeStamp", DateUtils.getNowAsXsdDateTime());

        serializer.endTag("", "system");
        writeValue(serializer, "testPath", NOT_AVAILABLE);
        serializer.startTag("", "dtcs");

        // Each child becomes one dtc element unless it lacks a CD_CODETYPEDISPLAY attribute, in
        // which case writeDtc emits nothing for it; with no children the dtcs element is empty.
        for (DiagnosticsItem child : log.getDiagnosticsItem().getChildren()) {
            writeDtc(serializer, child);
        }

        serializer.endTag("", "dtcs");
        serializer.endTag("", "diagnosis");
        serializer.startTag("", "featuresUsed");
        serializer.startTag("", "feature");

        writeValue(serializer, "name", NOT_AVAILABLE);
        writeValue(serializer, "usageCount", "1");

        serializer.endTag("", "feature");
        serializer.endTag("", "featuresUsed");
        serializer.endTag("", "session");
    }

    private void writeDtc(XmlSerializer serializer, DiagnosticsItem dtcItem) throws IOException {
        // NA here means no attribute with that category id was found, so the item is skipped.
        String dtcCode = findAttributeValue(dtcItem, "CD_CODETYPEDISPLAY");
        if (NOT_AVAILABLE.equals(dtcCode))
            return;

        serializer.startTag("", "dtc");

        // The display code goes into event and the item name into code; path, type and state are
        // written as empty localized values.
        writeValue(serializer, "event", dtcCode);
        writeValue(serializer, "code", dtcItem.getName());
        writeValue(serializer, "group", dtcItem.getLicenseCategory());
        writeValue(serializer, "id", NOT_AVAILABLE);
        writeLocalizedValue(serializer, "path", "");
        writeLocalizedValue(serializer, "type", "");
        writeLocalizedValue(serializer, "state", "");

        serializer.endTag("", "dtc");
    }

    /**
     * The int and long overloads turn the number into text with String.valueOf and delegate to the
     * String version.
     */
    private void writeValue(XmlSerializer serializer, String tagName, int value) throws IOException {
        writeValue(serializer, tagName, String.valueOf(value));
    }

    private void writeValue(XmlSerializer serializer, String tagName, long value) throws IOException {
        writeValue(serializer, tagName, String.valueOf(value));
    }

    private void writeValue(XmlSerializer serializer, String tagName, String value) throws IOException {
        serializer.startTag("", tagName);
        // A null value becomes empty text, giving an empty element instead of passing null to the
        // serializer.
        serializer.text(value != null ? value : "");
        serializer.endTag("", tagName);
    }

    /**
     * Writes tagName with two children, textNo and text, both holding the same value; an empty
     * value gives two empty elements.
     */
    private void writeLocalizedValue(XmlSerializer serializer, String tagName, String value) throws IOException {
        serializer.startTag("", tagName);
        writeValue(serializer, "textNo", value);
        writeValue(serializer, "text", value);
        serializer.endTag("", tagName);
    }

    private OutputStream getXmlFileOuputStream() {
        // The name is scan- plus the UTC time to the second as yyyyMMddHHmmss, so two scans within
        // the same second reuse one name and FileOutputStream truncates the earlier file.
        String fileName = SCAN_FILE_PREFIX + DateUtils.getNowAsString() + ".xml";

        File newfile = new File(context.getCacheDir(), fileName);
        FileOutputStream out;
        try {
            out = new FileOutputStream(newfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    /**
     * Returns the versionName from the package manager, or an empty string if the app's own
     * package is not found.
     */
    private String getAppVersionString() {
        PackageInfo pInfo;
        String version;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }

        return version;
    }

    /**
     * Returns the value of the first attribute whose category id equals id, or NA when none
     * matches.
     */
    private String findAttributeValue(DiagnosticsItem log, String id) {
        for (DiagnosticsItemAttribute attr : log.getAttributes()) {
            if (attr.getDiagnosticsItemCategory().getId().equals(id))
                return attr.getValue();
        }

        return NOT_AVAILABLE;
    }

    private String getBrandName(UScanDevice device) {
        String[] brandArray = context.getResources().getStringArray(R.array.brand_array);
        // brand is treated as 1-based: brand 1 selects index 0 and brand 2 index 1, while brand 0
        // or any negative value is clamped to index 0.
        return brandArray[Math.max(0, device.brand - 1)];
    }

    /**
     * Null or empty text gives NA. Otherwise text is cut to maxChars: with maxChars 11, the
     * 17-character ABCDEFGHJKLMNPRST becomes ABCDEFGHJKL, and shorter text is returned unchanged.
     */
    private String substring(String text, int maxChars) {
        if (text != null && text.length() != 0) {
            if (text.length() > maxChars)
                return text.substring(0, maxChars);
            else
                return text;
        } else {
            return NOT_AVAILABLE;
        }
    }

}
