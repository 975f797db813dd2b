/*
 * Maps 0.5..1 onto 1..3 linearly, so 0.75, halfway in, gives 2, and inputs outside the range are
 * clamped to the ends.
 */
package com.torvatec.wallpapers20a.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseMathUtilsTest {

    @Test
    public void mapStaysWithinItsOutputRange() {
        assertEquals(2f, BaseMathUtils.map(0.75f, 0.5f, 1f, 1f, 3f), 0.0001f);
        assertEquals(1f, BaseMathUtils.map(0.2f, 0.5f, 1f, 1f, 3f), 0f);
        assertEquals(3f, BaseMathUtils.map(1.5f, 0.5f, 1f, 1f, 3f), 0f);
    }
}
