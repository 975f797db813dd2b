/*
 * Checks TweenController against values worked out by hand from its easing formulas. One test
 * covers a delay that holds the value, the QUAD_OUT midpoint, and the clamp at the end; the other
 * checks that a paused tween drops the time it receives and continues from there once resumed.
 */
package com.torvatec.wallpapers20a.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TweenControllerTest {

    @Test
    public void aTweenWaitsOutItsDelayThenFollowsItsEasingToTheTarget() {
        final TweenController tween = new TweenController();
        tween.set(0f);
        tween.to(1f, 1f, 0.5f, TweenController.Easing.QUAD_OUT);

        tween.update(0.5f);
        // The first 0.5 s is all delay, so the value stays at the start.
        assertEquals(0f, tween.getValue(), 0f);
        assertTrue(tween.isAnimating());

        tween.update(0.5f);
        // Elapsed 1.0 minus delay 0.5 over duration 1 gives progress 0.5, and QUAD_OUT gives 0.5 *
        // 1.5 = 0.75.
        assertEquals(0.75f, tween.getValue(), 0.0001f);

        tween.update(0.6f);
        // Elapsed 1.6 overshoots, and progress clamps to 1, which lands exactly on the target and
        // ends the tween.
        assertEquals(1f, tween.getValue(), 0f);
        assertFalse(tween.isAnimating());
    }

    @Test
    public void aPausedTweenHoldsItsValueUntilResumed() {
        final TweenController tween = new TweenController();
        tween.set(1f);
        tween.setEasing(TweenController.Easing.QUAD_IN_OUT);
        tween.to(0f, 2f);
        tween.pause();

        // The whole second is discarded while paused.
        tween.update(1f);
        assertEquals(1f, tween.getValue(), 0f);

        tween.resume();
        tween.update(0.5f);
        // Only the 0.5 s after resume counts: progress 0.25, QUAD_IN_OUT 2 * 0.0625 = 0.125, value
        // 1 + (0 - 1) * 0.125 = 0.875.
        assertEquals(0.875f, tween.getValue(), 0.0001f);
    }
}
