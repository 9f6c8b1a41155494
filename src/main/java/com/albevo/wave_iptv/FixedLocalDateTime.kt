package com.albevo.wave_iptv

import com.albevo.wave_iptv.utils.UserTimeZoneManager
import org.threeten.bp.DateTimeException
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

/**
 * Безопасная обёртка вокруг LocalDateTime.now(), чтобы при ошибках системной зоны
 * не было падений. При исключении берём текущее время со смещением программы
 * пользователя.
 */
object FixedLocalDateTime {
    fun now(): LocalDateTime {
        return try {
            LocalDateTime.now()
        } catch (e: DateTimeException) {
            val ctx = MyApplication.appContext()
            val offset = UserTimeZoneManager.getProgramOffsetMinutes(ctx)
            // Offset is in minutes: 180 adds 10,800,000 ms to the current epoch time.
            val instant = Instant.ofEpochMilli(System.currentTimeMillis() + offset * 60_000L)
            // Converts the shifted instant with a UTC offset, since the program offset is already
            // applied, so the result is a local wall-clock time.
            ZoneOffset.UTC
                .let { offsetToUse -> LocalDateTime.ofEpochSecond(instant.epochSecond, instant.nano, offsetToUse) }
        }
    }
}
