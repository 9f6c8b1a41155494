/*
 * Each invoke call builds a new US-locale SimpleDateFormat fixed to UTC, for compact timestamps
 * with a numeric zone offset. The two companion instances differ only in formatIndex.
 */
package app.zalvolin

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Lambda

/**
 * Provides a new "yyyyMMddHHmmss Z" date format with UTC timezone;
 * both indexes build the same format.
 */
class UtcDateFormatProvider(arity: Int, val formatIndex: Int) : Lambda<Any?>(arity), Function0<Any?> {

    override fun invoke(): Any? {
        return when (formatIndex) {
            0 -> SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply {
                // With the zone fixed to UTC, output does not depend on the device zone, and the Z
                // field renders as +0000.
                timeZone = TimeZone.getTimeZone("UTC")
            }
            else -> SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }

    companion object {
        @JvmField
        val UTC_TIMESTAMP_FORMAT = UtcDateFormatProvider(0, 0)

        @JvmField
        val UTC_TIMESTAMP_FORMAT_COPY = UtcDateFormatProvider(0, 1)
    }
}
