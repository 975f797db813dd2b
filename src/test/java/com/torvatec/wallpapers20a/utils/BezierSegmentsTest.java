/*
 * Evaluates a chain of cubic curves of four points each, with t spread evenly over the curves.
 * With two curves, t = 0.5 is the end of the first and t = 0.75 is the middle of the second.
 */
package com.torvatec.wallpapers20a.utils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class BezierSegmentsTest {

    /**
     * Two straight curves: (0,0) to (3,0), then (3,0) to (3,3).
     */
    private final BezierSegments<Vector2> mChain = new BezierSegments<>(new Vector2[]{
            new Vector2(0, 0), new Vector2(1, 0), new Vector2(2, 0), new Vector2(3, 0),
            new Vector2(3, 0), new Vector2(3, 1), new Vector2(3, 2), new Vector2(3, 3)});

    @Test
    public void valuesAndDerivativesFollowTheChainOfCurves() {
        final Vector2 out = new Vector2();
        assertEquals(new Vector2(0, 0), mChain.valueAt(out, 0f));
        assertEquals(new Vector2(3, 0), mChain.valueAt(out, 0.5f));
        assertEquals(new Vector2(3, 1.5f), mChain.valueAt(out, 0.75f));
        assertEquals(new Vector2(3, 3), mChain.valueAt(out, 1f));
        // The second curve's control points are evenly spaced, so its derivative is 3 × (0,1) =
        // (0,3). The test expects this per-curve value, not one scaled by the two curves.
        assertEquals(new Vector2(0, 3), mChain.derivativeAt(out, 0.75f));
        assertEquals(6f, mChain.approxLength(100), 0.01f);

        // A third curve, (3,3) to (6,3): t = 1 is the end of the last curve.
        mChain.set(new Vector2[]{mChain.points[0], mChain.points[1], mChain.points[2], mChain.points[3],
                mChain.points[4], mChain.points[5], mChain.points[6], mChain.points[7],
                new Vector2(3, 3), new Vector2(4, 3), new Vector2(5, 3), new Vector2(6, 3)});
        assertEquals(new Vector2(6, 3), mChain.valueAt(out, 1f));
    }

    @Test(expected = RuntimeException.class)
    public void anArrayThatIsNotWholeCubicCurvesIsRejected() {
        // Three points do not make a whole number of four-point curves, so set throws.
        mChain.set(new Vector2[]{new Vector2(), new Vector2(), new Vector2()});
    }
}
