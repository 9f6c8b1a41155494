package app.data

import android.content.SharedPreferences

/**
 * The subtitle service settings the user picks: whether subtitles are fetched, and the preferred
 * language code (null or blank: the player's own track languages are used).
 */
class OpenSubtitlesPreferences(val prefs: SharedPreferences) {
    val sharedPreferences: SharedPreferences get() = prefs

    fun getEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    fun getPreferredLanguage(): String? = prefs.getString(KEY_LANGUAGE, null)

    fun setPreferredLanguage(language: String?) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply()
    }

    companion object {
        const val KEY_ENABLED = "open_subtitles_enabled"
        const val KEY_LANGUAGE = "open_subtitles_pref_lang"
    }
}

/** The signed-in session: token, refresh token, expiry and user name. */
class OpenSubtitlesAuthStore(private val prefs: SharedPreferences) {
    fun prefs(): SharedPreferences = prefs

    val token: String? get() = prefs.getString("token", null)
    val refreshToken: String? get() = prefs.getString("refresh_token", null)
    val username: String? get() = prefs.getString("username", null)

    /** Expiry in epoch milliseconds, 0 when unknown. */
    val expiresAtMs: Long get() = prefs.getLong("expires_at_ms", 0L)

    fun save(token: String, refreshToken: String?, expiresAt: Long?, username: String?) {
        val expiryMs = when {
            expiresAt == null -> 0L
            expiresAt < 100_000_000_000L -> expiresAt * 1000L // given in seconds
            else -> expiresAt
        }
        prefs.edit()
            .putString("token", token)
            .putString("refresh_token", refreshToken)
            .putLong("expires_at_ms", expiryMs)
            .apply { if (username != null) putString("username", username) }
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
