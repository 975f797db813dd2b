/*
 * Renders an animated three-stop gradient into a reduced-size half-float framebuffer, whose
 * texture other code reads through getFBOTexture. Battery callbacks, theme changes and low-speed
 * changes all go through updateBatteryLevel, which picks target stops from the light or dark
 * gradient set. update then eases the current stops toward those targets, blends them toward a
 * fixed dark palette by the power-save tween, and advances the clock and two stop-bounce
 * animations. render turns that state into shader uniforms and draws one full-screen triangle. No
 * stop colors reach the shader until the first battery level arrives.
 */
package com.torvatec.wallpapers20a.gradient;

import android.graphics.Color;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.torvatec.wallpapers20a.animations.TweenController;
import com.torvatec.wallpapers20a.gl.RGBHalfFloatFrameBuffer;
import com.torvatec.wallpapers20a.gradient.config.GradientEngineConfig;
import com.torvatec.wallpapers20a.gradient.controllers.BatteryController;
import com.torvatec.wallpapers20a.gradient.graphics.FullScreenTriangle;
import com.torvatec.wallpapers20a.gradient.graphics.GradientColors;
import com.torvatec.wallpapers20a.gradient.graphics.VariableGradient;
import com.torvatec.wallpapers20a.utils.BaseMathUtils;
import com.torvatec.wallpapers20a.utils.ShaderUtils;
import com.torvatec.wallpapers20a.utils.Size;

public class GradientController implements BatteryController.BatteryListener {

    /**
     * Once resume sees the clock past this many seconds, it restarts the clock at a random point
     * inside RANDOM_SECONDS_INTERVAL.
     */
    private static final float FOUR_HOURS_IN_SECONDS = 60f * 60f * 4;
    private static final float RANDOM_SECONDS_INTERVAL = 60f * 60f * 2;
    private static final float SCALE = 1.0f;
    private static final float SWIPE_TIME_DELTA = 5.0f;
    /**
     * The framebuffer is this fraction of the screen, so a 1080x2340 screen gives a 324x702 buffer
     * after the int cast in generateFBO.
     */
    private static final float FBO_SCALE = 0.3f;

    /**
     * Runs from 0 to 1 as low-speed mode turns on. It slows the clock and fades the stops toward
     * mBatterySaveColors.
     */
    final private TweenController mAnimatePowerSave = new TweenController();

    final private GradientEngineConfig mConfig;
    final private ShaderProgram mShader;
    final private Mesh mPlane = FullScreenTriangle.generateTriangle();
    final private Texture mNoiseTexture;

    final private Size mScreenSize;
    final private Size mFboSize;
    final private Color mAodColor;
    final private Color mClearColor;

    final private GradientColors mBatterySaveColors;

    /**
     * The current stops stay null until updateBatteryLevel first runs. Until then, update and
     * render skip them.
     */
    private GradientColors.ColorStop mColor1;
    private GradientColors.ColorStop mColor2;
    private GradientColors.ColorStop mColor3;

    private GradientColors.ColorStop mColor1Target;
    private GradientColors.ColorStop mColor2Target;
    private GradientColors.ColorStop mColor3Target;

    /**
     * The current stops after the power-save blend. These are the values render actually sends.
     */
    private GradientColors.ColorStop mCombinedColor2;
    private GradientColors.ColorStop mCombinedColor1;
    private GradientColors.ColorStop mCombinedColor3;

    private float mAodValue = 0f;
    private float mUnlockedValue = 1f;
    private float mColorIntensityBoost = 0f;
    private float mTime;
    private float mScaleTime;
    private float mAspectRatio;
    private float mResolutionOffset;
    private float mPreviewOffset;

    private float mGradientLevel = 1f;
    private boolean mIsCharging = false;
    private boolean mIsDarkMode;
    private boolean mLowSpeed;

    /**
     * Drives the charging bounce. triggerAnimation sets it to -2 and update raises it until it
     * passes 2, which is the idle state.
     */
    private float mStopOffsetTime = 2f;
    /**
     * Drives the preview bounce. triggerPreview sets it to 2 and update lowers it until it falls
     * below -2, which is the idle state.
     */
    private float mStopPreviewOffsetTime = -3f;

    /**
     * A negative value means the noise intensity is not set yet. The first updateBatteryLevel
     * replaces it with the target instead of easing toward it.
     */
    private float mNoiseIntensity = -1f;
    private float mNoiseIntensityTarget = 1f;

    private float mSwipeOffset = 0f;
    private float mTouchStrength;

    private FrameBuffer mFbo;

