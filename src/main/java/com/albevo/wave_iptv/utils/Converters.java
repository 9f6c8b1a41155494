package com.albevo.wave_iptv.utils;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Converter Room pour les types personnalisés.
 * Convertit Date ↔ Long (timestamp).
 */
public class Converters {

    /**
     * Convertit un timestamp (Long) en Date.
     *
     * @param value La valeur en millisecondes depuis epoch
     * @return Date correspondante ou null
     */
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // Null passes through both ways so nullable Date columns stay null instead of becoming
        // epoch 0.
        return value == null ? null : new Date(value);
    }

    /**
     * Convertit une Date en timestamp (Long).
     *
     * @param date La date à convertir
     * @return Timestamp en millisecondes ou null
     */
    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
