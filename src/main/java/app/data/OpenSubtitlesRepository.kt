/*
 * Talks to the subtitle web service through a Retrofit interface, keeping the session in one
 * preference file and the user's settings in another. Session calls save or clear tokens in the
 * auth store. Every later request sends the stored token as a bearer header, along with the API
 * key and a user agent, and ensureValidSession refreshes an expired token. Search turns service
 * results into ranked candidates, and fetchSubtitleFile downloads a chosen candidate once into the
 * cache and returns it as a local SubRip file. One instance is shared through getInstance.
 */
package app.data

import android.content.Context
import android.net.Uri
import androidx.media3.common.MimeTypes
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.DownloadRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LoginRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.RefreshRequestDto
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import opensubtitles.MediaType
import opensubtitles.OpenSubtitleCandidate
import opensubtitles.OpenSubtitleFile
import opensubtitles.OpenSubtitlesInfos
import opensubtitles.OpenSubtitlesLanguage
import opensubtitles.OpenSubtitlesQuota
import opensubtitles.SubtitleProvider
import opensubtitles.api.OpenSubtitlesApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The subtitle service client over [OpenSubtitlesApi]: session (login, refresh, logout), account
 * infos and quota, languages, search and download. Downloaded files are kept in the cache folder.
 * The service address is the setting `opensubtitles.base.url` (system property).
 */
class OpenSubtitlesRepository private constructor(context: Context) : SubtitleProvider {
    /**
     * Only the application context is kept, since the shared instance is held in a static field.
     */
    private val appContext: Context = context.applicationContext

    override val preferences = OpenSubtitlesPreferences(
        appContext.getSharedPreferences("open_subtitles", Context.MODE_PRIVATE)
    )
    /**
     * This is a separate file from preferences, so logout's clear() removes the session without
     * touching the user's settings.
     */
    val authStore = OpenSubtitlesAuthStore(
        appContext.getSharedPreferences("open_subtitles_auth", Context.MODE_PRIVATE)
    )

