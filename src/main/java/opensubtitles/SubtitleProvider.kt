package opensubtitles

import app.data.OpenSubtitlesPreferences

/**
 * What the players and the settings screen ask of the subtitle service
 * (implemented by app.data.OpenSubtitlesRepository).
 */
interface SubtitleProvider {
    val preferences: OpenSubtitlesPreferences

    suspend fun setEnabled(enabled: Boolean)

    /** True when a session token is held (refreshing it first when it has expired). */
    suspend fun ensureValidSession(): Boolean

    /** True when the service answers with the held token. */
    suspend fun isConnected(): Boolean

    suspend fun getAvailableLanguages(forceRefresh: Boolean): List<OpenSubtitlesLanguage>

    suspend fun searchSubtitles(
        query: String,
        season: Int?,
        episode: Int?,
        languages: List<String>,
        type: MediaType
    ): List<OpenSubtitleCandidate>

    suspend fun fetchSubtitleFile(candidate: OpenSubtitleCandidate, contentId: String): OpenSubtitleFile?
}
