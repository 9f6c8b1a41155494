package com.albevo.wave_iptv.utils;

import androidx.room.TypeConverter;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import java.util.Objects;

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
    public static LocalDateTime toLocalDateTime(Long value) {
        // Null passes through in both directions so nullable columns stay null.
        if (value == null) {
            return null;
        }
        Instant instant = Instant.ofEpochMilli(value);
        ZoneOffset zone = ZoneOffset.UTC;
        Objects.requireNonNull(instant, "instant");
        Objects.requireNonNull(zone, "zone");
        ZoneOffset offset = zone.getRules().getOffset(instant);
        return LocalDateTime.ofEpochSecond(instant.getEpochSecond(), instant.getNano(), offset);
    }

    /**
     * Convertit une date-heure locale en timestamp (Long).
     *
     * @param dateTime date-heure locale à convertir
     * @return timestamp en millisecondes depuis epoch ou null
     */
    @TypeConverter
    public static Long fromLocalDateTime(LocalDateTime dateTime) {
        // Both directions use UTC; changing it in one method and not the other shifts values
        // read back from the database.
        return dateTime == null
                ? null
                : Long.valueOf(Instant.ofEpochSecond(dateTime.toEpochSecond(ZoneOffset.UTC), dateTime.getNano()).toEpochMilli());
    }
}
