/*
 * Pins the parsing and formatting of the SDK's Date against one instant, TIME. Parsing accepts ISO
 * 8601 with or without milliseconds and with +hhmm or +hh:mm offsets, as well as RFC 1123 and RFC
 * 2822 text, and each getter writes one fixed pattern. Further tests cover ordering, the JSON form
 * as epoch milliseconds, the exceptions thrown for unreadable input or a foreign type, and use
 * from many threads at once.
 */
package com.prilaren.si.types;

import org.junit.Test;

import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class DateTest {

    private static final long TIME = 1577934245000L; // 2020-01-02T03:04:05Z

    @Test
    public void parsesEveryPattern() {
        assertEquals(TIME, new Date("2020-01-02T03:04:05Z").getTime());
        assertEquals(TIME + 678, new Date("2020-01-02T03:04:05.678Z").getTime());
        // +0100 is one hour ahead of UTC, so 04:04:05 there is TIME.
        assertEquals(TIME, new Date("2020-01-02T04:04:05+0100").getTime());
        assertEquals(TIME, new Date("Thu, 02 Jan 2020 03:04:05 GMT").getTime());
        // -0200 is two hours behind UTC, so 01:04:05 there is 03:04:05 UTC.
        assertEquals(TIME, new Date("Thu, 02 Jan 2020 01:04:05 -0200").getTime());
        assertEquals(TIME, new Date("2020-01-02T04:04:05+01:00").getTime());
    }

    @Test
    public void formatsInEachGettersPattern() {
        Date date = new Date("2020-01-02T03:04:05Z");
        assertEquals("2020-01-02T03:04:05Z", date.getRfcTime());
        // This pattern always writes three millisecond digits, .000 here.
        assertEquals("2020-01-02T03:04:05.000Z", date.getRfcTimeUsingFormat2());
        assertEquals("Thu, 02 Jan 2020 03:04:05 GMT", date.getRfcTime1123());
        assertEquals("Thu, 02 Jan 2020 03:04:05 +0000", date.getRfcTime2822());
        // The third pattern writes the default zone's offset, which it reads back.
        assertEquals(TIME, new Date(date.getRfcTimeUsingFormat3()).getTime());
    }

    @Test
    public void comparesSetsAndGoesThroughJson() {
        Date earlier = new Date("2020-01-02T03:04:05Z");
        Date later = new Date("2020-01-02T03:04:06Z");
        assertTrue(earlier.compareTo(later) < 0);

        // The JSON form is the epoch milliseconds written as a string.
        assertEquals("1577934245000", earlier.toJSONString());
        // fromJSONString is called on an instance and gives back a Date that compares equal to
        // earlier.
        Date copy = earlier.fromJSONString(earlier.toJSONString());
        assertEquals(0, copy.compareTo(earlier));

        // setTime moves the copy one second on, to the same instant as later.
        copy.setTime(TIME + 1000);
        assertEquals(0, copy.compareTo(later));
        assertEquals(TIME + 1000, copy.getDate().getTime());
    }

    @Test
    public void refusesWhatItCannotRead() {
        // Text that matches none of the patterns ends in a NullPointerException rather than a
        // parse exception.
        assertThrows(NullPointerException.class, () -> new Date("2nd of January").getTime());
        // Comparing with anything but a Date throws ClassCastException.
        assertThrows(ClassCastException.class, () -> new Date().compareTo("2020-01-02T03:04:05Z"));
    }

    @Test
    public void parsesAndFormatsFromManyThreadsAtOnce() {
        // 4000 parallel round trips would show formatter state shared between threads as garbled
        // results.
        IntStream.range(0, 4000).parallel().forEach(i -> {
            // i % 28 keeps the day between 01 and 28, every one of them valid in January.
            String text = String.format("2020-01-%02dT03:04:05Z", 1 + i % 28);
            assertEquals(text, new Date(text).getRfcTime());
        });
    }
}
