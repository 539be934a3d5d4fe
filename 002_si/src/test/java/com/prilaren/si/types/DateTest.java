/*
 * Checks one Date instant through parsing with milliseconds and with both offset styles, the fixed
 * ISO, RFC 1123 and RFC 2822 outputs, ordering, the JSON round trip and use from many threads at
 * once.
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
    public void parsesFormatsComparesAndGoesThroughJson() {
        Date date = new Date("2020-01-02T03:04:05Z");
        assertEquals(TIME + 678, new Date("2020-01-02T03:04:05.678Z").getTime());
        // +0100 and +01:00 both put 04:04:05 one hour ahead of UTC, so both read as TIME.
        assertEquals(TIME, new Date("2020-01-02T04:04:05+0100").getTime());
        assertEquals(TIME, new Date("2020-01-02T04:04:05+01:00").getTime());

        assertEquals("2020-01-02T03:04:05Z", date.getRfcTime());
        assertEquals("Thu, 02 Jan 2020 03:04:05 GMT", date.getRfcTime1123());
        assertEquals("Thu, 02 Jan 2020 03:04:05 +0000", date.getRfcTime2822());

        assertTrue(date.compareTo(new Date("2020-01-02T03:04:06Z")) < 0);
        assertEquals(TIME, ((Date) date.fromJSONString(date.toJSONString())).getTime());
        // A Long argument is refused with ClassCastException.
        assertThrows(ClassCastException.class, () -> date.compareTo(TIME));
    }

    @Test
    public void parsesAndFormatsFromManyThreadsAtOnce() {
        // 4000 parallel round trips, with the day cycling from 01 to 28.
        IntStream.range(0, 4000).parallel().forEach(i -> {
            String text = String.format("2020-01-%02dT03:04:05Z", 1 + i % 28);
            assertEquals(text, new Date(text).getRfcTime());
        });
    }
}
