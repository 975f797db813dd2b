/*
 * Writes debug messages to the Android log under a caller-given tag.
 */
package com.torvatec.wallpapers20a.utils;

import android.util.Log;

public class Console {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
