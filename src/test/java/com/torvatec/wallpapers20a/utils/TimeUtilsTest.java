/*
 * Formats timestamps as readable dates in the default time zone and as hour stamps in Pacific
 * time.
 */
package com.torvatec.wallpapers20a.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void dateIsReadableInTheDefaultZone() {
        final TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set to UTC for a fixed result and restored in
        // finally so that other tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("17/12/2026 03:30 PM", TimeUtils.getDate(1797521400000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timeStringIsTheTwentyFourHourStampInPacificTime() {
        // 17 December 2026, 23:30 UTC, is 15:30 in Pacific time.
        SystemClock.setCurrentTimeMillis(1797550200000L);
        assertEquals("2026121715", TimeUtils.getTimeString());
    }
}
