package com.albevo.wave_iptv.utils;

import androidx.leanback.app.u_2;
import androidx.room.TypeConverter;

import ad.f_2;
import ad.h_2;
import ad.s_2;

/**
 * Convertisseur Room pour date-heure locale ↔ Long (timestamp epoch milli).
 */
public class LocalDateTimeConverter {

    /**
     * Convertit un timestamp (Long) en date-heure locale.
     *
     * @param value Timestamp en millisecondes depuis epoch
     * @return date-heure locale correspondante ou null
     */
    @TypeConverter
    public static h_2 toLocalDateTime(Long value) {
        // Null passes through in both directions so nullable columns stay null.
        if (value == null) {
            return null;
        }
        f_2 instant = f_2.q(value);
        s_2 zone = s_2.f;
        u_2.B(instant, "instant");
        u_2.B(zone, "zone");
        s_2 offset = zone.n().a(instant);
        return h_2.r(instant.a, instant.b, offset);
    }

    /**
     * Convertit une date-heure locale en timestamp (Long).
     *
     * @param dateTime date-heure locale à convertir
     * @return timestamp en millisecondes depuis epoch ou null
     */
    @TypeConverter
    public static Long fromLocalDateTime(h_2 dateTime) {
        // Both directions use s_2.f; changing it in one method and not the other shifts values
        // read back from the database.
        return dateTime == null
                ? null
                : Long.valueOf(f_2.r(dateTime.l(s_2.f), dateTime.b.d).w());
    }
}
