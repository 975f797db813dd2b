/*
 * GLSL-style interpolation helpers, and a linear range map clamped to its output range.
 */
package com.torvatec.wallpapers20a.utils;

import com.badlogic.gdx.math.MathUtils;

public class BaseMathUtils {

    /**
     * x is first mapped to 0..1 between the edges, then shaped by 3t² - 2t³. With edges 0 and 1
     * and x = 0.25 this gives 0.15625.
     */
    public static float smoothstep(float edge0, float edge1, float x) {
        final float t = MathUtils.clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    public static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * For example, map(5, 0, 10, 100, 200) is 150, and map(15, 0, 10, 100, 200) clamps to 200.
     */
    public static float map(float value, float inMin, float inMax, float outMin, float outMax) {
        final float t = MathUtils.clamp((value - inMin) / (inMax - inMin), 0f, 1f);
        return mix(outMin, outMax, t);
    }
}
