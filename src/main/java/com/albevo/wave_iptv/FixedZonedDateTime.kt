package com.albevo.wave_iptv

import com.albevo.wave_iptv.utils.UserTimeZoneManager
import org.threeten.bp.DateTimeException
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

/**
 * Безопасная обёртка вокруг ZonedDateTime.now(), чтобы при ошибках системной зоны
 * не было падений. При исключении берём текущее время со смещением программы
 * пользователя в качестве фиксированной зоны.
 */
object FixedZonedDateTime {
    fun now(): ZonedDateTime {
        return try {
            ZonedDateTime.now()
        } catch (e: DateTimeException) {
            val ctx = MyApplication.appContext()
            val offset = UserTimeZoneManager.getProgramOffsetMinutes(ctx)
            // The user's program offset stands in for the unusable system zone: the instant stays
            // the real now, and the wall-clock time is the one FixedLocalDateTime gives.
            ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.ofTotalSeconds(offset * 60))
        }
    }
}
