/*
 * The libGDX side of a live wallpaper. create runs initialize, which watches the screen, lock,
 * battery saver and night mode on the Android context and reports them through userPresenceChange,
 * powerSaveChange and UIModeListener. render times each frame, calls updateWallpaper and
 * renderWallpaper, and then sleeps out the rest of the frame at the rate that renderWallpaper
 * returned. Launcher offsets feed the page swipe controller, which updateWallpaper advances.
 */
package com.torvatec.wallpapers20a.view;

import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Display;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaper;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.torvatec.wallpapers20a.interfaces.WallpaperColorProcessor;
import com.torvatec.wallpapers20a.utils.Size;
import com.torvatec.wallpapers20a.utils.UIUtils;
import com.torvatec.wallpapers20a.view.controller.PageSwipeController;
import com.torvatec.wallpapers20a.view.interfaces.UIModeListener;

public abstract class BaseWallpaperEngine implements ApplicationListener, AndroidWallpaperListener {

    private static final int DEFAULT_FPS = 60;

    /**
     * The longest time step, in seconds, that one frame may advance the wallpaper.
     */
    protected float maxDelta = 1f / DEFAULT_FPS;
    protected final Size screenSize = new Size(0f, 0f);
    protected final PageSwipeController pageSwipeController = new PageSwipeController();
    /**
     * Set true only by the first previewStateChange(true) of the engine's life, and cleared by the
     * next preview state change.
     */
    protected boolean isPreviewFirst;
    /**
     * Toggled by pause and resume; the receiver passes !isPaused as the animated flag of a
     * presence change.
     */
    protected boolean isPaused;

