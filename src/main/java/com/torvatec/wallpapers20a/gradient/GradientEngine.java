/*
 * Drives a gradient live wallpaper frame by frame. Lock-state changes, preview entry, page swipes
 * and touch become tweened values that are fed into a GradientController on each update. The
 * controller's offscreen texture is then drawn to the screen with a full-screen triangle.
 * initialize must run before updateWallpaper, renderWallpaper, resize or dispose, because it
 * creates the controller, shader, mesh and touch adapter those methods use. The inner
 * TouchInteraction records raw touch state on input events, and updateWallpaper reads that state
 * and eases it into a touch strength. renderWallpaper returns a frame rate of 60, 30 or 15
 * depending on what is still animating.
 */
package com.torvatec.wallpapers20a.gradient;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.torvatec.wallpapers20a.animations.TweenController;
import com.torvatec.wallpapers20a.gradient.config.GradientEngineConfig;
import com.torvatec.wallpapers20a.gradient.controllers.BatteryController;
import com.torvatec.wallpapers20a.gradient.graphics.FullScreenTriangle;
import com.torvatec.wallpapers20a.gradient.graphics.WallpaperColorsCombination;
import com.torvatec.wallpapers20a.input.InputAdapter;
import com.torvatec.wallpapers20a.interfaces.WallpaperColorProcessor;
import com.torvatec.wallpapers20a.interfaces.WallpaperThemeProcessor;
import com.torvatec.wallpapers20a.utils.BaseMathUtils;
import com.torvatec.wallpapers20a.utils.ShaderUtils;
import com.torvatec.wallpapers20a.utils.UIUtils;
import com.torvatec.wallpapers20a.view.BaseWallpaperEngine;
import com.torvatec.wallpapers20a.view.interfaces.UIModeListener;

