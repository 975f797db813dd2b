/*
 * The gradient wallpaper of this device: its scheme, main colour and gradients come from
 * GradientConfigSelector.
 */
package com.torvatec.wallpapers20a.gradient;

import android.content.Context;

import com.torvatec.wallpapers20a.gradient.config.GradientConfigSelector;
import com.torvatec.wallpapers20a.gradient.config.GradientEngineConfig;

public class GradientWallpaper extends GradientEngine {

    public GradientWallpaper(Context context) {
        super(context, GradientConfigSelector.getWallpaperColors(context), GradientConfigSelector.getWallpaperMainColor());
    }

    /**
     * Runs inside GradientEngine's constructor, before this class's fields are set, so it reads
     * none of them.
     */
    @Override
    public GradientEngineConfig getConfig() {
        return new GradientEngineConfig(GradientConfigSelector.getLightGradient(), GradientConfigSelector.getDarkGradient());
    }
}
