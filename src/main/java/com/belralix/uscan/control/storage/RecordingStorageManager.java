/*
 * Saves, lists, reads and deletes serialized sensor recordings as files in the app-private
 * recordings directory. A display name becomes a file name by dropping its periods and
 * URL-encoding it in UTF-8, and listing decodes the file names back. For that reason saveRecording
 * compares the requested name against decoded names when it picks a free numbered suffix.
 * Recordings are written and read with Java object serialization, and failures come back as false
 * or null rather than as exceptions.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.belralix.uscan.util.SensorRecording;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Handles sensor recording storage
 */
public class RecordingStorageManager {

    private static RecordingStorageManager RECORDING_STORAGE_MANAGER = null;
    private static final String RECORDING_DIR = "recordings";

    private RecordingStorageManager() {
    }

    public static RecordingStorageManager getInstance() {
        if (RECORDING_STORAGE_MANAGER == null) {

            RECORDING_STORAGE_MANAGER = new RecordingStorageManager();
        }

        return RECORDING_STORAGE_MANAGER;
    }

    /**
     * Removes every period, because the second replace catches any single ones left after the '..'
     * pass, so 'my.trip.v2' becomes 'mytripv2'. URLEncoder leaves '.' unencoded, so without this
     * step a period would reach the file name.
     */
    private static String stripPeriodsSinceTheyAreNotUTF8Encodable(String fileName) {

        if (fileName.contains("..")) {
            fileName = fileName.replace("..", "");
        }
        if (fileName.contains(".")) {
            fileName = fileName.replace(".", "");
        }

        return fileName;
    }

    public static boolean saveRecording(Context context, String fileName, SensorRecording recording) {
        fileName = stripPeriodsSinceTheyAreNotUTF8Encodable(fileName);
        boolean ok = true;

        fileName = encodeFilename(fileName);

        // append a two-digit counter when recordings with this name already exist
        ArrayList<String> savedRecordings = getSavedRecordingList(context);
        // An existing "trip" makes the new file "trip 02", or the first of "trip 03", "trip 04"
        // and so on that is not saved yet.
        int differentiator = 1;
        for (String savedRecording : savedRecordings) {
            if (decodeFilename(fileName).equals(savedRecording)) {
                differentiator++;
            }
        }
        // Counters below 10 are zero-padded, so 9 gives 'trip 09' and 10 gives 'trip 10'. The
        // suffix is appended to the already encoded base, so its space stays a literal space in
        // the file name.
        if (differentiator > 1) {
            String baseName = fileName;
            do {
                if (differentiator < 10) {
                    fileName = baseName + " 0" + differentiator;
                } else {
                    fileName = baseName + " " + differentiator;
                }
                differentiator++;
            } while (savedRecordings.contains(decodeFilename(fileName)));

        }

        // Context.getDir creates the directory when it does not exist yet, so the first save needs
        // no setup.
        File recordingsDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
        File lst = new File(recordingsDir, fileName);

        try {
            FileOutputStream fileout = new FileOutputStream(lst);
            try {
                // The object stream is closed before the file stream, and the finally block still
                // closes the file stream if writing throws.
                ObjectOutputStream objout = new ObjectOutputStream(fileout);
                objout.writeObject(recording);
                objout.flush();
                objout.close();
            } finally {
                fileout.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    /**
     * Encodes the given name the same way saving does but does not strip periods; any read or
     * deserialization failure is printed and null is returned.
     */
    public static SensorRecording readRecording(Context context, String filename) {

        filename = encodeFilename(filename);
        File recordingsDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
        File lst = new File(recordingsDir, filename);

        try {
            FileInputStream fileinput = new FileInputStream(lst);
            try {
                ObjectInputStream objin = new ObjectInputStream(fileinput);
                SensorRecording obj = (SensorRecording) objin.readObject();
                objin.close();
                if ((obj != null) && (obj instanceof SensorRecording)) {
                    return obj;
                }
            } finally {
                fileinput.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;

    }

    public static String encodeFilename(String filename) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only turns the
            // checked exception into an unchecked one.
            return URLEncoder.encode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 is an unknown encoding!?");
        }
    }

    public static String decodeFilename(String filename) {
        try {
            return URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 is an unknown encoding!?");
        }
    }

    /**
     * Walks the recordings directory, including any subdirectories, and returns each file's
     * decoded name; the names of the directories themselves are not included.
     */
    public static ArrayList<String> getSavedRecordingList(Context context) {
        File recordingsDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
        ArrayList<File> results = getListFiles(recordingsDir);
        ArrayList<String> resultStrings = new ArrayList<String>();
        for (File f : results) {
            resultStrings.add(decodeFilename(f.getName()));
        }
        return resultStrings;
    }

    private static ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> fileList = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                fileList.addAll(getListFiles(file));
            } else {
                fileList.add(file);
            }
        }
        return fileList;
    }

    public static boolean deleteRecording(Context context, String filename) {
        filename = encodeFilename(filename);
        File recordingsDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
        File lst = new File(recordingsDir, filename);
        // File.delete returns false when no such file exists or when it cannot be removed.
        return lst.delete();
    }

}