    GradientController(GradientEngineConfig configuration, Size screenSize) {
        mConfig = configuration;
        mScreenSize = screenSize;
        mPreviewOffset = 0f;
        mAspectRatio = screenSize.getAspectRatio();

        // Configure gradient
        mAodColor = mConfig.aodColor;
        mClearColor = mConfig.clearColor;

        mNoiseTexture = new Texture(Gdx.files.internal("img/noise_color.png"), Pixmap.Format.RGB888, false);
        mNoiseTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        mScaleTime = SCALE;
        mTime = 2f;

        mAnimatePowerSave.set(0f);
        mAnimatePowerSave.setEasing(TweenController.Easing.QUAD_OUT);

        final String vertexShader = ShaderUtils.loadGLSLCode("gradient_vert");
        final String fragmentShader = ShaderUtils.loadGLSLCode("gradient_frag");

        mShader = ShaderUtils.load(vertexShader, fragmentShader);
        mShader.begin();
        updateUniforms();
        mShader.end();

        // The power-save palette is always the dark set at level 0, whatever the current theme.
        mBatterySaveColors = mConfig.getDarkGradients().getColor(0f);

        final float fboWidth = screenSize.getWidth() * FBO_SCALE;
        final float fboHeight = screenSize.getHeight() * FBO_SCALE;

        mFboSize = new Size(fboWidth, fboHeight);

        // mFboSize must be set before this call, because generateFBO reads it.
        generateFBO();
    }

    /**
     * Handle battery charging state changes
     *
     * @param isCharging True if charging, false otherwise
     */
    @Override
    public void onChargingStateChanged(boolean isCharging) {
        // The bounce runs only on a not-charging to charging change. Since mIsCharging starts
        // false, a first report of charging also triggers it.
        if (mIsCharging != isCharging && isCharging) {
            triggerAnimation();
        }
        mIsCharging = isCharging;
    }

    /**
     * Handle battery level changes
     *
     * @param percentage The battery charge level
     */
    @Override
    public void onBatteryPercentageChanged(float percentage) {
        updateBatteryLevel(percentage);
    }

    public float getBatteryLevel() {
        return mGradientLevel;
    }

    void resize(int width, int height) {
        // This replaces the framebuffer, so a texture fetched earlier from getFBOTexture belongs
        // to a disposed buffer.
        mFboSize.set(width * FBO_SCALE, height * FBO_SCALE);
        generateFBO();

        mScreenSize.set(width, height);
        mAspectRatio = mScreenSize.getAspectRatio();
        // Landscape screens shift all three stops through this offset in render.
        mResolutionOffset = mAspectRatio > 1f ? 0.3f : 0f;
        mShader.begin();
        updateUniforms();
        mShader.end();
    }

    void resume() {
        // For example, a clock past 14400 s becomes a value in [0.1, 7200.1), which keeps the
        // float time from growing without bound.
        if (mTime >= FOUR_HOURS_IN_SECONDS)
            mTime = 0.1f + (float) (Math.random() * RANDOM_SECONDS_INTERVAL);

        mAnimatePowerSave.stop();
    }

    synchronized void update(float delta) {
        mAnimatePowerSave.update(delta);
        // When the power-save tween is at 1, the clock stops. In low speed it also runs at a tenth
        // of its normal rate while the tween climbs.
        mTime += delta * mScaleTime * (1f - mAnimatePowerSave.getValue());

        // A frame-rate dependent easing factor. At 16 ms it is 0.064 per frame, and any delta of
        // 0.25 s or more snaps straight to the target.
        final float blendAmount = MathUtils.clamp(delta * 4f, 0f, 1f);

        if (mColor1 != null) {
            mColor1 = GradientColors.ColorStop.blend(mColor1, mColor1Target, blendAmount);
            mCombinedColor1 = GradientColors.ColorStop.blend(mColor1, mBatterySaveColors.getStart(), mAnimatePowerSave.getValue());
        }

        if (mColor2 != null) {
            mColor2 = GradientColors.ColorStop.blend(mColor2, mColor2Target, blendAmount);
            mCombinedColor2 = GradientColors.ColorStop.blend(mColor2, mBatterySaveColors.getMiddle(), mAnimatePowerSave.getValue());
        }

        if (mColor3 != null) {
            mColor3 = GradientColors.ColorStop.blend(mColor3, mColor3Target, blendAmount);
            mCombinedColor3 = GradientColors.ColorStop.blend(mColor3, mBatterySaveColors.getEnd(), mAnimatePowerSave.getValue());
        }

        // This climbs at 0.8 per second, so a bounce from -2 ends after about 5 s, just above 2.
        if (mStopOffsetTime <= 2.0f) {
            mStopOffsetTime += MathUtils.clamp(delta, 0f, 1f) * 0.8f;
        }

        // A difference of two smoothsteps, which keeps the boost near zero outside roughly -1..1
        // and gives it a peak of 0.3 around a stop offset time of 0.
        mColorIntensityBoost = 0.3f * (
                BaseMathUtils.smoothstep(-1f, 0f, mStopOffsetTime) -
                        BaseMathUtils.smoothstep(0f, 1f, mStopOffsetTime)
        );

        if (mStopPreviewOffsetTime >= -2.0f) {
            // This falls at 2 per second, so a preview bounce from 2 ends after about 2 s, just
            // below -2.
            mStopPreviewOffsetTime -= MathUtils.clamp(delta, 0f, 1f) * 2f;
        }

        if (mNoiseIntensity >= 0.0f) {
            mNoiseIntensity = MathUtils.lerp(mNoiseIntensity, mNoiseIntensityTarget, blendAmount);
        }
    }

