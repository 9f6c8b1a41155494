package app.zalvolin

import android.content.Context
import android.text.format.DateFormat
import app.session.ContentRepository
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase
import java.util.Locale
import kotlin.jvm.internal.Lambda

/**
 * Provides a context-bound value chosen by [caseIndex]: 0 the database,
 * 1 the system date format, otherwise the configured time format.
 */
class ContextValueProvider(
    val contextHolder: ContentRepository,
    val caseIndex: Int
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return when (caseIndex) {
            // 0 returns the shared database instance.
            0 -> AppDatabase.getInstance(contextHolder.context as Context)
            // 1 returns the system's locale date format for this context.
            1 -> DateFormat.getDateFormat(contextHolder.context as Context)
            else -> {
                // Any other index builds a time format from the configured pattern in the current
                // default locale.
                val pattern = AppUtils.getTimeFormat(contextHolder.context as Context)
                AppUtils.createTimeFormat(pattern, Locale.getDefault())
            }
        }
    }
}
