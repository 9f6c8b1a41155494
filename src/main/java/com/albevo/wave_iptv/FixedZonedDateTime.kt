package com.albevo.wave_iptv

import com.albevo.wave_iptv.utils.UserTimeZoneManager
import org.threeten.bp.DateTimeException
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Безопасная обёртка вокруг ZonedDateTime.now(), чтобы при ошибках системной зоны
 * не было падений. При исключении берём текущее время со смещением программы
 * пользователя в системной зоне.
 */
object FixedZonedDateTime {
    fun now(): ZonedDateTime {
        return try {
            ZonedDateTime.now()
        } catch (e: DateTimeException) {
            val ctx = MyApplication.appContext()
            val offset = UserTimeZoneManager.getProgramOffsetMinutes(ctx)
            val instant = Instant.ofEpochMilli(System.currentTimeMillis() + offset * 60_000L)
            // Same program-offset shift as FixedLocalDateTime, but keeps the system zone attached.
            ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())
        }
    }
}
