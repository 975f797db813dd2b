/*
 * Appends text lines to, reads lines from and deletes CSV files in the device's public Downloads
 * directory. Every public method resolves its file through getFileName, which adds a .csv suffix,
 * so callers pass a bare name. The save methods end every entry with a newline, and retrieveData
 * splits on that same newline, so entries written one way are read back one by one. After each
 * write or delete, a media scanner broadcast is sent for the file. Failures never reach the caller
 * as exceptions; they are logged and returned as false.
 */
package com.torvatec.wallpapers20a.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.torvatec.wallpapers20a.utils.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

public class StorageUtils {

    private static final String TAG = "StorageUtils";

    /**
     * Method that saves a list of new data
     *
     * @param context  where we are working
     * @param filename of the file where we want to save our data
     * @param data     list of data that will be appended to our file/storage
     * @return true or false telling if the data was stored successfully
     */
    public static boolean saveBundleData(Context context, String filename, List<String> data) {
        try {
            // The same name always resolves to the same Downloads file, so repeated calls keep
            // adding to one file.
            File sensorsFile = getFileName(context, filename);
            FileWriter s;
            // An existing regular file is opened in append mode so earlier lines are kept;
            // otherwise a new file is created. If the path is a directory, the FileWriter
            // constructor throws and the method returns false.
            if (sensorsFile.exists() && !sensorsFile.isDirectory()) {
                Console.log(TAG, "File Exists");
                s = new FileWriter(sensorsFile, true);
            } else {
                Console.log(TAG, "File doesn't exist; Creating a new one");
                s = new FileWriter(sensorsFile);
            }
            // Each entry becomes its own line, so entries a and b add the lines a and b. An empty
            // list still creates or opens the file and returns true.
            for (String m : data) {
                String msg = m + "\n";
                Console.log(TAG, "Saving data values into  " + sensorsFile + ": " + msg);
                s.write(msg);
            }
            s.close();
            // The scan request is sent only after close, once all lines have been flushed to the
            // file.
            callFilesBroadcast(context, sensorsFile);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Data haven't been saved. " + e);
            return false;
        }
    }

    /**
     * Method that saves a new piece of data
     *
     * @param context  where we are working
     * @param filename of the file where we want to save our data
     * @param data     new piece of data that will be appended to our file/storage
     * @return true or false telling if the data was stored successfully
     */
    public static boolean saveData(Context context, String filename, String data) {
        try {
            File sensorsFile = getFileName(context, filename);
            FileWriter s;
            if (sensorsFile.exists() && !sensorsFile.isDirectory()) {
                Console.log(TAG, "File Exists");
                s = new FileWriter(sensorsFile, true);
            } else {
                Console.log(TAG, "File doesn't exist; Creating a new one");
                s = new FileWriter(sensorsFile);
            }
            // The trailing newline keeps each call's value on its own line, which matches the
            // split in retrieveData.
            data += "\n";
            Console.log(TAG, "Saving data values into " + sensorsFile + ": " + data);
            s.write(data);
            s.close();
            callFilesBroadcast(context, sensorsFile);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Data haven't been saved. " + e);
            return false;
        }
    }

    /**
     * Method that retrieves data given an specific file
     *
     * @param context  where we are working
     * @param filename of the file where we want to retrieve our data
     * @param data     empty list that will be filled with the data of the given file
     * @return true or false telling if the data was retrieved successfully
     */
    public static boolean retrieveData(Context context, String filename, List<String> data) {
        try {
            File sensorsFile = getFileName(context, filename);
            // A missing file or a directory returns false and leaves the caller's list untouched.
            if (!sensorsFile.exists() || sensorsFile.isDirectory()) {
                Console.log(TAG, "File doesn't exist; Creating a new one");
                return false;
            } else {
                Console.log(TAG, "File Exists");
                FileInputStream f = new FileInputStream(sensorsFile);
                int n;
                ByteArrayOutputStream readStr = new ByteArrayOutputStream();
                // Reads 1024 bytes at a time and joins the chunks, then decodes the whole with the
                // platform default charset, so a character split between chunks stays whole.
                final byte[] buffer = new byte[1024];
                while ((n = f.read(buffer)) != -1) {
                    readStr.write(buffer, 0, n);
                }
                f.close();
                // split drops trailing empty strings, so the text a, newline, b, newline gives two
                // entries a and b with no empty last one. An empty file still gives one empty
                // string.
                String[] tmpData = readStr.toString().split("\n");
                // Entries are added after whatever the list already holds; the list is not cleared
                // first.
                Collections.addAll(data, tmpData);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Sensors data haven't been saved. " + e);
        }
        return false;
    }

    /**
     * Method that deletes a file given a specific path
     *
     * @param context  where we are working
     * @param filename of the file that will be deleted
     * @return true if the operation finished without errors, false otherwise
     */
    public static boolean deleteFiles(Context context, String filename) {
        try {
            File sensorsFile = getFileName(context, filename);
            // The result of delete is only logged, so a file that did not exist still returns
            // true. False means an exception was thrown.
            boolean deleted = sensorsFile.delete();
            Log.e(TAG, "File " + sensorsFile + " deleted? " + deleted);
            callFilesBroadcast(context, sensorsFile);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Sensors data haven't been deleted properly. " + e);
        }
        return false;
    }

    /**
     * Method that asks the media scanner to scan the given file
     *
     * @param context    where we are working
     * @param sensorFile file that will be inspected
     */
    private static void callFilesBroadcast(Context context, File sensorFile) {
        // Asks the media scanner to re-examine this path so the system media index reflects the
        // write or delete.
        final Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(sensorFile));
        context.sendBroadcast(i);
    }

    /**
     * Method that gives us a proper path in order to store files
     *
     * @param context  where we are working
     * @param filename of the file that will be used to save data
     */
    private static File getFileName(Context context, String filename) {
        ContextWrapper cw = new ContextWrapper(context);
        // The private "rotation" directory is only logged; files go to the public Downloads folder
        File dir = cw.getDir("rotation", Context.MODE_PRIVATE);
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        // The suffix is always added, so a caller passing log gets Downloads/log.csv.
        String fileName = filename + ".csv";
        Console.log(TAG, "File Path: " + path);
        Console.log(TAG, "File Path: " + dir);
        Console.log(TAG, "File Name: " + fileName);
        return new File(path, fileName);
    }
}