public abstract class GradientEngine extends BaseWallpaperEngine implements WallpaperThemeProcessor,
        UIModeListener, WallpaperColorProcessor{

    /**
     * 14400 seconds; resume wraps mTime back to zero once it reaches this, so the u_time uniform
     * stays bounded.
     */
    private static final float FOUR_HOURS_IN_SECONDS = 60*60*4;

    private ShaderProgram mShader;
    private GradientController mController;
    private BatteryController mBatteryController;
    private Mesh mPlane;
    private Color mClearColor;

    /**
     * Target strength picked each frame, 0 or 1 before the preview mix; mDeltaStrengthEased trails
     * it and is the value passed to the controller.
     */
    private float mDeltaStrength;
    private float mDeltaStrengthEased;
    private float mTime;
    private float mDensity;

    private TouchInteraction mTouchAdapter;

    private final TweenController mTweenAod = new TweenController();
    private final TweenController mTweenUnlocked = new TweenController();
    private final TweenController mTweenPreview = new TweenController();
    private final TweenController mTweenDarkValue = new TweenController();

    /**
     * Records, at the moment a touch begins, whether a page scroll was already animating; this
     * decides how the slow ease below is applied.
     */
    private boolean mWasScrollAnimatingDuringTouch = false;
    /**
     * Set by previewStateChange and consumed on the next update, so the controller preview trigger
     * and the tween resume happen in the update path.
     */
    private boolean mTriggerPreview = false;

    private final GradientEngineConfig mConfig;
    private final Context mContext;
    private final Color mMainColor;
    private final WallpaperColorsCombination mWallpaperColors;

    protected GradientEngine(Context context, WallpaperColorsCombination colors, Color mainColor){
        // getConfig is abstract and called from this constructor, so a subclass implementation
        // runs before the subclass's own fields are initialised.
        mConfig = getConfig();
        mMainColor = mainColor;
        mContext = context;
        mWallpaperColors = colors;

        // Starts out of AOD and unlocked until initialize applies the real presence.
        mTweenAod.set(0f);
        mTweenUnlocked.set(1f);

        pageSwipeController.setMinPagesToSwipe(3);
        pageSwipeController.setPageSwipeDamping(3f);

        mClearColor = mConfig.clearColor;

        updateWallpaperColors();
    }

    @Override
    public void initialize() {
        super.initialize();
        // One fifteenth of a second, which matches the lowest frame rate renderWallpaper returns.
        maxDelta = 1 / 15f;

        // Scales the drag distance that cancels a touch in TouchInteraction.
        mDensity = mContext.getResources().getDisplayMetrics().density;

        mController = new GradientController(mConfig, screenSize);
        // Gives the controller the current theme before the first frame; later changes arrive
        // through onUIModeChanged.
        mController.onDarkThemeChanged(isDarkMode());

        mBatteryController = new BatteryController();
        mBatteryController.setBatteryListener(mController);
        mBatteryController.start(mContext, true);

        mShader = ShaderUtils.load(ShaderUtils.loadGLSLCode("composed_vert"), ShaderUtils.loadGLSLCode("composed_frag"));

        mPlane = FullScreenTriangle.generateTriangle();

        // Initialize
        updatePresenceController(getUserPresence(), false);

        mTouchAdapter = new TouchInteraction();
        setInputProcessor(mTouchAdapter);

        setWallpaperReady();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        mController.resize(width, height);
    }

    @Override
    protected void updateWallpaper(float delta) {
        super.updateWallpaper(delta);

        mTime += delta;


        if (mTriggerPreview){
            mTriggerPreview = false;
            mController.triggerPreview();
            mTweenPreview.resume();
        }

        mTweenAod.update(delta);
        mTweenUnlocked.update(delta);
        mTweenPreview.update(delta);
        mTweenDarkValue.update(delta);

        // Rising edge of a touch: the flag from the previous frame was false and it is now true.
        if (mTouchAdapter.mCurrentTouchDown != mTouchAdapter.mTouchDown &&
                mTouchAdapter.mTouchDown){
            mWasScrollAnimatingDuringTouch = pageSwipeController.isScrollAnimating();
        }

        mTouchAdapter.mCurrentTouchDown = mTouchAdapter.mTouchDown;

        float touchEase;
        if (mTouchAdapter.mTouchDown){
            if (isPowerSave()) {
                mDeltaStrength = 0f;
            } else {
                // A touch counts as an interaction only once it has been held for more than 70 ms;
                // a tap lifted after 50 ms never raises the strength.
                if (SystemClock.elapsedRealtime() - mTouchAdapter.mInitTimeTouch > 70){
                    mDeltaStrength = 1f;
                    mTouchAdapter.mTouchInteracting = true;
                } else {
                    mDeltaStrength = 0f;
                    mTouchAdapter.mTouchInteracting = false;
                }
            }

            touchEase = 2f;
        } else {
            // Stronger effect during scroll animations - easing is automatically 1f until scroll animation happens
            if (pageSwipeController.isScrollAnimating(0.1f) && !isPowerSave()){
                mDeltaStrength = 1f;
                touchEase = 2f;
            } else {
                mDeltaStrength = 0f;
                touchEase = 1f;
            }
        }

        // During selection, ease should be slow only if the scroll was already happening before selection
        // But when releasing finger, should behave as other scroll animations
        if (mTouchAdapter.mTouchDown && !mWasScrollAnimatingDuringTouch &&
                pageSwipeController.isScrollAnimating()){
            mDeltaStrength = 0f;
            touchEase = 10f;
        }

        // The preview tween pulls strength toward 1 and ease toward 2. At a preview value of 1
        // touch is ignored; at 0.5 a target of 0 becomes 0.5.
        mDeltaStrength = BaseMathUtils.mix(mDeltaStrength, 1f, mTweenPreview.getValue());
        touchEase = BaseMathUtils.mix(touchEase, 2f, mTweenPreview.getValue());

        // First-order approach toward the target. With an ease of 2 at 60 fps, each frame closes
        // 2/60 of the gap; with an ease of 10 it closes 1/6.
        mDeltaStrengthEased = mDeltaStrengthEased + (mDeltaStrength - mDeltaStrengthEased) * touchEase * delta;

        mController.updatePageSwipe(pageSwipeController.getPageOffset());
        // In power save the controller always sees an AOD value of 0.
        mController.updateAodValue(isPowerSave() ? 0f : mTweenAod.getValue());
        mController.updateUnlockedValue(mTweenUnlocked.getValue());
        mController.updatePreviewValue(mTweenPreview.getValue());
        mController.setTouchStrength(mDeltaStrengthEased);
        mController.update(delta);

        // The wakelock is held only while the AOD tween is moving.
        holdWakelockAOD(mTweenAod.isAnimating());
    }

    @Override
    protected int renderWallpaper() {
        super.renderWallpaper();

        // The controller draws into its framebuffer first; the steps below copy that texture to
        // the screen.
        mController.render();

        // Draw
        mShader.begin();

        Gdx.gl.glClearColor(mClearColor.red(), mClearColor.green(), mClearColor.blue(), mClearColor.alpha());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Blit the fbo to the screen
        Gdx.gl.glEnable(GL20.GL_DITHER);

        // Texture unit 0 must match the value given to the u_texture sampler.
        mController.getFBOTexture().bind(0);
        mShader.setUniformi("u_texture", 0);
        mShader.setUniformf("u_time", mTime);
        mPlane.render(mShader, GL20.GL_TRIANGLES);

        Gdx.gl.glDisable(GL20.GL_DITHER);

        mShader.end();

        // Calculate frame rate
        boolean needsHighFPS = mTweenUnlocked.isAnimating() || mTweenAod.isAnimating() ||
                (pageSwipeController.isScrollAnimating() && !isPowerSave()) || mController.needsHighFPS();
        // Eased strength still more than 0.05 from its target (for example 0.9 against 1) keeps
        // the rate at 30.
        boolean needsMediumFPS = Math.abs(mDeltaStrength - mDeltaStrengthEased) > 0.05;

        return needsHighFPS ? 60 : needsMediumFPS ? 30 : 15;
    }

    public void resume() {
        super.resume();

        if (mTime >= FOUR_HOURS_IN_SECONDS){
            mTime = 0;
        }

        // Clears touch strength, so a resumed wallpaper does not continue an ease left over from
        // before the pause.
        mDeltaStrengthEased = 0f;
        mDeltaStrength = 0f;

        // The controller is null until initialize runs, and resume can come first.
        if (mController != null) {
            mController.resume();
            mController.setLowSpeed(isPowerSave());
        }
    }

    public void dispose() {
        super.dispose();

        if (mController != null) {
            mController.dispose();
        }

        mShader.dispose();
        mPlane.dispose();
        mBatteryController.stop(mContext);
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        super.previewStateChange(isPreview);

        // Only the first preview entry is animated. The tween jumps to 1 and, if loaded, is queued
        // to fall to 0, but it stays paused until the next update resumes it along with
        // triggerPreview.
        if (isPreviewFirst) {
            mTweenPreview.set(1f);

            if (isLoaded()) {
                mTweenPreview.to(0f, mConfig.previewAnimation.getDuration(), 0f, mConfig.previewAnimation.getEasing());
            }

            mTweenPreview.pause();
            mTriggerPreview = true;
        }
    }

    @Override
    public void powerSaveChange(boolean isPowerSave) {
        super.powerSaveChange(isPowerSave);

        if (mController != null){
            mController.setLowSpeed(isPowerSave);
        }
    }

    @Override
    public void userPresenceChange(String userPresence, String prevUserPresence, boolean animated) {
        super.userPresenceChange(userPresence, prevUserPresence, animated);
        updatePresenceController(userPresence, animated);
    }

    @Override
    public void onUIModeChanged(boolean isDark) {
        // The dark value jumps without animation.
        mTweenDarkValue.set(isDark ? 1f : 0f);

        if (mController != null) {
            mController.onDarkThemeChanged(isDark);
        }

        // Reports colours for the new mode through the base engine.
        updateWallpaperColors();
    }

    @Override
    public boolean darkText() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public Color mainWallpaperColor() {
        // Main and secondary colours are both the constructor's mainColor, and tertiary is always
        // black.
        return mMainColor;
    }

    @Override
    public Color secondaryWallpaperColor() {
        return mMainColor;
    }

    @Override
    public Color tertiaryWallpaperColor() {
        return Color.valueOf(Color.BLACK);
    }

    public GradientController getGradientController(){
        return mController;
    }

    public abstract GradientEngineConfig getConfig();

    /**
     * Maps presence to AOD and unlocked targets. "aod" gives (1,0), "locked" gives (0,0), and
     * "unlocked" gives (0,1) using the unlock timing. "off" gives (0,0), animated only when not
     * paused and then with a 0.2 s delay. Any other string keeps (0,0) with the main timing.
     */
    private void updatePresenceController(String userPresence, boolean animated){
        boolean shouldAnimate = animated;
        float aodValue = 0f;
        float unlockedValue =  0f;
        float duration = mConfig.mainAnimation.getDuration();
        float delay = 0f;
        TweenController.Easing easing = mConfig.mainAnimation.getEasing();

        switch (userPresence) {
            case "aod":
                aodValue = 1f;
                unlockedValue = 0f;
                break;

            case "locked":
                aodValue = 0f;
                unlockedValue = 0f;
                break;

            case "unlocked":
                aodValue = 0f;
                unlockedValue = 1f;
                duration = mConfig.unlockAnimation.getDuration();
                easing = mConfig.unlockAnimation.getEasing();
                break;
            case "off":
                shouldAnimate = !isPaused;
                delay = shouldAnimate ? 0.2f : 0f;
                break;
        }

        if (!shouldAnimate){
            mTweenAod.set(aodValue);
            mTweenUnlocked.set(unlockedValue);
        } else {
            // The controller's own animation is triggered only for an animated unlock.
            if ("unlocked".equals(userPresence)
                    && mController != null) {
                mController.triggerAnimation();
            }

            mTweenAod.to(aodValue, duration, delay, easing);
            mTweenUnlocked.to(unlockedValue, duration, delay, easing);
        }
    }

    private void updateWallpaperColors(){
        setWallpaperColors(mWallpaperColors.getWallpaperColors(UIUtils.isDarkMode(mContext)));
        notifyWallpaperColorsChanged();
    }

    /**
     * Runs on input events; it only sets flags and timestamps that updateWallpaper reads on the
     * next frame.
     */
    private class TouchInteraction extends InputAdapter{
        private long mInitTimeTouch;
        private final Vector2 mPosition = new Vector2();
        private final Vector2 mTmp = new Vector2();

        private boolean mTouchDown;
        private boolean mCurrentTouchDown;
        private boolean mTouchInteracting;

        TouchInteraction(){
            mTouchDown = false;
            mCurrentTouchDown = false;
            mTouchInteracting = false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer) {
            // In power save a press is never recorded, so mTouchDown stays false.
            if (isPowerSave()) {
                return false;
            }

            // Only the first pointer is tracked; extra fingers are ignored.
            if (pointer == 0) {
                mTouchDown = true;
                mInitTimeTouch = SystemClock.elapsedRealtime();
                mPosition.set(screenX, screenY);

                mTouchInteracting = false;
            }
            // Returns false, so events are not consumed and still reach other processors.
            return false;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            if (pointer == 0 && mTouchDown) {
                mTmp.set(screenX, screenY);
                mTmp.sub(mPosition);
                // mPosition stays at the press point, so the cancel check below measures the total
                // distance from the press. With a density of 2.75, 8.25 px cancels the touch.

                // Cancel the touch if it moves too far before the interaction has started
                if (mTmp.len() > (mDensity * 3f) && !mTouchInteracting){
                    mTouchDown = false;
                }
            }
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer) {
            // A press made before power save began is still released here.
            if (isPowerSave() && !mTouchDown) {
                return false;
            }

            if (pointer == 0) {
                // Clears interaction as well, so the next press starts again behind the 70 ms
                // threshold.
                mTouchDown = false;
                mTouchInteracting = false;
            }
            return false;
        }
    }
}
