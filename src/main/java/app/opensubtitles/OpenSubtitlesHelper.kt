/*
 * Fetches subtitle languages and a subtitle track from a SubtitleProvider and turns the track into
 * a media3 SubtitleConfiguration. Both functions block the calling thread with runBlocking until
 * the provider answers or a timeout passes. Failures are logged as warnings and returned as an
 * empty list or null rather than thrown. fetchSubtitle calls the provider in a fixed order:
 * enabled flag, session check, connectivity, search, then file download.
 */
package app.opensubtitles

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import opensubtitles.OpenSubtitlesLanguage
import opensubtitles.SubtitleProvider
import com.albevo.wave_iptv.R
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import opensubtitles.MediaType

object OpenSubtitlesHelper {
    private const val TAG = "OpenSubtitlesPlayer"

    fun fetchLanguages(repository: SubtitleProvider): List<OpenSubtitlesLanguage> {
        return runCatching {
            runBlocking(EmptyCoroutineContext) {
                repository.getAvailableLanguages(forceRefresh = false)
            }
        }.onFailure { error ->
            Log.w(TAG, "Failed to fetch OpenSubtitles languages", error)
        }.getOrElse {
            // Any failure, including one from the cached language lookup, yields an empty list, so
            // callers cannot tell "no languages" from an error.
            emptyList()
        }
    }

    fun fetchSubtitle(
        context: Context,
        repository: SubtitleProvider,
        query: String?,
        contentType: MediaType,
        season: Int?,
        episode: Int?,
        contentId: String,
        fallbackLanguages: ArrayList<String?>
    ): MediaItem.SubtitleConfiguration? {
        // A null or blank query returns null before any provider call or blocking.
        if (query.isNullOrBlank()) return null
        return runCatching {
            runBlocking(EmptyCoroutineContext) {
                SystemClock.elapsedRealtime()
                // The whole sequence shares one 15-second budget, and running out returns null.
                // The inner 3 s and 12 s limits count against it, so a slow search leaves less
                // time for downloads.
                withTimeoutOrNull(15_000L) {
                    // Each gate treats an exception the same as false and stops with null, so a
                    // broken preference store disables fetching instead of crashing.
                    val enabled = runCatching { repository.preferences.getEnabled() }.getOrDefault(false)
                    if (!enabled) return@withTimeoutOrNull null
                    val sessionValid = runCatching { repository.ensureValidSession() }.getOrDefault(false)
                    if (!sessionValid) return@withTimeoutOrNull null
                    val canCall = runCatching { repository.isConnected() }.getOrDefault(false)
                    if (!canCall) return@withTimeoutOrNull null
                    val preferredLang = runCatching { repository.preferences.getPreferredLanguage() }
                        .getOrNull()
                        ?.trim()
                        ?.takeIf { it.isNotBlank() }
                    // A non-blank preferred language replaces the fallback list entirely rather
                    // than being tried first.
                    val orderedLanguages: List<String?> = if (!preferredLang.isNullOrBlank()) {
                        listOf(preferredLang)
                    } else {
                        fallbackLanguages
                    }
                    // Blank, null and "und" entries are dropped, the rest are reduced to lowercase
                    // primary subtags, and duplicates are removed. For example, ["pt_BR", "und",
                    // "PT", null] becomes ["pt"].
                    val normalizedLanguages = orderedLanguages
                        .mapNotNull { lang ->
                            (lang?.trim() ?: "")
                                .takeIf { it.isNotBlank() }
                                ?.takeIf { it != "und" }
                                ?.let { normalizeLanguage(it) }
                        }
                        .distinct()
                    if (normalizedLanguages.isEmpty()) {
                        return@withTimeoutOrNull null
                    }
                    // A search that times out is treated as no candidates.
                    val candidates = withTimeoutOrNull(3_000L) {
                        repository.searchSubtitles(
                            query = query,
                            season = season,
                            episode = episode,
                            languages = normalizedLanguages,
                            type = contentType
                        )
                    }.orEmpty()
                    // Candidates are tried in search order. A download that times out or returns
                    // null moves on to the next one, and the first success is returned.
                    for (candidate in candidates) {
                        val file = withTimeoutOrNull(12_000L) {
                            repository.fetchSubtitleFile(candidate, contentId)
                        } ?: continue
                        val builder = MediaItem.SubtitleConfiguration.Builder(file.uri)
                            .setMimeType(file.mimeType)
                            .setLanguage(candidate.language)
                            .setLabel(context.getString(R.string.opensubtitles_track_label_format, candidate.language))
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        return@withTimeoutOrNull builder.build()
                    }
                    null
                }
            }
        }.onFailure { error ->
            Log.w(TAG, "Failed to fetch OpenSubtitles", error)
        }.getOrNull()
    }

    // Keeps only the primary language subtag ("pt_BR" -> "pt"), lowercased.
    private fun normalizeLanguage(language: String): String? {
        val primary = language.replace('_', '-').split('-').firstOrNull()?.trim().orEmpty()
        // A tag with a leading separator, such as "-en", splits to an empty first part and returns
        // null, which the caller's mapNotNull drops.
        return if (primary.isNotBlank()) primary.lowercase(Locale.ROOT) else null
    }
}
