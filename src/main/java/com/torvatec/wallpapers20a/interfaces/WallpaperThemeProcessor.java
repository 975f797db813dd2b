/*
 * Tells whether a wallpaper wants dark text and a dark theme over it.
 */
package com.torvatec.wallpapers20a.interfaces;

public interface WallpaperThemeProcessor {

    boolean darkText();

    boolean darkTheme();
}
