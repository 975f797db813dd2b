/*
 * Reads the user interface state of a context's configuration.
 */
package com.torvatec.wallpapers20a.utils;

import android.content.Context;
import android.content.res.Configuration;

public class UIUtils {

    public static boolean isDarkMode(Context context) {
        final int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
