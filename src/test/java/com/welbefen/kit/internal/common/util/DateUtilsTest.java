/*
 * Checks that DateUtils.toTimestamp turns server times in offset, UTC or raw millisecond form into
 * millisecond text, and that empty or unparseable input gives null.
 */
package com.welbefen.kit.internal.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    /** Message and conversation times from the server become the millisecond text the chat list sorts by. */
    @Test
    public void serverTimesBecomeMilliseconds() {
        assertEquals("1714521600000", DateUtils.toTimestamp("2024-05-01T08:00:00+08:00", null));
        // The same instant as the line above, written in UTC with a .123 fraction, comes out 123
        // higher.
        assertEquals("1714521600123", DateUtils.toTimestamp("2024-05-01T00:00:00.123Z", null));
        // Text that is already milliseconds is returned unchanged.
        assertEquals("1714521600000", DateUtils.toTimestamp("1714521600000", null));
        assertNull(DateUtils.toTimestamp("", null));
        assertNull(DateUtils.toTimestamp("not a date", null));
    }
}
