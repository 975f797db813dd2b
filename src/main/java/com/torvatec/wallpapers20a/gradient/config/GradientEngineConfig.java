/*
 * What a gradient engine draws with: the light and dark gradient sets, the AOD and clear colours,
 * and the timing of its lock-state and preview animations.
 */
package com.torvatec.wallpapers20a.gradient.config;

import android.graphics.Color;

import com.torvatec.wallpapers20a.animations.TweenController;
import com.torvatec.wallpapers20a.gradient.graphics.VariableGradient;

public class GradientEngineConfig {

    /**
     * Each config parses its own Color objects for the always-on-display and clear colours.
     */
    public final Color aodColor = Color.valueOf(Color.parseColor("#1A0D33"));
    public final Color clearColor = Color.valueOf(Color.BLACK);

    /**
     * Animation's constructor is package-private, so code outside this package can read these
     * three timings but cannot build new ones.
     */
    public final Animation mainAnimation = new Animation(1f, TweenController.Easing.QUAD_IN_OUT);
    public final Animation unlockAnimation = new Animation(0.8f, TweenController.Easing.QUAD_OUT);
    public final Animation previewAnimation = new Animation(1.5f, TweenController.Easing.QUAD_IN_OUT);

    /**
     * Both gradient sets are kept as passed in, and only the getters expose them.
     */
    private final VariableGradient mLightGradients;
    private final VariableGradient mDarkGradients;

    public GradientEngineConfig(VariableGradient lightGradients, VariableGradient darkGradients) {
        mLightGradients = lightGradients;
        mDarkGradients = darkGradients;
    }

    public VariableGradient getLightGradients() {
        return mLightGradients;
    }

    public VariableGradient getDarkGradients() {
        return mDarkGradients;
    }

    /**
     * A fixed pair made to match the duration and easing arguments of TweenController.to.
     */
    public static class Animation {

        private final float mDuration;
        private final TweenController.Easing mEasing;

        Animation(float duration, TweenController.Easing easing) {
            mDuration = duration;
            mEasing = easing;
        }

        public float getDuration() {
            return mDuration;
        }

        public TweenController.Easing getEasing() {
            return mEasing;
        }
    }
}