    synchronized void render() {
        // All drawing goes into the framebuffer, not to the screen.
        begin();
        mShader.begin();

        mNoiseTexture.bind(0);
        mShader.setUniformi("u_noise", 0);

        mShader.setUniformf("u_time", mTime);
        // The AOD blend uses whichever is larger, the real AOD amount or the preview amount.
        mShader.setUniformf("u_aod", Math.max(mAodValue, mPreviewOffset));

        if (mCombinedColor1 != null) {
            Color color1 = mCombinedColor1.getColor();
            mShader.setUniformf("u_color1", color1.red(), color1.green(), color1.blue(), color1.alpha());
            mShader.setUniformf("u_stop1", mCombinedColor1.getStop() - mPreviewOffset * 0.1f - mResolutionOffset);
        }

        if (mCombinedColor2 != null) {
            Color color2 = mCombinedColor2.getColor();
            float offset2 = getOffset(mCombinedColor2.getStop(), 0.1f);
            mShader.setUniformf("u_color2", color2.red(), color2.green(), color2.blue(), color2.alpha());
            mShader.setUniformf("u_stop2", offset2 - mResolutionOffset * 0.5f);
        }

        if (mCombinedColor3 != null) {
            Color color3 = mCombinedColor3.getColor();
            float offset3 = getOffset(mCombinedColor3.getStop(), 0.1f);
            mShader.setUniformf("u_color3", color3.red(), color3.green(), color3.blue(), color3.alpha());
            mShader.setUniformf("u_stop3", offset3 + mResolutionOffset * 0.3f);
        }

        mShader.setUniformf("u_colorBoost", mColorIntensityBoost);
        // This overwrites the u_time set above. Page swipes shift the time, but only to the degree
        // that power save is not active.
        mShader.setUniformf("u_time", mTime + mSwipeOffset * (1f - mAnimatePowerSave.getValue()));
        mShader.setUniformf("u_noise_intensity", mNoiseIntensity);
        mShader.setUniformf("u_battery", mGradientLevel);
        // A touch strength of 0 gives an amplitude of 1.
        mShader.setUniformf("u_variation_amp", mTouchStrength + 1f);

        mPlane.render(mShader, GL20.GL_TRIANGLES);
        mShader.end();

        end();
    }

    void dispose() {
        mShader.dispose();
        mFbo.dispose();
        mPlane.dispose();
        mNoiseTexture.dispose();
    }

    void updatePageSwipe(float amount) {
        mSwipeOffset = SWIPE_TIME_DELTA * amount;
    }

    void setTouchStrength(float touchStrength) {
        mTouchStrength = touchStrength;
    }

    void updateUnlockedValue(float amount) {
        mUnlockedValue = amount;
    }

    void updateAodValue(float amount) {
        mAodValue = amount;
    }

    void setLowSpeed(boolean lowSpeed) {
        mScaleTime = lowSpeed ? 0.1f : SCALE;
        // The second argument to the tween is 2. In low speed the colors come from level 0 of the
        // current theme's set, not from the battery level.
        mAnimatePowerSave.to(lowSpeed ? 1f : 0f, 2f);
        mLowSpeed = lowSpeed;
        updateBatteryLevel(mGradientLevel);
    }

    void onDarkThemeChanged(boolean isDarkMode) {
        mIsDarkMode = isDarkMode;
        updateBatteryLevel(mGradientLevel);
    }

    void updatePreviewValue(float value) {
        mPreviewOffset = value;
    }

