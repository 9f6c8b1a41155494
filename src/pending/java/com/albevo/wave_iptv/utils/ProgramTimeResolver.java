package com.albevo.wave_iptv.utils;

import android.content.Context;

/**
 * One clock and one conversion for programme times: guide times are stored in UTC and shown on the
 * timeline of the zone the user picked (UserTimeZoneManager).
 */
public final class ProgramTimeResolver {

    private ProgramTimeResolver() {
    }

    /** The current time in UTC milliseconds. */
    public static long systemNow() {
        return System.currentTimeMillis();
    }

    /** A UTC time moved onto the display timeline (UTC plus the selected zone's display offset). */
    public static long toDisplayMillis(Context context, long utcMillis) {
        return UserTimeZoneManager.adjustWithOffset(utcMillis, context);
    }
}
