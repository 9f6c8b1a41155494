package com.albevo.wave_iptv.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classe utilitaire pour la manipulation et le formatage des dates.
 */
public class DateUtils {

    /**
     * Formate un timestamp en format de date lisible (ex: "25 Oct 2024").
     * @param timestamp Le timestamp en millisecondes.
     * @return La date formatée ou un message d'erreur.
     */
    public static String formatTimestampToReadableDate(long timestamp) {
        // Zero and negative timestamps are treated as unset rather than formatted as dates near
        // the epoch.
        if (timestamp <= 0) {
            return "N/A";
        }
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe; month names
            // follow the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            return sdf.format(new Date(timestamp));
        } catch (Exception e) {
            return "Validation Date Invalide";
        }
    }
}
