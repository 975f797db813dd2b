/*
 * A set of gradients indexed along a level from 0 to 1. getColor blends the two gradients that lie
 * around the level, so the colours change smoothly as the level moves.
 */
package com.torvatec.wallpapers20a.gradient.graphics;

import com.badlogic.gdx.math.MathUtils;
import com.torvatec.wallpapers20a.gradient.graphics.GradientColors.ColorStop;

public class VariableGradient {

    private final VariableGradientStop[] mStops;

    public VariableGradient(VariableGradientStop[] stops) {
        mStops = new VariableGradientStop[stops.length];
        for (VariableGradientStop stop : stops) {
            mStops[stop.mIndex] = stop;
        }
    }

    public GradientColors getColor(float level) {
        final float position = MathUtils.clamp(level, 0f, 1f) * (mStops.length - 1);
        final int index = Math.min((int) position, mStops.length - 2);
        final float t = position - index;
        final GradientColors from = mStops[index];
        final GradientColors to = mStops[index + 1];
        return new GradientColors(
                ColorStop.blend(from.getStart(), to.getStart(), t),
                ColorStop.blend(from.getMiddle(), to.getMiddle(), t),
                ColorStop.blend(from.getEnd(), to.getEnd(), t));
    }

    public static class VariableGradientStop extends GradientColors {

        private final int mIndex;

        public VariableGradientStop(int index, ColorStop start, ColorStop middle, ColorStop end) {
            super(start, middle, end);
            mIndex = index;
        }
    }
}
