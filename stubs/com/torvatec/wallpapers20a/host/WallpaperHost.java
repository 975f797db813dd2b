/*
 * Stand-in for libGDX's Android backend around the wallpaper, minus GL, with Robolectric as the
 * Android host. It does what the backend does on a phone: starts the real wallpaper service, loads
 * the libGDX natives, sets up Gdx.app, files and input, creates the wallpaper as the service does,
 * and renders frames, each after processing the queued input. GLStandIn stands in for the GPU.
 * Tests drive the wallpaper through it; run alone (mvn -B test -Dtest=WallpaperHost) it starts the
 * wallpaper and prints what each frame sent to the gradient shader.
 */
package com.torvatec.wallpapers20a.host;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaper;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.torvatec.wallpapers20a.gradient.GradientWallpaper;
import com.torvatec.wallpapers20a.gradient.GradientWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

    public static final int WIDTH = 1080;
    public static final int HEIGHT = 2340;

    public GradientWallpaperService service;
    public GradientWallpaper wallpaper;
    public GLStandIn gl;
    public DefaultAndroidInput input;

    /**
     * Starts the wallpaper with the battery at the given level, out of 100.
     */
    public WallpaperHost start(int batteryLevel, boolean charging) {
        GdxNativesLoader.load();
        service = Robolectric.setupService(GradientWallpaperService.class);
        gl = GLStandIn.install(WIDTH, HEIGHT);
        final AndroidLiveWallpaper app = new AndroidLiveWallpaper(service) {
            @Override
            public Graphics getGraphics() {
                return Gdx.graphics;
            }
        };
        Gdx.app = app;
        Gdx.files = new DefaultAndroidFiles(service.getAssets(), service, true);
        input = new DefaultAndroidInput(app, service, null, new AndroidApplicationConfiguration());
        Gdx.input = input;
        sendBattery(batteryLevel, charging);

        wallpaper = new GradientWallpaper(service);
        wallpaper.create();
        wallpaper.resize(WIDTH, HEIGHT);
        return this;
    }

    public void sendBattery(int level, boolean charging) {
        service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
    }

    public void broadcast(String action) {
        service.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Queues a touch event as the wallpaper engine's onTouchEvent does.
     */
    public void touch(int action, float x, float y) {
        input.onTouch(null, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Renders one frame and returns how long it took, in milliseconds.
     */
    public long frame() {
        final long start = SystemClock.elapsedRealtime();
        input.processEvents();
        wallpaper.render();
        return SystemClock.elapsedRealtime() - start;
    }

    /**
     * The last value of a uniform of the program drawn last offscreen (GradientController's) or
     * to the screen (GradientEngine's).
     */
    public float[] uniform(String uniform, boolean offscreen) {
        for (int i = gl.draws.size() - 1; i >= 0; i--) {
            if ((gl.draws.get(i)[1] != 0) == offscreen) {
                return gl.uniforms.get(gl.draws.get(i)[0]).get(uniform);
            }
        }
        return null;
    }

    /**
     * Renders frames for at least the given time, in seconds, and returns the last frame's time.
     */
    public long frames(float seconds) {
        final long end = SystemClock.elapsedRealtime() + (long) (seconds * 1000);
        long time = 0;
        while (SystemClock.elapsedRealtime() < end) {
            time = frame();
        }
        return time;
    }

    @Test
    public void run() {
        start(60, false);
        for (int i = 0; i < 20; i++) {
            final long time = frame();
            final StringBuilder line = new StringBuilder("frame " + i + " (" + time + " ms):");
            for (String uniform : new String[]{"u_color1", "u_color2", "u_color3", "u_stop1", "u_stop2", "u_stop3", "u_aod"}) {
                line.append(' ').append(uniform).append('=').append(Arrays.toString(uniform(uniform, true)));
            }
            System.out.println(line);
        }
    }
}
