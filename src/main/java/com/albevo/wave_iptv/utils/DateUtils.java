/*
 * Converts date strings from IPTV sources into display strings, epoch milliseconds or epoch
 * seconds, and formats EPG times for display. All formats are shared static SimpleDateFormat
 * instances. The EPG methods first call refreshDisplayTimeZone, which re-reads a per-user minute
 * offset into displayOffsetMinutes and points the formats at the device default zone. They then
 * add that offset to each parsed instant through applyOffset. The plain-date methods try
 * INPUT_FORMATS in list order and never apply the offset. Unparseable input is reported by a
 * sentinel: 0, null, the trimmed input or a "--:--" placeholder, depending on the method.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.albevo.wave_iptv.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilitaire de manipulation des dates et heures.
 * Parse et formate les dates IPTV, en français et au format EPG.
 */
public class DateUtils {

    private static final String TAG = "DateUtils";

    // Formats possibles pour le parsing de dates
    private static final List<SimpleDateFormat> INPUT_FORMATS = Arrays.asList(
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US),
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()),
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    );

    /**
     * This is the output of formatDate. Its zone is never reset by refreshDisplayTimeZone, so it
     * keeps the default zone from class-load time.
     */
    private static final SimpleDateFormat OUTPUT_FORMAT =
            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * The trailing Z reads or prints an RFC 822 offset such as +0100, so parsed EPG times carry
     * their own zone and become absolute instants.
     */
    private static final SimpleDateFormat EPG_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());

    private static final SimpleDateFormat HOUR_MINUTE_FORMAT =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("dd/MM", Locale.getDefault());

    private static final SimpleDateFormat HOUR_MINUTE_FORMAT_12H =
            new SimpleDateFormat("h:mm a", Locale.getDefault());

    /**
     * Shared by all calls and overwritten by every refresh. It stays 0 until a refresh succeeds
     * and keeps its last value when one fails.
     */
    private static int displayOffsetMinutes = 0;

    static {
        // Runs at class load. If the application context or the offset cannot be read yet, the
        // exception is swallowed and the offset stays 0 until a later refresh.
        refreshDisplayTimeZone();
        // Strict parsing makes out-of-range fields fail instead of rolling over. For example,
        // month 13 in MM/dd/yyyy is rejected, so the next pattern, dd/MM/yyyy, gets to try the
        // text.
        for (SimpleDateFormat f : INPUT_FORMATS) f.setLenient(false);
    }

    private static long applyOffset(long rawMillis) {
        // The long cast keeps the multiplication out of int range; an offset of 60 minutes adds
        // 3,600,000 ms.
        return rawMillis + (long) displayOffsetMinutes * 60L * 1000L;
    }

    /**
     * Convertit une date EPG en ms en appliquant le fuseau utilisateur.
     */
    public static long convertEPGTimeToMillis(String epgTime) {
        // Blank input and parse failure both return 0, which callers cannot tell apart from the
        // epoch itself.
        if (epgTime == null || epgTime.trim().isEmpty()) return 0L;

        try {
            // Refreshing first picks up an offset changed since the last call.
            refreshDisplayTimeZone();
            Date date = EPG_FORMAT.parse(epgTime);
            return date != null ? applyOffset(date.getTime()) : 0L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Formate une date brute en format unifié jj-MM-yyyy.
     */
    public static String formatDate(String rawDate) {
        if (rawDate == null || rawDate.trim().isEmpty()) return "";

        String trimmed = rawDate.trim();

        // The first format that parses wins, and DateFormat.parse accepts a matching prefix, so
        // the date-and-time formats come first; list order matters.
        for (DateFormat format : INPUT_FORMATS) {
            try {
                Date parsed = format.parse(trimmed);
                // "2025-07-02" fails the four date-and-time patterns and matches yyyy-MM-dd,
                // giving "02-07-2025". "03/07/2025 10:00:00" matches MM/dd first and becomes
                // "07-03-2025". "13/07/2025 10:00:00" is rejected there, is read as dd/MM and
                // gives "13-07-2025".
                return OUTPUT_FORMAT.format(parsed);
            } catch (ParseException ignored) {}
        }

        // Unrecognised text comes back trimmed but otherwise unchanged, never empty.
        return trimmed;
    }

    /**
     * Formate une date avec mois en toutes lettres (ex: 02 juillet 2025).
     */
    public static String formatDateWithMonthInLetters(String rawDateString) {
        if (rawDateString == null || rawDateString.trim().isEmpty()) return "";

        String trimmed = rawDateString.trim();
        // Built on each call with a fixed French locale, so month names are French whatever the
        // device language; "13/07/2025" falls through to dd/MM/yyyy and gives "13 juillet 2025".
        DateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("fr", "FR"));

        for (DateFormat inputFormat : INPUT_FORMATS) {
            try {
                Date parsedDate = inputFormat.parse(trimmed);
                return outputFormat.format(parsedDate);
            } catch (ParseException ignored) {}
        }

        return trimmed;
    }

    /**
     * Formate une date EPG complète (yyyyMMddHHmmss Z) -> HH:mm
     */
    public static String formatEPGTimeToHourMinute(String epgTime) {
        // A null or malformed epgTime throws inside the try, so every failure ends as "--:--".
        try {
            refreshDisplayTimeZone();
            Date date = EPG_FORMAT.parse(epgTime);
            // Example: an EPG time of 20:00 in the default zone with a 60-minute offset prints
            // 21:00.
            Date resolved = date != null ? new Date(applyOffset(date.getTime())) : null;
            return date != null ? HOUR_MINUTE_FORMAT.format(resolved) : "--:--";
        } catch (Exception e) {
            return "--:--";
        }
    }

    /**
     * Formate une date EPG avec jour (ex: 20h00-21h30 (03/07) ou 8:00 PM-9:30 PM (03/07)).
     */
    public static String formatEPGTimeWithDate(String startTime, String endTime, Context context) {
        try {
            refreshDisplayTimeZone();
            DateFormat epgFormat = EPG_FORMAT;
            Date startDate = epgFormat.parse(startTime);
            Date endDate = epgFormat.parse(endTime);
            if (startDate == null || endDate == null) return "--:-- - --:--";

            TimeZone timeZone = TimeZone.getDefault();

            // Picks the pattern from the 12/24-hour setting of the given context.
            DateFormat hourFormat = android.text.format.DateFormat.is24HourFormat(context)
                    ? new SimpleDateFormat("HH'h'mm", Locale.getDefault())
                    : new SimpleDateFormat("h:mm a", Locale.getDefault());
            hourFormat.setTimeZone(timeZone);

            DateFormat dayFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
            dayFormat.setTimeZone(timeZone);

            // Both ends get the offset, but only the start feeds the day label, so a programme
            // from 23:30 to 00:30 shows the start day.
            Date resolvedStart = new Date(applyOffset(startDate.getTime()));
            Date resolvedEnd = new Date(applyOffset(endDate.getTime()));

            return hourFormat.format(resolvedStart) +
                    "-" +
                    hourFormat.format(resolvedEnd) +
                    " (" +
                    dayFormat.format(resolvedStart) +
                    ")";
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du formatage de la date EPG avec date", e);
            return "--:-- - --:--";
        }
    }

    /**
     * Renvoie la date courante au format EPG.
     */
    public static String getCurrentDateTimeInEPGFormat() {
        refreshDisplayTimeZone();
        // Shifts the current instant by the display offset, then prints it in the EPG pattern with
        // the default zone's offset suffix.
        return EPG_FORMAT.format(new Date(applyOffset(System.currentTimeMillis())));
    }

    /**
     * Parse une date brute en timestamp Unix (ms).
     */
    public static long parseDate(String rawDateString) {
        if (rawDateString == null || rawDateString.trim().isEmpty()) return 0;

        String trimmed = rawDateString.trim();

        for (DateFormat format : INPUT_FORMATS) {
            try {
                Date date = format.parse(trimmed);
                if (date != null) return date.getTime();
            } catch (ParseException ignored) {}
        }

        // Tente un parsing en secondes/millisecondes si c’est un entier simple
        try {
            long raw = Long.parseLong(trimmed);
            // Values below 10,000,000,000 are taken as seconds and scaled, so 1720000000 becomes
            // 1720000000000 ms; larger values are kept as milliseconds.
            return raw < 10_000_000_000L ? raw * 1000 : raw;
        } catch (NumberFormatException ignored) {}

        Log.w(TAG, "Format de date non reconnu (parseDateFlexible) : " + trimmed);
        // 0 is the "not recognised" result.
        return 0;
    }

    /**
     * Parse une date brute en objet Date.
     */
    @Nullable
    public static Date parseDateFlexible(String rawDate) {
        if (rawDate == null || rawDate.trim().isEmpty()) return null;
        String trimmed = rawDate.trim();

        for (DateFormat format : INPUT_FORMATS) {
            try {
                Date date = format.parse(trimmed);
                if (date != null) return date;
            } catch (ParseException ignored) {}
        }

        // Tente un parsing en secondes/millisecondes si c’est un entier simple
        try {
            long raw = Long.parseLong(trimmed);
            // Uses the same seconds-or-milliseconds threshold as parseDate.
            raw = raw < 10_000_000_000L ? raw * 1000 : raw;
            return new Date(raw);
        } catch (NumberFormatException ignored) {}

        Log.w(TAG, "Format de date non reconnu (parseDateFlexible) : " + trimmed);
        return null;
    }

    /**
     * Reduces a date string to whole epoch seconds, or 0 when nothing can be read. It strips any
     * fraction, tries parseDate, re-parses ISO-style text that has a 'T', falls back to the bare
     * digits, and finally clamps the result to the int range.
     */
    public static int parseToEpochSeconds(String raw) {
        if (raw == null) return 0;

        String value = raw.trim();
        if (value.isEmpty()) return 0;
        // A literal "null" string, in any case, is treated like a missing value.
        if ("null".equalsIgnoreCase(value)) return 0;

        int dotIndex = value.indexOf('.');
        // Everything from the first dot on is dropped, fraction and trailing Z alike, so
        // "2025-07-02T20:00:00.123Z" becomes "2025-07-02T20:00:00". A dot at index 0 is kept.
        if (dotIndex > 0) {
            value = value.substring(0, dotIndex);
        }

        long epochMillis = parseDate(value);
        // The 'T' check is needed because parseDate accepts a prefix: on "2025-07-02T20:00:00" it
        // stops at yyyy-MM-dd and returns midnight. The text is therefore re-parsed with a space
        // in place of 'T' so the 20:00 is kept.
        if (epochMillis == 0 || value.indexOf('T') > 0) {
            // With Z removed, the time is read in the device default zone rather than UTC.
            String normalized = value.replace('T', ' ').replace("Z", "");
            String[] patterns = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm"};
            for (String pattern : patterns) {
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.getDefault());
                fmt.setLenient(false);
                try {
                    Date parsed = fmt.parse(normalized);
                    if (parsed != null) {
                        epochMillis = parsed.getTime();
                        break;
                    }
                } catch (ParseException ignored) {
                    // continue with next pattern
                }
            }
        }

        if (epochMillis == 0) {
            // Last resort: every non-digit is removed and the rest is read as seconds or
            // milliseconds with the same 10,000,000,000 threshold. A digit string too large for a
            // long leaves 0.
            String digits = value.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                try {
                    long numeric = Long.parseLong(digits);
                    epochMillis = numeric < 10_000_000_000L ? numeric * 1000 : numeric;
                } catch (NumberFormatException ignored) {
                    // will fall through to return 0
                }
            }
        }

        if (epochMillis == 0) return 0;

        long epochSeconds = epochMillis / 1000;
        // Seconds outside the int range are clamped to Integer.MAX_VALUE or Integer.MIN_VALUE
        // instead of wrapping.
        if (epochSeconds > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (epochSeconds < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) epochSeconds;
    }

    /**
     * Reads the per-user offset for the application context from UserTimeZoneManager, then resets
     * the four shared output formats to the device default zone. A failure while reading the
     * offset leaves both the previous offset and the previous zones in place.
     */
    private static void refreshDisplayTimeZone() {
        try {
            Context context = MyApplication.appContext();
            displayOffsetMinutes = UserTimeZoneManager.getDisplayOffsetMinutes(context);
            TimeZone tz = TimeZone.getDefault();
            EPG_FORMAT.setTimeZone(tz);
            HOUR_MINUTE_FORMAT.setTimeZone(tz);
            DATE_FORMAT.setTimeZone(tz);
            HOUR_MINUTE_FORMAT_12H.setTimeZone(tz);
        } catch (Exception ignored) {}
    }

    /**
     * Lets callers apply a new zone or offset at once. The EPG methods refresh on every call
     * anyway, and formats that refresh does not touch, such as OUTPUT_FORMAT and INPUT_FORMATS,
     * are unaffected.
     */
    public static void onTimeZoneChanged() {
        refreshDisplayTimeZone();
    }
}
