/*
 * Converts EPG timestamps of the form yyyyMMddHHmmss with an optional trailing zone offset into
 * the same fourteen digits in UTC followed by " +0000". normalize first checks the input against
 * pattern and appends the suffix directly when the offset is zero. Otherwise it parses the offset
 * into signed minutes, shifts a UTC Calendar back by that amount and formats the result. Input
 * that does not match, has no offset or fails to parse is returned trimmed but otherwise
 * unchanged. Every non-blank outcome is stored in a shared map keyed by the trimmed input, which
 * putCache bounds by clearing it entirely.
 */
package app.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EpgTimeUtils {
    /**
     * Group 1 is exactly fourteen digits. Group 2 is an optional offset such as Z, +0500 or
     * -05:30, and whitespace may come before it.
     */
    public static final Pattern pattern = Pattern.compile("^(\\d{14})(?:\\s*([+-]\\d{2}:?\\d{2}|Z))?$");

    /**
     * The map is shared across threads. Two callers normalizing the same stamp at once may both
     * compute it, and both store the same value.
     */
    public static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    private static final int MAX_CACHE_SIZE = 32768;
    /** Stores a result; the whole cache is cleared once it reaches its limit. */
    public static void putCache(String trimmed, String out) {
        if (out == null) {
            return;
        }
        if (cache.size() >= MAX_CACHE_SIZE) {
            cache.clear();
        }
        cache.put(trimmed, out);
    }

    public static String appendUtcOffset(String stamp) {
        // Only a bare 14-character stamp gets the suffix. Anything else, including null, is
        // returned as given.
        if (stamp != null && stamp.length() == 14) return stamp + " +0000";
        return stamp;
    }

    /**
     * Normalize an EPG time stamp to UTC,
     * examples:
     *
     * 20250112234500 -0500 -> 20250113044500 +0000
     *
     * The timezone is expected at the end, examples:
     * Z, +0000, -0500, +03:00
     */
    public static String normalize(String inputTime) {
        if (inputTime == null) {
            return null;
        }
        String timeStamp = inputTime.trim();
        // Blank input returns the empty string and is never cached.
        if (timeStamp.isEmpty()) return timeStamp;
        String cached = cache.get(timeStamp);
        if (cached != null) return cached;

        final Matcher matcher = pattern.matcher(timeStamp);
        if (!matcher.matches()) {
            // Non-matching input is cached as itself, so repeated lookups skip the regex.
            putCache(timeStamp, timeStamp);
            return timeStamp;
        }

        String baseTimestamp = matcher.group(1);
        String zoneOffset = matcher.group(2);
        if (zoneOffset == null) {
            // A stamp without an offset is returned without the " +0000" suffix, because its zone
            // is unknown.
            putCache(timeStamp, timeStamp);
            return timeStamp;
        }

        // Zero offsets need no arithmetic. For example, "20250112234500Z" becomes "20250112234500
        // +0000".
        if ("Z".equalsIgnoreCase(zoneOffset) || "+0000".equals(zoneOffset) || "+00:00".equals(zoneOffset)) {
            String out = appendUtcOffset(baseTimestamp);
            putCache(timeStamp, out);
            return out;
        }

        // MIN_VALUE means the offset was not parsed. After the colon is removed, the regex leaves
        // a sign plus four digits.
        int offsetMinutes = Integer.MIN_VALUE;
        try {
            String cleanOffset = zoneOffset.replace(":", "");
            if (cleanOffset.length() >= 5) {
                int sign = cleanOffset.charAt(0) == '-' ? -1 : 1;
                int hours = Integer.parseInt(cleanOffset.substring(1, 3));
                int minutes = Integer.parseInt(cleanOffset.substring(3, 5));
                // Example: "-05:30" becomes "-0530", which gives -(5*60+30) = -330 minutes.
                offsetMinutes = sign * ((hours * 60) + minutes);
            }
        } catch (Exception e) {
            Log.w("EpgTimeUtils", "Failed to extract offset minutes from: " + zoneOffset, e);
        }

        if (offsetMinutes == Integer.MIN_VALUE) {
            putCache(timeStamp, timeStamp);
            return timeStamp;
        }

        long utcMillis = Long.MIN_VALUE;
        if (baseTimestamp != null && baseTimestamp.length() == 14) {
            try {
                int year = Integer.parseInt(baseTimestamp.substring(0, 4));
                // Calendar months are zero-based, so "01" becomes 0.
                int month = Integer.parseInt(baseTimestamp.substring(4, 6)) - 1;
                int day = Integer.parseInt(baseTimestamp.substring(6, 8));
                int hour = Integer.parseInt(baseTimestamp.substring(8, 10));
                int minute = Integer.parseInt(baseTimestamp.substring(10, 12));
                int second = Integer.parseInt(baseTimestamp.substring(12, 14));

                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.set(year, month, day, hour, minute, second);
                cal.set(Calendar.MILLISECOND, 0);
                // Subtracting the offset turns local time into UTC. For example, 23:45 at -0500
                // plus 300 minutes gives 04:45 on the next day.
                cal.add(Calendar.MINUTE, -offsetMinutes);
                utcMillis = cal.getTimeInMillis();
            } catch (Exception e) {
                Log.w("EpgTimeUtils", "Failed to convert base timestamp to UTC millis: " + baseTimestamp, e);
            }
        }

        if (utcMillis == Long.MIN_VALUE) {
            putCache(timeStamp, timeStamp);
            return timeStamp;
        }

        String out;
        try {
            // Same form as appendUtcOffset: one space before "+0000".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            out = formatter.format(new Date(utcMillis));
        } catch (Exception e) {
            Log.w("EpgTimeUtils", "Failed to format UTC timestamp, millis=" + utcMillis, e);
            // If formatting fails, this fallback formats the digits without the literal and adds
            // the suffix through appendUtcOffset.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            out = appendUtcOffset(formatter.format(new Date(utcMillis)));
        }
        putCache(timeStamp, out);
        return out;
    }
}
