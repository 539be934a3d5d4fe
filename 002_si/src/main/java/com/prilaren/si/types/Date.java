/*
 * Wraps a `java.util.Date` that is parsed from ISO-8601-style strings and formatted as ISO UTC,
 * RFC 1123 or RFC 2822 text. Its JSON form is epoch milliseconds. The SimpleDateFormat instances
 * are static and shared, so each parse or format runs inside a lock on that formatter.
 */
package com.prilaren.si.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Date extends SandboxObject implements Comparable<Object>, JSONAware {

    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'");
    /**
     * No time zone is set on this one; the zone comes from the offset in the parsed text.
     */
    private static final SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

    private static final SimpleDateFormat rfc1123Format = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
    private static final SimpleDateFormat rfc2822Format = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);

    static {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format2.setTimeZone(TimeZone.getTimeZone("UTC"));

        rfc1123Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        rfc2822Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private java.util.Date date;

    public Date() {
        date = new java.util.Date();
    }

    /**
     * Tries each pattern in turn until one yields a date; if all fail, date stays null.
     */
    public Date(String d) {
        try {
            // Accepts whole seconds followed by a literal Z, read as UTC.
            synchronized (format) { date = format.parse(d); }
        } catch (ParseException ignore) {
        }

        if (date == null) {
            try {
                // Accepts milliseconds before the Z.
                synchronized (format2) { date = format2.parse(d); }
            } catch (ParseException ignore) {
            }
        }

        if (date == null) {
            try {
                synchronized (format3) { date = format3.parse(d); }
            } catch (ParseException exc) {
                // On runtimes whose vendor URL differs from this one, it also tries the XXX
                // pattern, which accepts colon-separated offsets such as +01:00.
                if (!"http://www.android.com".equals(System.getProperty("java.vendor.url"))) {
                    SimpleDateFormat f4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                    try {
                        date = f4.parse(d);
                    } catch (ParseException exx) {
                        exx.printStackTrace();
                    }
                } else {
                    exc.printStackTrace();
                }
            }
        }
    }

    public long getTime() {
        // Milliseconds since the epoch.
        return date.getTime();
    }

    public String getRfcTime() {
        synchronized (format) { return format.format(date); }
    }

    public String getRfcTime1123() {
        synchronized (rfc1123Format) { return rfc1123Format.format(date); }
    }

    public String getRfcTime2822() {
        synchronized (rfc2822Format) { return rfc2822Format.format(date); }
    }

    public void setTime(long time) {
        date.setTime(time);
    }

    public java.util.Date getDate() {
        return date;
    }

    @Override
    public int compareTo(Object another) {
        // Comparing with anything other than this Date type throws ClassCastException.
        if (!(another instanceof Date)) {
            throw new ClassCastException();
        }

        return date.compareTo(((Date) another).getDate());
    }

    @Override
    public String toJSONString() {
        // Epoch milliseconds as a decimal string, with no quotes.
        return Long.toString(date.getTime());
    }

    @Override
    public JSONAware fromJSONString(String jsonString) {
        // The receiver is not used; a new instance is built, and text that is not a long throws
        // NumberFormatException.
        Date d = new Date();
        d.setTime(Long.parseLong(jsonString));
        return d;
    }
}