    boolean needsHighFPS() {
        // Higher frame rates are wanted only while the power-save tween or one of the two bounces
        // is still running.
        return mAnimatePowerSave.isAnimating() ||
                Float.compare(mStopOffsetTime, 2.0f) < 0 ||
                Float.compare(mStopPreviewOffsetTime, -2f) > 0;
    }

    private void updateUniforms() {
        // Scales the short axis. An aspect ratio of 2 gives (2, 1), and 0.5 gives (1, 2).
        final float aspectRatioWidth = mAspectRatio > 1.0f ? mAspectRatio : 1.0f;
        final float aspectRatioHeight = mAspectRatio > 1.0f ? 1.0f : 1.0f / mAspectRatio;
        mShader.setUniformf("u_aspectRatio", aspectRatioWidth, aspectRatioHeight);
        // This is sent only when the shader is bound in the constructor and in resize, not on
        // every frame.
        mShader.setUniformf("u_colorAod", mAodColor.red(), mAodColor.green(), mAodColor.blue(), mAodColor.alpha());
    }

    private void updateBatteryLevel(float percentage) {
        mGradientLevel = percentage;

        final VariableGradient gradients = mIsDarkMode ? mConfig.getDarkGradients() : mConfig.getLightGradients();
        final GradientColors colors = gradients.getColor(mLowSpeed ? 0f : percentage);

        mColor1Target = colors.getStart();
        mColor2Target = colors.getMiddle();
        mColor3Target = colors.getEnd();

        if (mColor1 == null) {
            mColor1 = mColor1Target;
        }

        if (mColor2 == null) {
            mColor2 = mColor2Target;
        }

        if (mColor3 == null) {
            mColor3 = mColor3Target;
        }

        // Remaps the level using the source range 0.5..1 and the target range 1..3. update then
        // eases the current intensity toward this value.
        mNoiseIntensityTarget = BaseMathUtils.map(percentage, 0.5f, 1f, 1f, 3f);

        if (mNoiseIntensity < 0f) {
            mNoiseIntensity = mNoiseIntensityTarget;
        }
    }

    Texture getFBOTexture() {
        return mFbo.getColorBufferTexture();
    }

    private float getOffset(float stop, float amplitude) {
        // This scales every middle and end stop. With AOD at 0 and unlocked at 1 the factor is
        // 1.0, and with AOD at 1 and unlocked at 0 it is 0.7.
        final float aodOffsetScale = 0.85f - (mAodValue * 0.15f) + (mUnlockedValue * 0.15f);

        // The 0.5·(1 - cos(r·π)) term is 0 at r = 0, reaches the full amplitude at r = 1, and is 0
        // again at r = 2. For stop 0.5 and a time of -0.5, r = 1, which pulls the stop back by
        // 0.1.
        float animationTimeRate = MathUtils.clamp(stop - mStopPreviewOffsetTime, 0f, 2f);
        float previewOffset = mPreviewOffset * 0.3f - amplitude * 0.5f * (1f - (float) Math.cos((float) (animationTimeRate * Math.PI)));

        // When idle at about 2, stop minus time is negative, so the value clamps to 0 and adds
        // nothing. During a charging bounce the stop is pushed forward by the same bell-shaped
        // amount.
        animationTimeRate = MathUtils.clamp(stop - mStopOffsetTime, 0f, 2f);
        return (stop + previewOffset + amplitude * 0.5f * (1f - (float) Math.cos((float) (animationTimeRate * Math.PI)))) * aodOffsetScale;
    }

    private void generateFBO() {
        // Frees the old buffer before it is replaced, so resizing does not leak GPU memory.
        if (mFbo != null) {
            mFbo.dispose();
        }

        mFbo = new RGBHalfFloatFrameBuffer((int) mFboSize.getWidth(), (int) mFboSize.getHeight(), false);
    }

    private void begin() {
        // The clear and dither state must be set after binding, so that they apply to the
        // framebuffer. end undoes both in reverse order.
        mFbo.begin();
        Gdx.gl.glClearColor(mClearColor.red(), mClearColor.green(), mClearColor.blue(), mClearColor.alpha());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_DITHER);
    }

    private void end() {
        Gdx.gl.glDisable(GL20.GL_DITHER);
        mFbo.end();
    }

    void triggerAnimation() {
        // A running bounce is never restarted. A new trigger is ignored until the counter has
        // passed 2.
        if (mStopOffsetTime > 2.0f) {
            mStopOffsetTime = -2.0f;
        }
    }

    public void triggerPreview() {
        // A preview bounce can restart only after the previous one has dropped below -2.
        if (mStopPreviewOffsetTime < -2.0f) {
            mStopPreviewOffsetTime = 2.0f;
        }
    }
}
