package com.albevo.wave_iptv.utils;

/**
 * Thin facade; both methods delegate to DateUtils, where the time zone and offset handling lives.
 */
public class DateTimeUtils {

    private DateTimeUtils() {
        // Constructeur privé pour empêcher l'instanciation
    }

    /**
     * Convertit une date au format EPG (yyyyMMddHHmmss Z) en une heure au format HH:mm.
     */
    public static String formatEPGTimeToHourMinute(String epgTime) {
        return DateUtils.formatEPGTimeToHourMinute(epgTime);
    }

    /**
     * Obtient la date et l'heure actuelles au format EPG (yyyyMMddHHmmss Z).
     */
    public static String getCurrentDateTimeInEPGFormat() {
        return DateUtils.getCurrentDateTimeInEPGFormat();
    }
}
