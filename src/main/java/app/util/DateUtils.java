package app.util;

import android.util.Log;

import com.albevo.wave_iptv.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SimpleDateFormat instances here are shared and mutable, and SimpleDateFormat is not
 * thread-safe.
 */
public abstract class DateUtils {

    // Formats possibles
    public static final List<SimpleDateFormat> DATE_FORMATS = Arrays.asList(
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US),
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()),
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    );

    // Format EPG "yyyyMMddHHmmss Z"
    public static final SimpleDateFormat TIMESTAMP_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());

    // Format d'affichage "HH:mm"
    public static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Minutes added to every EPG time, read from ServerTimeOffset on each refresh.
     */
    public static int timeOffsetMinutes = 0;

    static {
        // Sets the offset and time zone before any parse.
        refreshTimeZone();
        for (SimpleDateFormat f : DATE_FORMATS) f.setLenient(false);
    }

    /**
     * Convertit un timestamp EPG (yyyyMMddHHmmss +offset) en millisecondes UTC
     */
    public static long parseTimestamp(String timestamp) {
        // Returns 0 for blank or unparsable input, and callers must treat 0 as "unknown".
        if (timestamp == null || timestamp.trim().isEmpty()) return 0;
        try {
            refreshTimeZone(); // force réalignement TZ + offset client
            Date date = TIMESTAMP_FORMAT.parse(timestamp);
            // With an offset of 60, a parsed time gains 3,600,000 ms.
            return (date != null)
                    ? date.getTime() + (timeOffsetMinutes * 60L * 1000L)
                    : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Tente de parser une date dans un format reconnu.
     * @return Date formatée LONG ou originale si aucun format reconnu
     */
    public static synchronized String formatDate(String dateStr) {
        if (dateStr == null || dateStr.trim().isEmpty()) return "";
        String processedDate = dateStr.trim();
        for (SimpleDateFormat format : DATE_FORMATS) {
            try {
                Date date = format.parse(processedDate);
                if (date != null) {
                    return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
                }
            } catch (ParseException ignored) {}
        }
        return processedDate;
    }

    /**
     * Convertit un timestamp (yyyyMMddHHmmss +offset) en heure locale (HH:mm)
     */
    public static String formatTime(String timestamp) {
        try {
            refreshTimeZone();
            Date date = TIMESTAMP_FORMAT.parse(timestamp);
            if (date != null) {
                long millis = date.getTime() + (timeOffsetMinutes * 60L * 1000L);
                return TIME_FORMAT.format(new Date(millis));
            }
        } catch (Exception ignored) {}
        return "--:--";
    }

    /**
     * Parse n'importe quel format de date usuel (sans time offset). The shared formats are not
     * thread-safe, and the films and series imports parse at the same time: one caller at a time.
     */
    public static synchronized long parseDateFlexible(String dateStr) {
        if (dateStr == null || dateStr.trim().isEmpty()) return 0;
        String trimmed = dateStr.trim();

        for (SimpleDateFormat format : DATE_FORMATS) {
            try {
                Date date = format.parse(trimmed);
                if (date != null) return date.getTime();
            } catch (ParseException ignored) {}
        }

        try {
            // Supporte aussi les secondes Unix Timestamp
            long num = Long.parseLong(trimmed);
            // Values below 10^10 are taken as seconds, so 1700000000 becomes 1700000000000 ms.
            return (num < 10_000_000_000L) ? num * 1000 : num;
        } catch (NumberFormatException e) {
            Log.w("DateUtils", "Format de date non reconnu (parseDateFlexible) : " + trimmed);
        }

        return 0;
    }

    /**
     * Convertit une date texte en secondes Unix, bornées à la plage d'un int.
     * @return les secondes Unix, ou 0 si la date n'est pas reconnue
     */
    public static int toUnixSeconds(String dateString) {
        if (dateString == null)
            return 0;
        dateString = dateString.trim();
        if (dateString.isEmpty() || "null".equalsIgnoreCase(dateString)) return 0;

        // tronque microsecondes éventuelles
        int dot = dateString.indexOf('.');
        // A dot at index 0 is left alone. Only a dot further in cuts off the fraction.
        if (dot > 0) dateString = dateString.substring(0, dot);

        // (A) formats connus rapides (parseDateFlexible)
        long ms = parseDateFlexible(dateString);
        if (ms == 0L || dateString.indexOf('T') > 0) {
            // (B) petites variantes ISO "2025-10-08T21:29:00(.123)Z"
            String norm = dateString.replace('T', ' ').replace("Z", "");
            String[] pats = {"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss.SSS","yyyy-MM-dd HH:mm"};
            for (String p : pats) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat(p, Locale.getDefault());
                    f.setLenient(false);
                    Date d = f.parse(norm);
                    if (d != null) { ms = d.getTime(); break; }
                } catch (ParseException ignored) { }
            }
        }
        if (ms == 0L) { // (C) epoch présent dans la chaîne
            // Joins every digit in the string, so "08/10/2025x" gives 8102025 seconds.
            String digits = dateString.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                try {
                    long n = Long.parseLong(digits);
                    ms = (n < 10_000_000_000L) ? n * 1000L : n;
                } catch (NumberFormatException ignored) {}
            }
        }
        // A date that resolves to exactly the epoch also returns 0.
        if (ms == 0L) return 0;

        long unix = ms / 1000L;
        // Clamps rather than overflows. Beyond 2038 the result is Integer.MAX_VALUE.
        if (unix > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (unix < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) unix;
    }

    /**
     * Recharge l'offset en cas de changement d'heure serveur/client
     */
    public static void refreshTimeZone() {
        // Errors are swallowed, so the previous offset and time zone stay in effect.
        try {
            timeOffsetMinutes = com.albevo.wave_iptv.utils.UserTimeZoneManager.getDisplayOffsetMinutes(MyApplication.appContext());
            TimeZone tz = TimeZone.getDefault();
            TIMESTAMP_FORMAT.setTimeZone(tz);
            TIME_FORMAT.setTimeZone(tz);
        } catch (Exception ignored) {}
    }
}
