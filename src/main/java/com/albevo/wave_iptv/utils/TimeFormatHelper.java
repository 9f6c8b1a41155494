package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.albevo.wave_iptv.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helper class for time formatting across the app
 */
public class TimeFormatHelper {

    private static final String KEY_TIME_FORMAT = "time_format_preference";
    /**
     * Same preference file as StreamFormatPreferences.PREFS_GENERAL.
     */
    private static final String PREFS_NAME = "IPTVPrefs";

    // Time format constants
    public static final String FORMAT_SYSTEM = "system";
    public static final String FORMAT_12H = "12h";
    public static final String FORMAT_24H = "24h";

    /**
     * Get the time pattern for SimpleDateFormat based on user preference
     * 
     * @param context Application or Activity context
     * @return Time pattern string (e.g., "HH:mm" for 24h, "hh:mm a" for 12h)
     */
    public static String getTimeFormat(Context context) {
        if (context == null) {
            // Without a context there is no system setting to consult, so 24-hour is used.
            return "HH:mm"; // Default to 24-hour
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String preference = prefs.getString(KEY_TIME_FORMAT, FORMAT_SYSTEM);

        // Any unrecognised stored value falls through to the system setting.
        switch (preference) {
            case FORMAT_12H:
                return "hh:mm a";
            case FORMAT_24H:
                return "HH:mm";
            case FORMAT_SYSTEM:
            default:
                // Check system setting
                return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        }
    }

    /**
     * Get the time pattern WITH seconds for SimpleDateFormat based on user preference
     * 
     * @param context Application or Activity context
     * @return Time pattern string (e.g., "HH:mm:ss" for 24h, "hh:mm:ss a" for 12h)
     */
    public static String getTimeFormatWithSeconds(Context context) {
        if (context == null) {
            return "HH:mm:ss"; // Default to 24-hour with seconds
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String preference = prefs.getString(KEY_TIME_FORMAT, FORMAT_SYSTEM);

        switch (preference) {
            case FORMAT_12H:
                return "hh:mm:ss a";
            case FORMAT_24H:
                return "HH:mm:ss";
            case FORMAT_SYSTEM:
            default:
                // Check system setting
                return DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss a";
        }
    }

    /**
     * Check if 24-hour format is enabled
     * 
     * @param context Application or Activity context
     * @return true if 24-hour format is enabled, false for 12-hour
     */
    public static boolean is24HourFormat(Context context) {
        if (context == null) {
            return true;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String preference = prefs.getString(KEY_TIME_FORMAT, FORMAT_SYSTEM);

        switch (preference) {
            case FORMAT_12H:
                return false;
            case FORMAT_24H:
                return true;
            case FORMAT_SYSTEM:
            default:
                return DateFormat.is24HourFormat(context);
        }
    }

    /**
     * Format a timestamp as a time string using the current preference
     * 
     * @param context Application or Activity context
     * @param timeMillis Timestamp in milliseconds
     * @return Formatted time string
     */
    public static String formatTime(Context context, long timeMillis) {
        // A new SimpleDateFormat per call, because the pattern may change between calls and the
        // class is not thread-safe. Uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(getTimeFormat(context), Locale.getDefault());
        return sdf.format(new java.util.Date(timeMillis));
    }

    /**
     * Format a timestamp as a time string WITH seconds using the current preference
     * 
     * @param context Application or Activity context
     * @param timeMillis Timestamp in milliseconds
     * @return Formatted time string with seconds
     */
    public static String formatTimeWithSeconds(Context context, long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(getTimeFormatWithSeconds(context), Locale.getDefault());
        return sdf.format(new java.util.Date(timeMillis));
    }

    /**
     * Get the current time format preference
     * 
     * @param context Application or Activity context
     * @return Current format preference (FORMAT_SYSTEM, FORMAT_12H, or FORMAT_24H)
     */
    public static String getTimeFormatPreference(Context context) {
        if (context == null) {
            return FORMAT_SYSTEM;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TIME_FORMAT, FORMAT_SYSTEM);
    }

    /**
     * Set the time format preference
     * 
     * @param context Application or Activity context
     * @param format Format preference to set
     */
    public static void setTimeFormatPreference(Context context, String format) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The value is stored as given; values other than the three constants behave like
        // FORMAT_SYSTEM on read.
        prefs.edit().putString(KEY_TIME_FORMAT, format).apply();
    }

    /**
     * Get a short label for the current time format
     * 
     * @param context Application or Activity context
     * @return Label string (e.g., "24H", "12H")
     */
    public static String getTimeFormatLabel(Context context) {
        if (context == null) {
            // Fixed fallback text, since string resources need a context.
            return "24H";
        }

        String preference = getTimeFormatPreference(context);
        
        switch (preference) {
            case FORMAT_12H:
                return context.getString(R.string.prefs_time_format_12h_short);
            case FORMAT_24H:
                return context.getString(R.string.prefs_time_format_24h_short);
            case FORMAT_SYSTEM:
            default:
                // Return system-based label
                return DateFormat.is24HourFormat(context) ? 
                    context.getString(R.string.prefs_time_format_system_24h) : 
                    context.getString(R.string.prefs_time_format_system_12h);
        }
    }
}
