/*
 * Wraps a java.util.Date for the sandbox type layer, parsing several ISO 8601 and RFC date layouts
 * and formatting back to each of them. The string constructor tries the shared formatters in a
 * fixed order and keeps the first successful parse. Every formatter is static and shared, so each
 * parse or format locks the formatter it uses. In JSON the value is epoch milliseconds written as
 * a decimal string, and compareTo orders by the wrapped instant.
 */
package com.prilaren.si.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Date extends SandboxObject implements Comparable<Object>, JSONAware {

    /**
     * SimpleDateFormat is not thread-safe, so each static instance is only used inside a
     * synchronized block on itself.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'");
    private static final SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    private static final SimpleDateFormat rfc1123Format = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final SimpleDateFormat rfc2822Format = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss Z", Locale.US);

    static {
        // The literal 'Z' and 'GMT' patterns carry no offset, so they must run in UTC; format3
        // reads the offset from the text and keeps the default zone when formatting.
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
     * A string with milliseconds fails format at the '.' where it expects a literal Z, then falls
     * through to format2. If no layout matches, date stays null.
     */
    public Date(String d) {
        try {
            synchronized (format) { date = format.parse(d); }
        } catch (ParseException e) {}

        if (date == null) {
            try {
                synchronized (format2) { date = format2.parse(d); }
            } catch (ParseException e) {}
        }

        if (date == null) {
            try {
                synchronized (format3) { date = format3.parse(d); }
            } catch (ParseException e) {}
        }

        if (date == null) {
            try {
                synchronized (rfc1123Format) { date = rfc1123Format.parse(d); }
            } catch (ParseException e) {}
        }

        if (date == null) {
            try {
                synchronized (rfc2822Format) { date = rfc2822Format.parse(d); }
            } catch (ParseException e) {}
        }

        // The 'X' pattern letter is not available on Android
        if (date == null && !"http://www.android.com".equals(System.getProperty("java.vendor.url"))) {
            // This formatter is created per call rather than shared, so it needs no lock, and a
            // failure here is only printed.
            SimpleDateFormat format4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            try {
                date = format4.parse(d);
            } catch (ParseException e) { e.printStackTrace(); }
        }
    }

    public long getTime() {
        return date.getTime();
    }

    public String getRfcTime() {
        synchronized (format) { return format.format(date); }
    }

    public String getRfcTimeUsingFormat2() {
        synchronized (format2) { return format2.format(date); }
    }

    public String getRfcTimeUsingFormat3() {
        synchronized (format3) { return format3.format(date); }
    }

    public String getRfcTime1123() {
        synchronized (rfc1123Format) { return rfc1123Format.format(date); }
    }

    public String getRfcTime2822() {
        synchronized (rfc2822Format) { return rfc2822Format.format(date); }
    }

    public void setTime(long time) {
        // getDate hands out this same object, so changes made here and changes made by its holders
        // affect each other.
        date.setTime(time);
    }

    public java.util.Date getDate() {
        return date;
    }

    @Override
    public int compareTo(Object another) {
        // Only other Date wrappers can be compared; anything else throws ClassCastException.
        if (!(another instanceof Date)) {
            throw new ClassCastException();
        }
        return date.compareTo(((Date) another).getDate());
    }

    @Override
    public String toJSONString() {
        // Epoch milliseconds, the form fromJSONString expects back.
        return Long.toString(date.getTime());
    }

    @Override
    public Date fromJSONString(String jsonString) {
        // Returns a new instance and leaves this one unchanged; Long.parseLong throws
        // NumberFormatException on non-numeric input.
        Date d = new Date();
        d.setTime(Long.parseLong(jsonString));

        return d;
    }
}
