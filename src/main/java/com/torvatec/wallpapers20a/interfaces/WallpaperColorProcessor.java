/*
 * Supplies the colours a wallpaper reports when its own wallpaper colours lack them.
 */
package com.torvatec.wallpapers20a.interfaces;

import android.graphics.Color;

public interface WallpaperColorProcessor {

    Color mainWallpaperColor();

    Color secondaryWallpaperColor();

    Color tertiaryWallpaperColor();
}
