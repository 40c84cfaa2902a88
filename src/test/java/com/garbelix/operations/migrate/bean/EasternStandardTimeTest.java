/*
 * Checks that EasternStandardTime reads text in either the seconds pattern or the minutes pattern
 * at a fixed UTC-5 with no daylight saving. It also checks conversion from epoch seconds, reading
 * with a given pattern in the default zone, and that unreadable input leaves the previous values
 * in place.
 */
package com.garbelix.operations.migrate.bean;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasternStandardTimeTest {

    @Test
    public void readsBothPatternsAndTimestampAtFixedUtcMinusFive() {
        EasternStandardTime time = new EasternStandardTime();
        // Seconds kept: the seconds pattern is tried before the minute one.
        time.initFromString("2024-01-02 03:04:05");
        // 03:04:05 at UTC-5 is 08:04:05 UTC, which is 1704182645 seconds.
        assertEquals(Long.valueOf(1704182645L), time.getTimestamp());
        assertEquals("2024-01-02 03:04:05", time.getStringValue());
        // A summer date is still UTC-5 (no daylight saving).
        time.initFromString("2024-07-01 12:30");
        // 12:30 at UTC-5 is 17:30 UTC, so the timestamp is 1719855000, and the text gains seconds
        // of 00.
        assertEquals(Long.valueOf(1719855000L), time.getTimestamp());
        assertEquals("2024-07-01 12:30:00", time.getStringValue());

        time.initWithTimestampOfSecond(86400L);
        assertEquals(86400000L, time.getDateValue().getTime());
        // 86400 seconds is midnight UTC, shown as 19:00 on the day before at UTC-5.
        assertEquals("1970-01-01 19:00:00", time.getStringValue());

        time.initFromString("01/02/2024");
        // Neither default pattern matches this text, so the values from the previous call stay.
        assertEquals(Long.valueOf(86400L), time.getTimestamp());
        assertEquals("1970-01-01 19:00:00", time.getStringValue());
    }

    @Test
    public void givenFormatReadsInDefaultZoneAndBadInputKeepsValues() {
        TimeZone saved = TimeZone.getDefault();
        // A zone far from UTC-5 shows that a given pattern is read in the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+9:00"));
        try {
            EasternStandardTime time = new EasternStandardTime();
            time.initFromString("02/01/2024 09:00", "dd/MM/yyyy HH:mm");
            // 09:00 at GMT+9 is 00:00 UTC, which is 1704153600, shown as 19:00 the day before at
            // UTC-5.
            assertEquals(Long.valueOf(1704153600L), time.getTimestamp());
            assertEquals("2024-01-01 19:00:00", time.getStringValue());

            // Text that doesn't match the pattern, and a pattern that can't be parsed, both leave
            // the previous values unchanged.
            time.initFromString("2024-01-02", "dd/MM/yyyy HH:mm");
            time.initFromString("02/01/2024", "not a pattern");
            assertEquals(Long.valueOf(1704153600L), time.getTimestamp());
            assertEquals("2024-01-01 19:00:00", time.getStringValue());
        } finally {
            // Restores the default zone so tests that run later aren't affected.
            TimeZone.setDefault(saved);
        }
    }
}
