/*
 * Three colour stops, start, middle and end, that make one vertical gradient. A ColorStop pairs a
 * position along the gradient with a colour; blend interpolates both.
 */
package com.torvatec.wallpapers20a.gradient.graphics;

import android.graphics.Color;

import com.torvatec.wallpapers20a.utils.BaseMathUtils;

public class GradientColors {

    private final ColorStop mStart;
    private final ColorStop mMiddle;
    private final ColorStop mEnd;

    public GradientColors(ColorStop start, ColorStop middle, ColorStop end) {
        mStart = start;
        mMiddle = middle;
        mEnd = end;
    }

    public ColorStop getStart() {
        return mStart;
    }

    public ColorStop getMiddle() {
        return mMiddle;
    }

    public ColorStop getEnd() {
        return mEnd;
    }

    public static class ColorStop {

        private final float mStop;
        private final Color mColor;

        /**
         * Color.parseColor throws IllegalArgumentException on a string it cannot read, so a bad
         * colour fails when the stop is built rather than when it is drawn.
         */
        public ColorStop(float stop, String color) {
            this(stop, Color.valueOf(Color.parseColor(color)));
        }

        /**
         * blend builds its stops through this constructor from a ready Color, with no round trip
         * through a string.
         */
        private ColorStop(float stop, Color color) {
            mStop = stop;
            mColor = color;
        }

        public float getStop() {
            return mStop;
        }

        public Color getColor() {
            return mColor;
        }

        /**
         * Position and all four channels share one t: t = 0 returns a's values and t = 1 returns
         * b's. Stops at 0.2 and 0.6 with t = 0.5 give a stop at 0.4. t is not clamped, so values
         * outside 0..1 extrapolate past both stops.
         */
        public static ColorStop blend(ColorStop a, ColorStop b, float t) {
            final Color from = a.mColor;
            final Color to = b.mColor;
            return new ColorStop(BaseMathUtils.mix(a.mStop, b.mStop, t), Color.valueOf(
                    BaseMathUtils.mix(from.red(), to.red(), t),
                    BaseMathUtils.mix(from.green(), to.green(), t),
                    BaseMathUtils.mix(from.blue(), to.blue(), t),
                    BaseMathUtils.mix(from.alpha(), to.alpha(), t)));
        }
    }
}
