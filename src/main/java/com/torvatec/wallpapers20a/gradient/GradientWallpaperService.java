/*
 * The live wallpaper service that Android binds. It starts libGDX with the gradient wallpaper, on
 * OpenGL ES 3.0 for the half-float framebuffer, and with touch events for the touch interaction.
 */
package com.torvatec.wallpapers20a.gradient;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class GradientWallpaperService extends AndroidLiveWallpaperService {

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGL30 = true;
        config.getTouchEventsForLiveWallpaper = true;
        initialize(new GradientWallpaper(this), config);
    }
}