    private val httpClient = OkHttpClient.Builder().dns(app.dns.DohResolver()).build()
    /**
     * The client is built on first use, so the base URL system property is read once, at the first
     * request; setting it later has no effect on this instance.
     */
    private val api: OpenSubtitlesApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("opensubtitles.base.url", DEFAULT_BASE_URL)!!)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(OpenSubtitlesApi::class.java)
    }
    private val userAgent: String get() = "${appContext.packageName} v1.0"

    /**
     * Filled by fetchLanguages, read by getAvailableLanguages and emptied by logout. It is
     * volatile so a list written on an IO thread is seen by other threads.
     */
    @Volatile private var cachedLanguages: List<OpenSubtitlesLanguage>? = null

    /** The signed-in session that [login] returns. */
    data class Session(val token: String, val user: User?)
    data class User(val username: String?)

    private fun bearer(): String = "Bearer ${authStore.token.orEmpty()}"

    /**
     * Failures, including a reply without a token, come back as a failed Result rather than an
     * exception. On success the token, refresh token, expiry and the typed username are stored.
     */
    suspend fun login(username: String, password: String): Result<Session> = withContext(Dispatchers.IO) {
        runCatching {
            val response = api.login(LoginRequestDto(username, password), API_KEY, userAgent)
            val token = response.token ?: throw IllegalStateException("No token in login answer")
            authStore.save(token, response.refreshToken, response.expiresAt, username)
            Session(token, User(username))
        }
    }

    /**
     * The remote logout is tried only with a stored token, and its failure is ignored. The finally
     * block clears the stored session and the language cache even if the call throws or the
     * coroutine is cancelled.
     */
    suspend fun logout() = withContext(Dispatchers.IO) {
        try {
            if (authStore.token != null) {
                runCatching { api.logout(API_KEY, bearer(), userAgent) }
            }
        } finally {
            authStore.clear()
            cachedLanguages = null
        }
    }

    override suspend fun setEnabled(enabled: Boolean) {
        preferences.setEnabled(enabled)
    }

    override suspend fun ensureValidSession(): Boolean = withContext(Dispatchers.IO) {
        if (authStore.token.isNullOrBlank()) return@withContext false
        val expiry = authStore.expiresAtMs
        // An expiry of 0 means unknown and is treated as still valid. For example, an expiry 1 ms
        // in the past goes on to a refresh.
        if (expiry == 0L || System.currentTimeMillis() < expiry) return@withContext true
        val refreshToken = authStore.refreshToken ?: return@withContext false
        runCatching {
            val response = api.refresh(RefreshRequestDto(refreshToken), API_KEY, userAgent, bearer())
            val token = response.token ?: return@runCatching false
            // A reply without a new refresh token keeps the old one, and passing a null username
            // leaves the stored name as it is.
            authStore.save(token, response.refreshToken ?: refreshToken, response.expiresAt, null)
            true
        }.getOrDefault(false)
    }

    override suspend fun isConnected(): Boolean = withContext(Dispatchers.IO) {
        if (authStore.token.isNullOrBlank()) return@withContext false
        // The session counts as connected only when the user-info call succeeds and returns data;
        // any network or parse failure yields false.
        runCatching { api.getUserInfo(API_KEY, bearer(), userAgent).data != null }.getOrDefault(false)
    }

    suspend fun fetchInfos(): Result<OpenSubtitlesInfos> = withContext(Dispatchers.IO) {
        runCatching {
            val data = api.getInfos(API_KEY, bearer(), userAgent).data
                ?: throw IllegalStateException("No infos in answer")
            // Quota fields prefer the downloadLimits block and fall back to the user block. The
            // reset time takes resetTimeUtc, then resetsAt, then resetTime, the last only when it
            // is a JSON primitive.
            val limits = data.downloadLimits
            val user = data.user
            OpenSubtitlesInfos(
                OpenSubtitlesQuota(
                    limits?.limit ?: user?.allowedDownloads,
                    limits?.remaining ?: user?.remainingDownloads,
                    limits?.resetTimeUtc ?: limits?.resetsAt ?: limits?.resetTime?.takeIf { it.isJsonPrimitive }?.asString
                ),
                user?.level,
                user?.vip
            )
        }
    }

    suspend fun fetchLanguages(): Result<List<OpenSubtitlesLanguage>> = withContext(Dispatchers.IO) {
        runCatching {
            // Entries with a missing or blank code are dropped, and a missing name falls back to
            // the code. The result replaces the cache.
            api.getLanguages(API_KEY, bearer(), userAgent).data.orEmpty()
                .mapNotNull { dto ->
                    val code = dto.languageCode?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    OpenSubtitlesLanguage(code, dto.languageName ?: code)
                }
                .also { cachedLanguages = it }
        }
    }

    override suspend fun getAvailableLanguages(forceRefresh: Boolean): List<OpenSubtitlesLanguage> {
        val cached = cachedLanguages
        // A fetch failure is rethrown by getOrThrow, so callers of this method get an exception,
        // not an empty list.
        return if (!forceRefresh && cached != null) cached else fetchLanguages().getOrThrow()
    }

    override suspend fun searchSubtitles(
        query: String,
        season: Int?,
        episode: Int?,
        languages: List<String>,
        type: MediaType
    ): List<OpenSubtitleCandidate> = withContext(Dispatchers.IO) {
        // Season and episode are sent only for episodes. The languages go as one lowercase comma
        // list, so [EN, fr] becomes en,fr. Errors here are not caught and reach the caller.
        val response = api.searchSubtitles(
            API_KEY, bearer(), userAgent, query, type.apiValue,
            if (type == MediaType.EPISODE) season else null,
            if (type == MediaType.EPISODE) episode else null,
            languages.joinToString(",") { it.lowercase(Locale.ROOT) }
        )
        // Each result may list several files, and each file with an id becomes its own candidate;
        // results without attributes are skipped. With languages [en, fr], an fr candidate sorts
        // after every en one, and a language not requested sorts last. A null download count
        // counts as 0.
        val candidates = response.data.orEmpty().flatMap { item ->
            val attributes = item.attributes ?: return@flatMap emptyList()
            attributes.files.orEmpty().mapNotNull { file ->
                val fileId = file.fileId ?: return@mapNotNull null
                OpenSubtitleCandidate(
                    fileId,
                    attributes.language.orEmpty(),
                    attributes.release,
                    attributes.downloadCount,
                    file.fileName
                )
            }
        }
        // In the order of the requested languages, most downloaded first within each.
        candidates.sortedWith(
            compareBy<OpenSubtitleCandidate> { candidate ->
                languages.indexOfFirst { it.equals(candidate.language, ignoreCase = true) }
                    .let { if (it < 0) Int.MAX_VALUE else it }
            }.thenByDescending { it.downloadCount ?: 0 }
        )
    }

    override suspend fun fetchSubtitleFile(candidate: OpenSubtitleCandidate, contentId: String): OpenSubtitleFile? =
        withContext(Dispatchers.IO) {
            // Characters other than letters, digits, underscore, dot and dash become underscores,
            // so movie:42/a becomes movie_42_a.
            val safeId = contentId.replace(Regex("[^A-Za-z0-9_.-]"), "_")
            val dir = File(appContext.cacheDir, "opensubtitles").apply { mkdirs() }
            val target = File(dir, "${safeId}_${candidate.language}_${candidate.fileId}.srt")
            // A non-empty cached file is reused without any request, while an empty one is
            // downloaded again.
            if (!target.isFile || target.length() == 0L) {
                val download = api.download(API_KEY, bearer(), userAgent, DownloadRequestDto(candidate.fileId))
                val link = download.link ?: return@withContext null
                // The link is fetched with the same client, and use closes the reply. A
                // non-success status returns null with nothing written.
                httpClient.newCall(Request.Builder().url(link).header("User-Agent", userAgent).build()).execute().use { reply ->
                    if (!reply.isSuccessful) return@withContext null
                    target.writeBytes(reply.body.bytes())
                }
            }
            OpenSubtitleFile(Uri.fromFile(target), candidate.language, candidate.fileName, MimeTypes.APPLICATION_SUBRIP)
        }

    companion object {
        /** The key the build was made with (a placeholder: the service refuses it until one is set). */
        const val API_KEY = "YOUR_OPENSUBTITLES_API_KEY"
        const val DEFAULT_BASE_URL = "https://api.opensubtitles.com/api/v1/"

        @Volatile private var instance: OpenSubtitlesRepository? = null

        @JvmStatic
        fun getInstance(context: Context): OpenSubtitlesRepository =
            instance ?: synchronized(this) {
                instance ?: OpenSubtitlesRepository(context).also { instance = it }
            }
    }
}
