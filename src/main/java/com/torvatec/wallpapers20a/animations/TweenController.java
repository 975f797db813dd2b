/*
 * Animates one float value toward a target over a duration, after an optional delay, shaped by an
 * easing curve. update advances the animation unless it is paused; set jumps to a value and stops
 * any animation.
 */
package com.torvatec.wallpapers20a.animations;

public class TweenController {

    /**
     * QUAD_OUT starts fast and slows into the end, while QUAD_IN_OUT speeds up to the middle and
     * slows after it. Both map 0 to 0 and 1 to 1, so a tween always begins at mStart and ends
     * exactly on mTarget.
     */
    public enum Easing {
        QUAD_OUT,
        QUAD_IN_OUT;

        float apply(float t) {
            switch (this) {
                case QUAD_IN_OUT:
                    // The two halves meet at t = 0.5: 2 * 0.25 = 0.5 and -1 + 3 * 0.5 = 0.5. At t
                    // = 0.75 the second half gives -1 + 2.5 * 0.75 = 0.875.
                    return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
                default:
                    return t * (2f - t);
            }
        }
    }

    private float mValue;
    private float mStart;
    private float mTarget;
    private float mDuration;
    private float mDelay;
    private float mElapsed;
    private Easing mEasing = Easing.QUAD_OUT;
    /**
     * The easing captured by the running tween, so setEasing changes only tweens started later.
     */
    private Easing mCurrentEasing = Easing.QUAD_OUT;
    private boolean mAnimating;
    private boolean mPaused;

    public void set(float value) {
        mValue = value;
        mAnimating = false;
    }

    public void setEasing(Easing easing) {
        mEasing = easing;
    }

    public void to(float target, float duration) {
        to(target, duration, 0f, mEasing);
    }

    public void to(float target, float duration, float delay, Easing easing) {
        // Starting from the current value lets a new target interrupt a running tween without a
        // jump.
        mStart = mValue;
        mTarget = target;
        mDuration = duration;
        mDelay = delay;
        mCurrentEasing = easing;
        mElapsed = 0f;
        mAnimating = true;
    }

    public void update(float delta) {
        // While paused, the delta is dropped rather than stored, so paused time never counts
        // toward the delay or the duration.
        if (!mAnimating || mPaused) {
            return;
        }

        mElapsed += delta;
        final float time = mElapsed - mDelay;
        if (time < 0f) {
            return;
        }

        // A zero or negative duration jumps straight to the target once the delay is over. The min
        // keeps an overshooting frame on the target: with duration 1 and delay 0.5, an elapsed
        // time of 1.6 gives min(1.1, 1) = 1.
        final float progress = mDuration > 0f ? Math.min(time / mDuration, 1f) : 1f;
        mValue = mStart + (mTarget - mStart) * mCurrentEasing.apply(progress);
        if (progress >= 1f) {
            mAnimating = false;
        }
    }

    public float getValue() {
        return mValue;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void stop() {
        mAnimating = false;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }
}
