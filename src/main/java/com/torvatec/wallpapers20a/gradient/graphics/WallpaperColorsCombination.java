/*
 * Computes the wallpaper colours reported to the system from one of two drawables: the scheme's
 * own in light mode, the dark one in dark mode.
 */
package com.torvatec.wallpapers20a.gradient.graphics;

import android.app.WallpaperColors;
import android.content.Context;

public class WallpaperColorsCombination {

    private final Context mContext;
    private final int mSchemeDrawableId;
    private final int mDarkDrawableId;

    public WallpaperColorsCombination(Context context, int schemeDrawableId, int darkDrawableId) {
        mContext = context;
        mSchemeDrawableId = schemeDrawableId;
        mDarkDrawableId = darkDrawableId;
    }

    public WallpaperColors getWallpaperColors(boolean isDark) {
        return WallpaperColors.fromDrawable(mContext.getDrawable(isDark ? mDarkDrawableId : mSchemeDrawableId));
    }
}
