package app.epg

import android.view.ViewConfiguration
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Fournisseurs sans capture de valeurs système / de format, sélectionnés par [id] : timeout de
 * long-press, format date/heure localisé et format d'horodatage `yyyyMMddHHmmss Z`.
 */
internal class ConfigValueSupplier private constructor(private val id: Int) :
    Function0<Any> {

    /**
     * Each call builds a new format instance, so callers never share a SimpleDateFormat, which is
     * not thread-safe.
     */
    override fun invoke(): Any = when (id) {
        0 -> ViewConfiguration.getLongPressTimeout()
        1 -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
        else -> SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
    }

    /**
     * The three instances capture nothing, so each can be shared as a single value.
     */
    companion object {
        /** Timeout de long-press du système. */
        val longPressTimeout: () -> Any = ConfigValueSupplier(0)

        /** Format date (moyen) + heure (court) de la locale courante. */
        val dateTimeFormat: () -> Any = ConfigValueSupplier(1)

        /** Format d'horodatage `"yyyyMMddHHmmss Z"`. */
        val timestampFormat: () -> Any = ConfigValueSupplier(2)
    }
}