    private Context mContext;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * One of "off", "aod", "locked" and "unlocked". It is seeded in initialize so that the first
     * broadcast is compared against the real state.
     */
    private String mUserPresence;
    private boolean mPowerSave;
    private boolean mDarkMode;
    /**
     * Never cleared, so once any preview has been shown, later previews are not first.
     */
    private boolean mPreviewShown;
    private boolean mLoaded;
    private long mLastFrameTime;
    /**
     * initialize reports these colours, so a subclass sets them before create runs.
     */
    private WallpaperColors mWallpaperColors;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A power-save change returns early, so it never starts a presence check.
            if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                powerSaveChange(mPowerManager.isPowerSaveMode());
                return;
            }

            // USER_PRESENT means unlocked outright; SCREEN_ON checks the keyguard, and any other
            // action reads the display's doze state.
            final String userPresence = Intent.ACTION_USER_PRESENT.equals(action)
                    ? "unlocked" : readUserPresence(Intent.ACTION_SCREEN_ON.equals(action));
            // Repeated broadcasts with the same presence are dropped. The old value is passed
            // before an override's call to super overwrites it.
            if (!userPresence.equals(mUserPresence)) {
                userPresenceChange(userPresence, mUserPresence, !isPaused);
            }
        }
    };

    private final ComponentCallbacks mConfigurationCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // The context's resources already hold the new configuration when the callbacks run.
            final boolean isDark = isDarkMode();
            // mDarkMode is updated only for engines that are UIModeListeners; for any other engine
            // it keeps the value read in initialize.
            if (isDark != mDarkMode && BaseWallpaperEngine.this instanceof UIModeListener) {
                mDarkMode = isDark;
                ((UIModeListener) BaseWallpaperEngine.this).onUIModeChanged(isDark);
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    @Override
    public void create() {
        initialize();
    }

    public void initialize() {
        // Only works under the libGDX live wallpaper backend; any other Gdx.app fails this cast.
        mContext = ((AndroidLiveWallpaper) Gdx.app).getContext();
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. holdWakelockAOD is
        // its only user.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wallpapers20a:aod");
        screenSize.set(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());

        mUserPresence = readUserPresence(mPowerManager.isInteractive());
        mPowerSave = mPowerManager.isPowerSaveMode();
        mDarkMode = isDarkMode();

        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // Registered on mContext, and dispose unregisters it from the same context.
        mContext.registerReceiver(mReceiver, filter);
        // Registered on the application context, which is where dispose unregisters it.
        mContext.getApplicationContext().registerComponentCallbacks(mConfigurationCallbacks);

        // Colours kept before the context was known are reported now.
        notifyWallpaperColorsChanged();
    }

    @Override
    public void resize(int width, int height) {
        screenSize.set(width, height);
    }

    @Override
    public void render() {
        final long frameStart = SystemClock.elapsedRealtime();
        // A 50 ms gap gives 0.05 s, which the default cap cuts to about 0.0167 s.
        final float delta = Math.min((frameStart - mLastFrameTime) / 1000f, maxDelta);
        mLastFrameTime = frameStart;

        updateWallpaper(delta);
        // The rate applies to this frame's sleep. At 15 fps the budget is 1000 / 15 = 66 ms, so a
        // frame that took 10 ms sleeps 56 ms.
        final int fps = renderWallpaper();

        // The elapsed time includes both update and render, so a frame slower than its budget gets
        // no sleep.
        final long sleep = 1000L / fps - (SystemClock.elapsedRealtime() - frameStart);
        if (sleep > 0) {
            SystemClock.sleep(sleep);
        }
    }

    protected void updateWallpaper(float delta) {
        // An override that skips this call leaves the page offset frozen.
        pageSwipeController.update(delta);
    }

    /**
     * @return the frame rate that the next frame should run at
     */
    protected int renderWallpaper() {
        return DEFAULT_FPS;
    }

    @Override
    public void pause() {
        isPaused = true;
    }

    @Override
    public void resume() {
        isPaused = false;
    }

    @Override
    public void dispose() {
        // With no context, initialize never ran, so nothing was registered. Otherwise the wake
        // lock is released here as well, so it cannot outlive the engine.
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext.getApplicationContext().unregisterComponentCallbacks(mConfigurationCallbacks);
            holdWakelockAOD(false);
        }
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                             int xPixelOffset, int yPixelOffset) {
        // Only the horizontal offset and its step matter to page swipes.
        pageSwipeController.offsetChange(xOffset, xOffsetStep);
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        // Three calls, true, false, true, set isPreviewFirst to true, false, false.
        isPreviewFirst = isPreview && !mPreviewShown;
        mPreviewShown |= isPreview;
    }

    @Override
    public void iconDropped(int x, int y) {
    }

    /**
     * isPowerSave and getUserPresence read what these hooks store, so an override that skips super
     * leaves them stale.
     */
    public void powerSaveChange(boolean isPowerSave) {
        mPowerSave = isPowerSave;
    }

    /**
     * @param userPresence one of "off", "aod", "locked" and "unlocked"
     */
    public void userPresenceChange(String userPresence, String prevUserPresence, boolean animated) {
        mUserPresence = userPresence;
    }

    public String getUserPresence() {
        return mUserPresence;
    }

    public boolean isPowerSave() {
        return mPowerSave;
    }

    public boolean isDarkMode() {
        return UIUtils.isDarkMode(mContext);
    }

    protected void holdWakelockAOD(boolean hold) {
        // Checking isHeld first keeps repeated calls from stacking acquires on the
        // reference-counted lock, and a release without a hold is skipped.
        if (hold && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        } else if (!hold && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * isLoaded is the only reader of this flag.
     */
    protected void setWallpaperReady() {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    protected void setInputProcessor(InputProcessor inputProcessor) {
        Gdx.input.setInputProcessor(inputProcessor);
    }

    protected void setWallpaperColors(WallpaperColors wallpaperColors) {
        mWallpaperColors = wallpaperColors;
    }

    /**
     * Reports the kept wallpaper colours to the system. Before initialize there is no wallpaper
     * to report them to, so they are only kept.
     */
    protected void notifyWallpaperColorsChanged() {
        // Before initialize there is no context, and no backend wallpaper to report to.
        if (mContext == null) {
            return;
        }

        // The primary colour is reported as is. Only missing secondary or tertiary colours are
        // taken from a WallpaperColorProcessor; its main colour is not used here.
        android.graphics.Color secondary = mWallpaperColors.getSecondaryColor();
        android.graphics.Color tertiary = mWallpaperColors.getTertiaryColor();
        if (this instanceof WallpaperColorProcessor) {
            final WallpaperColorProcessor processor = (WallpaperColorProcessor) this;
            secondary = secondary != null ? secondary : processor.secondaryWallpaperColor();
            tertiary = tertiary != null ? tertiary : processor.tertiaryWallpaperColor();
        }
        ((AndroidLiveWallpaper) Gdx.app).notifyColorsChanged(toGdxColor(mWallpaperColors.getPrimaryColor()),
                toGdxColor(secondary), toGdxColor(tertiary));
    }

    private String readUserPresence(boolean screenOn) {
        if (!screenOn) {
            // With the screen off, DOZE and DOZE_SUSPEND both count as the always-on display, and
            // every other display state counts as off.
            final Display display = ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE))
                    .getDisplay(Display.DEFAULT_DISPLAY);
            final int state = display.getState();
            return state == Display.STATE_DOZE || state == Display.STATE_DOZE_SUSPEND ? "aod" : "off";
        }
        final KeyguardManager keyguard = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.isKeyguardLocked() ? "locked" : "unlocked";
    }

    private static com.badlogic.gdx.graphics.Color toGdxColor(android.graphics.Color color) {
        // The float channels are copied unchanged into a libGDX Color.
        return new com.badlogic.gdx.graphics.Color(color.red(), color.green(), color.blue(), color.alpha());
    }
}
