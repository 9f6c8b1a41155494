package com.albevo.wave_iptv.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

/**
 * Converts programme times (UTC epoch millis from the EPG) to the user's display timeline
 * (UserTimeZoneManager's offset), formats them and tells past, live and upcoming programmes apart.
 */
public final class ProgramTimeResolver {

    /** Where a programme stands against the current time. */
    public enum ProgramTemporalState { PAST, LIVE, UPCOMING, UNKNOWN }

    private ProgramTimeResolver() {
    }

    public static long systemNow() {
        return System.currentTimeMillis();
    }

    /** A programme time moved onto the display timeline (the inverse of adjustToProgramTimeline). */
    public static long toDisplayMillis(Context context, long utcMillis) {
        return UserTimeZoneManager.adjustWithOffset(utcMillis, context);
    }

    public static Date toDisplayDate(Context context, long utcMillis) {
        return new Date(toDisplayMillis(context, utcMillis));
    }

    public static String formatDisplayTime(Context context, long utcMillis, DateFormat format) {
        return format.format(toDisplayDate(context, utcMillis));
    }

    public static String formatDisplayRange(Context context, long startUtcMillis, long endUtcMillis, DateFormat format) {
        return formatDisplayTime(context, startUtcMillis, format) + " - " + formatDisplayTime(context, endUtcMillis, format);
    }

    public static boolean isCurrentProgram(long startUtcMillis, long endUtcMillis, long now) {
        return now >= startUtcMillis && now < endUtcMillis;
    }

    /** 0..100; 0 for an empty or inverted window. */
    public static int computeProgressPercent(long startUtcMillis, long endUtcMillis, long now) {
        if (endUtcMillis <= startUtcMillis) {
            return 0;
        }
        long elapsed = Math.max(0L, Math.min(now - startUtcMillis, endUtcMillis - startUtcMillis));
        return (int) (elapsed * 100L / (endUtcMillis - startUtcMillis));
    }

    public static ProgramTemporalState resolveTemporalState(long startUtcMillis, long endUtcMillis) {
        if (startUtcMillis <= 0 || endUtcMillis <= startUtcMillis) {
            return ProgramTemporalState.UNKNOWN;
        }
        long now = systemNow();
        if (now >= endUtcMillis) {
            return ProgramTemporalState.PAST;
        }
        return now >= startUtcMillis ? ProgramTemporalState.LIVE : ProgramTemporalState.UPCOMING;
    }
}
