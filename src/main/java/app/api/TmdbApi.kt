/*
 * Wraps the TMDB REST API for the app. Each fetch first decides between proxy mode, where nothing
 * identifying is sent, and direct mode, where the token goes either in an api_key query parameter
 * or in an Authorization Bearer header. It then builds a GET request, runs it synchronously with
 * execute() on the shared OkHttp client, and maps the JSON onto the app's result types. Network
 * and JSON failures are logged and turned into empty or all-null results instead of being thrown.
 * The image helpers parse TMDB image URLs and rebuild them at a width bucket chosen per media
 * kind, and the JSON helpers rank backdrops, logos and trailers by score. Base URL, size tables
 * and client are fixed once when the object initialises; execute() blocks the calling thread, so
 * callers must run fetches off the main thread.
 */
package app.api

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import okhttp3.Request
import app.remotesync.TmdbCredits
import android.util.Pair
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * Client TMDB partagé.
 *
 * - Mode direct : token TMDB codé en dur, envoyé en `api_key` ou en en-tête Bearer.
 * - Mode proxy : si l'URL de base ne pointe pas vers themoviedb.org,
 *   l'app n'envoie aucun token.
 */
object TmdbApi {

    // The system property wave.tmdb.url points the calls at another host (README "Settings for servers").
    @JvmField val baseUrl: String = System.getProperty("wave.tmdb.url", "https://tmdb-proxy.example/3")!!.let { raw ->
        if (raw.isEmpty()) {
            // An empty property falls back to the official v3 endpoint, which isCustomBaseUrl then
            // treats as direct mode because it contains themoviedb.org.
            return@let "https://api.themoviedb.org/3"

        }
        // Trailing slashes are removed so that the "$baseUrl$path" concatenations below, whose
        // paths start with "/", never produce a double slash; for example "host/3//" becomes
        // "host/3".
        var result: String = raw
        // The length guard stops at one character, so a value of "/" stays "/" instead of becoming
        // empty.
        while (result.endsWith("/") && result.length > 1) {
            result = result.dropLast(1)
        }
        if (result.isNotEmpty()) result else "https://api.themoviedb.org/3"
    }

    // ===================== Proxy helpers =====================

    @JvmField val backdropSizes = arrayOf("w300", "w780", "w1280", "w1920")
    /**
     * Each size table is ordered by ascending width; chooseImageSize and fallbackImageUrl scan
     * front to back and rely on that order to find the first bucket that is wide enough.
     */
    @JvmField val posterSizes = arrayOf("w45", "w92", "w154", "w185", "w300", "w500")
    /**
     * Table used for any media kind that sizesFor does not map explicitly.
     */
    @JvmField val allImageSizes = arrayOf("w92", "w154", "w185", "w300", "w342", "w500", "w780")
    @JvmField val logoSizes = arrayOf("w92", "w185", "w300", "w500")

    // Client HTTP partagé par tous les appels TMDB.
    @JvmField val httpClient: OkHttpClient = run {
        // Built once and shared, so every TMDB call reuses the same connection pool.
        val builder = OkHttpClient.Builder()
        val dispatcher = Dispatcher()
        // Dispatcher limits govern only calls queued with enqueue; the execute() calls in this
        // object run on the caller's thread and are not counted against these limits.
        dispatcher.maxRequests = 20
        dispatcher.maxRequestsPerHost = 20
        builder.dispatcher(dispatcher)
        val unit = TimeUnit.SECONDS
        // connectTimeout bounds the TCP/TLS setup and readTimeout bounds each individual socket
        // read.
        builder.connectTimeout(10L, unit)
        builder.readTimeout(15L, unit)
        // callTimeout bounds the whole call end to end, including reading the body, so a slow
        // response is cut off at 10 s even when no single read exceeds 15 s.
        builder.callTimeout(10L, unit)
        // Lets OkHttp transparently retry a request after certain connection-level failures before
        // execute() reports an IOException.
        builder.retryOnConnectionFailure(true)
        builder.build()
    }

    /**
     * Returns true whenever isCustomBaseUrl is true.
     */
    @JvmStatic
    fun isProxyMode(): Boolean = isCustomBaseUrl() || !TextUtils.isEmpty("")

    /** TMDB lookups run only through a proxy base URL or with a token (the same test fetches use). */
    @JvmStatic
    fun isEnabled(): Boolean = isProxyMode()

    /**
     * baseUrl is never empty after initialisation, so the result comes down to a substring test:
     * any base URL that does not contain themoviedb.org anywhere, host or path, counts as a proxy.
     */
    @JvmStatic
    fun isCustomBaseUrl(): Boolean {
        val mode = baseUrl
        return !TextUtils.isEmpty(mode) && !mode.contains("themoviedb.org")
    }

    /**
     * Returns null for null, empty, or the literal "null" that org.json optString yields for a
     * JSON null. Absolute http(s) URLs are returned trimmed and unchanged, and relative paths get
     * a leading slash; for example ("w500", "abc.jpg") gives the image base followed by
     * "w500/abc.jpg".
     */
    @JvmStatic
    fun buildImageUrl(size: String?, path: String?): String? {
        if (path.isNullOrEmpty() || "null" == path) return null
        val p = path.trim()
        if (p.startsWith("http://") || p.startsWith("https://")) return p
        val normalized = if (p.startsWith("/")) p else "/$p"
        return "https://image.tmdb.org/t/p/$size$normalized"
    }

    /**
     * Plain substring test on the TMDB image prefix; extractImagePath and the resize helpers use
     * it as their gate.
     */
    @JvmStatic
    fun isTmdbImageUrl(url: String?): Boolean =
        !url.isNullOrEmpty() && url.contains("image.tmdb.org/t/p/")

    /**
     * Expects path segments of the form t, p, size, file…; it drops the first three and rejoins
     * the rest. For example ".../t/p/w780/abc.jpg" has segments [t, p, w780, abc.jpg] and yields
     * "/abc.jpg".
     */
    @JvmStatic
    fun extractImagePath(url: String?): String? {
        if (!isTmdbImageUrl(url)) return null
        try {
            val u = Uri.parse(url)
            val segments = u.pathSegments
            // Fewer than four segments means there is no file part after the size, so there is
            // nothing to extract.
            if (segments == null || segments.size < 4) return null
            if (!"t".equals(segments[0]) || !"p".equals(segments[1])) return null
            val out = StringBuilder()
            for (i in 3 until segments.size) {
                out.append('/').append(segments[i])
            }
            return if (out.isNotEmpty()) out.toString() else null
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Non-TMDB URLs and URLs whose path cannot be extracted pass through untouched. Otherwise the
     * size segment is replaced; for example kind 1 with target 200 scans the poster table and
     * picks w300, the first bucket of at least 200.
     */
    @JvmStatic
    fun resizeImageUrl(mediaKind: Int, targetWidthPx: Int, originalUrl: String?): String? {
        if (!isTmdbImageUrl(originalUrl)) return originalUrl
        val path = extractImagePath(originalUrl)
        if (path.isNullOrEmpty()) return originalUrl
        val size = chooseImageSize(mediaKind, targetWidthPx)
        return buildImageUrl(size, path)
    }

    /**
     * Returns a URL at a different, usually smaller, bucket than resizeImageUrl would pick, or
     * null when there is no different bucket. Example for kind 1 with target 50: desired is w92,
     * fallbackMin is 92, the scan also lands on w92, and the step-down rule returns w45.
     */
    @JvmStatic
    fun fallbackImageUrl(mediaKind: Int, targetWidthPx: Int, originalUrl: String?): String? {
        if (!isTmdbImageUrl(originalUrl)) return null
        val path = extractImagePath(originalUrl)
        if (path.isNullOrEmpty()) return null

        val desired = chooseImageSize(mediaKind, targetWidthPx)
        val sizes = sizesFor(mediaKind)
        // Clamps zero or negative widths to 1 so that the halving below cannot go negative.
        val safeTarget = max(1, targetWidthPx)
        // The fallback aims at half the target width but never below 92 px; for a target of 1000
        // that is 500.
        val fallbackMin = max(92, safeTarget / 2)

        // Picks the first bucket at least fallbackMin wide, or the last bucket if none is. For
        // kind 0 with target 1000 this lands on w780, below the desired w1280, so w780 is
        // returned.
        var desiredSize = sizes[0]
        for (size in sizes) {
            desiredSize = size
            if (parseSizeWidth(size) >= fallbackMin) break
        }

        var desiredIndex = -1
        for (i in sizes.indices) {
            if (TextUtils.equals(sizes[i], desired)) { desiredIndex = i; break }
        }
        var fallbackIndex = -1
        for (i in sizes.indices) {
            if (TextUtils.equals(sizes[i], desiredSize)) { fallbackIndex = i; break }
        }
        // When the scan reached the desired bucket or passed it, the code steps one bucket below
        // desired instead. For example kind 4 with target 1000 has desired w342 and scan result
        // w342, so it becomes w185. With desiredIndex 0 there is nothing below, so this rule does
        // not apply.
        if (desiredIndex > 0 && fallbackIndex >= desiredIndex) {
            desiredSize = sizes[desiredIndex - 1]
        }

        // Returning null when the chosen bucket equals the desired one tells the caller no
        // distinct fallback exists; for kind 0 with target 300, both are w300.
        return if (!TextUtils.isEmpty(desiredSize) && !TextUtils.equals(desired, desiredSize)) {
            buildImageUrl(desiredSize, path)
        } else null
    }

    /**
     * Maps media kind codes to size tables: 0 backdropSizes, 1 posterSizes, 3 logoSizes, 4 a
     * two-entry table, and anything else allImageSizes.
     */
    @JvmStatic
    fun sizesFor(mediaKind: Int): Array<String> {
        return when (mediaKind) {
            0 -> backdropSizes
            1 -> posterSizes
            3 -> logoSizes
            4 -> arrayOf("w185", "w342")
            else -> allImageSizes
        }
    }

    /**
     * Returns the first bucket whose width is at least the target, or the widest bucket when the
     * target exceeds all of them. For kind 0, a target of 1000 gives w1280 and a target of 4000
     * gives w1920.
     */
    @JvmStatic
    fun chooseImageSize(mediaKind: Int, targetWidthPx: Int): String {
        val sizes = sizesFor(mediaKind)
        val target = max(1, targetWidthPx)
        for (size in sizes) {
            if (parseSizeWidth(size) >= target) return size
        }
        return sizes[sizes.size - 1]
    }

    /**
     * Reads the number after a leading w or h, so "w500" gives 500 and "h632" gives 632.
     * "original", null, empty, a lone letter or unparsable digits give Int.MAX_VALUE, so such
     * sizes count as wider than any target.
     */
    @JvmStatic
    fun parseSizeWidth(size: String?): Int {
        if (size.isNullOrEmpty()) return Int.MAX_VALUE
        if ("original".equals(size, ignoreCase = true)) return Int.MAX_VALUE
        if (size.length > 1 && (size[0] == 'w' || size[0] == 'h')) {
            return try {
                size.substring(1).toInt()
            } catch (_: NumberFormatException) {
                Int.MAX_VALUE
            }
        }
        return Int.MAX_VALUE
    }

    /**
     * Trims the input, then removes one matching pair of outer double or single quotes and trims
     * again; for example ` "abc" ` becomes abc. Mismatched quotes such as "abc' and a single lone
     * quote character are left as they are.
     */
    @JvmStatic
    fun stripQuotes(s: String?): String {
        if (s == null) return ""
        var out = s.trim()
        if ((out.startsWith("\"") && out.endsWith("\"") && out.length >= 2) ||
            (out.startsWith("'") && out.endsWith("'") && out.length >= 2)
        ) {
            out = out.substring(1, out.length - 1).trim()
        }
        return out
    }

    /**
     * Normalises the window to lowercase and only lets "day" or "week" through; any other value,
     * or an empty one, becomes "day".
     */
    @JvmStatic
    fun getTrendingWindow(): String {
        var window: String? = "day"
        if (TextUtils.isEmpty(window)) return "day"
        window = window!!.lowercase(Locale.US)
        if ("day" != window && "week" != window) return "day"
        return window
    }

    // ===================== API publiques =====================

    /** Liste médias (films / séries). */
    @JvmStatic
    fun fetchMediaList(relativePath: String?, language: String?): List<RemoteItem> {
        // Proxy or direct mode is decided fresh on each call from the base URL.
        val proxyMode = isCustomBaseUrl()
        // In proxy mode no token is read, so neither api_key nor Authorization is ever attached.
        val rawToken = if (proxyMode) "" else stripQuotes("")
        // Direct mode without a token returns an empty list without touching the network.
        if (!proxyMode && TextUtils.isEmpty(rawToken)) return emptyList()

        // relativePath must be non-null; null throws NullPointerException before the try block, so
        // the catches below do not handle it.
        var path: String = relativePath!!
        // Ensures exactly one slash between base and path; for example "movie/popular" becomes
        // baseUrl + "/movie/popular".
        if (!path.startsWith("/")) path = "/$path"

        // Clé de 32 caractères hexadécimaux → api_key dans l'URL.
        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))

        // buildUpon keeps any query string already present in path, and appendQueryParameter
        // encodes the values it adds.
        val builder = Uri.parse("$baseUrl$path").buildUpon()
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        // Null or empty language means no language parameter is sent at all.
        if (!TextUtils.isEmpty(language)) builder.appendQueryParameter("language", language)
        val url = builder.build().toString()

        // The Authorization header is added only in direct mode when the token did not go into the
        // query string, so a token is never sent both ways.
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            // Jeton envoyé en Bearer, préfixe ajouté s'il manque.
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        val request = requestBuilder.build()

        return try {
            // use closes the response on every path, including the early returns inside the block.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB media list HTTP ${response.code} for path=$path")
                    return emptyList()
                }
                val body = response.body ?: return emptyList()
                // string() reads the whole body into memory; a malformed body throws
                // JSONException, which is handled below.
                val json = JSONObject(body.string())
                // A missing or non-array "results" gives null from optJSONArray, and
                // parseMediaList turns that into an empty list.
                parseMediaList(json.optJSONArray("results"))
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB media list fetch failed for path=$path", e)
            emptyList()
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB media list fetch failed for path=$path", e)
            emptyList()
        }
    }

    /** Détails complets (images + crédits + vidéos). */
    @JvmStatic
    fun fetchMovieDetails(
        movieId: String?,
        preferredPosterLanguage: String?,
        preferredLogoLanguage: String?,
        apiLanguage: String?
    ): RemoteDetail {
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) {
            // An all-null RemoteDetail is the "no data" result returned on every failure path of
            // this method.
            return RemoteDetail(null, null, null, null, null, null, null, null, null, null)
        }

        val cleanId = movieId!!.trim()
        // The id must be all digits after trimming; for example "603" passes and "tt123" is logged
        // and rejected before any request is made.
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB details: movieId invalide (pas numérique): '$cleanId'")
            return RemoteDetail(null, null, null, null, null, null, null, null, null, null)
        }

        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        // append_to_response bundles images, credits and videos into one response, which is why
        // the parsing below reads the nested "images", "credits" and "videos" objects.
        val builder = Uri.parse("$baseUrl/movie/$cleanId").buildUpon()
            .appendQueryParameter("append_to_response", "images,credits,videos")
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        if (!TextUtils.isEmpty(apiLanguage)) builder.appendQueryParameter("language", apiLanguage)
        // The image-language filter is added only when preferredLogoLanguage is non-empty.
        if (!TextUtils.isEmpty(preferredLogoLanguage)) {
            builder.appendQueryParameter("include_image_language", preferredLogoLanguage)
        }
        val url = builder.build().toString()

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        val request = requestBuilder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB details HTTP ${response.code} for movieId=$cleanId")
                    return RemoteDetail(null, null, null, null, null, null, null, null, null, null)
                }
                val body =
                    response.body ?: return RemoteDetail(null, null, null, null, null, null, null, null, null, null)
                val json = JSONObject(body.string())

                val images = json.optJSONObject("images")
                var backdropPath: String? = null
                var logoPath: String? = null
                if (images != null) {
                    // Backdrop and logo are both ranked with preferredPosterLanguage; see the
                    // scoring in pickBackdropPath and pickLogoPath.
                    backdropPath = pickBackdropPath(images.optJSONArray("backdrops"), preferredPosterLanguage)
                    logoPath = pickLogoPath(images.optJSONArray("logos"), preferredPosterLanguage)
                }

                // The best-ranked backdrop is preferred at w1920. When no images were scored, the
                // top-level backdrop_path is used instead, and if both are absent imageUrl stays
                // null.
                var imageUrl = buildImageUrl("w1920", backdropPath)
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = buildImageUrl("w1920", json.optString("backdrop_path", null))
                }
                val logoUrl = buildImageUrl("w500", logoPath)

                // trimToNull turns blank strings into null so callers only need to test for null.
                val overview = trimToNull(json.optString("overview", null))
                val releaseDate = trimToNull(json.optString("release_date", null))
                // A vote_average of 0 or below counts as unrated and becomes null; for example 0.0
                // gives null and 7.4 is kept.
                val rating = if (json.has("vote_average")) json.optDouble("vote_average", 0.0)
                    .takeIf { it > 0 } else null

                // A runtime of 0 minutes, whether missing or unknown, becomes null instead of 0.
                val runtimeMinutes = if (json.has("runtime")) json.optInt("runtime", 0)
                    .takeIf { it > 0 } else null

                val genres = joinGenreNames(json.optJSONArray("genres"))

                val credits = json.optJSONObject("credits")
                var director: String? = null
                var cast: String? = null
                if (credits != null) {
                    // Director is the first crew member whose job equals Director ignoring case;
                    // cast is at most the first three non-empty names.
                    director = findDirectorName(credits.optJSONArray("crew"))
                    cast = joinCastNames(credits.optJSONArray("cast"))
                    director = trimToNull(director)
                    cast = trimToNull(cast)
                }

                val videos = json.optJSONObject("videos")
                // trailerUrl holds only the YouTube video key from pickYoutubeTrailerKey, not a
                // full URL.
                val trailerUrl = if (videos != null) pickYoutubeTrailerKey(videos.optJSONArray("results")) else null

                // The constructor is positional: image, logo, overview, date, rating, runtime,
                // genres, director, cast, trailer; reordering these arguments silently swaps
                // fields.
                RemoteDetail(
                    imageUrl, logoUrl, overview, releaseDate, rating,
                    runtimeMinutes, genres, director, cast, trailerUrl
                )
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB details fetch failed for movieId=$cleanId", e)
            RemoteDetail(null, null, null, null, null, null, null, null, null, null)
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB details fetch failed for movieId=$cleanId", e)
            RemoteDetail(null, null, null, null, null, null, null, null, null, null)
        }
    }

    /** IMDb id TMDB, compatible mode direct et proxy. */
    @JvmStatic
    fun fetchExternalImdbId(id: String?, mediaType: String?): String? {
        // Same mode, token and id checks as the detail fetches, but every failure returns null.
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) return null

        val cleanId = id!!.trim()
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB external ids: id invalide (pas numérique): '$cleanId'")
            return null
        }

        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        // mediaType is put into the path as given, for example movie or tv, to reach that type's
        // external_ids endpoint.
        val builder = Uri.parse("$baseUrl/$mediaType/$cleanId/external_ids").buildUpon()
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        // No language parameter is added because the response is only the id mapping.
        val url = builder.build().toString()

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        val request = requestBuilder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB external ids HTTP ${response.code} for ${mediaType}Id=$cleanId")
                    return null
                }
                val body = response.body ?: return null
                val json = JSONObject(body.string())
                // A missing or blank imdb_id gives null.
                trimToNull(json.optString("imdb_id", null))
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB external ids fetch failed for ${mediaType}Id=$cleanId", e)
            null
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB external ids fetch failed for ${mediaType}Id=$cleanId", e)
            null
        }
    }

    @JvmStatic
    fun fetchTrailerKey(id: String?, mediaType: String?, language: String?): String? {
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) return null
        val cleanId = id!!.trim()
        // Unlike the other fetches, a non-numeric id is rejected here without a log line.
        if (!cleanId.matches(Regex("\\d+"))) return null
        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        val builder = Uri.parse("$baseUrl/$mediaType/$cleanId/videos").buildUpon()
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        if (!TextUtils.isEmpty(language)) builder.appendQueryParameter("language", language)
        val url = builder.build().toString()
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        // Catches any Exception, not just IO and JSON errors, so runtime failures inside the
        // request or parsing also end up as null.
        return try {
            httpClient.newCall(requestBuilder.build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                val json = JSONObject(body.string())
                val results = json.optJSONArray("results")
                // Returns the best YouTube key from the standalone videos endpoint, using the same
                // ranking as the detail fetches.
                pickYoutubeTrailerKey(results)
            }
        } catch (e: Exception) {
            Log.w("TmdbApi", "Failed to fetch trailer for $mediaType/$cleanId", e)
            null
        }
    }

    @JvmStatic
    fun fetchTvDetails(
        seriesId: String?, preferredPosterLanguage: String?,
        preferredLogoLanguage: String?, apiLanguage: String?
    ): RemoteExtra {
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) {
            // An all-null RemoteExtra is the "no data" result for every failure path of the series
            // detail fetch.
            return RemoteExtra(null, null, null, null, null, null, null, null, null)
        }

        val cleanId = seriesId!!.trim()
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB tv details: seriesId invalide (pas numérique): '$cleanId'")
            return RemoteExtra(null, null, null, null, null, null, null, null, null)
        }

        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        // Same bundled request as fetchMovieDetails, against the tv resource.
        val builder = Uri.parse("$baseUrl/tv/$cleanId").buildUpon()
            .appendQueryParameter("append_to_response", "images,credits,videos")
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        if (!TextUtils.isEmpty(apiLanguage)) builder.appendQueryParameter("language", apiLanguage)
        if (!TextUtils.isEmpty(preferredLogoLanguage)) {
            builder.appendQueryParameter("include_image_language", preferredLogoLanguage)
        }
        val url = builder.build().toString()

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        val request = requestBuilder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB tv details HTTP ${response.code} for seriesId=$cleanId")
                    return RemoteExtra(null, null, null, null, null, null, null, null, null)
                }
                val body =
                    response.body ?: return RemoteExtra(null, null, null, null, null, null, null, null, null)
                val json = JSONObject(body.string())

                val images = json.optJSONObject("images")
                var backdropPath: String? = null
                var logoPath: String? = null
                if (images != null) {
                    backdropPath = pickBackdropPath(images.optJSONArray("backdrops"), preferredPosterLanguage)
                    logoPath = pickLogoPath(images.optJSONArray("logos"), preferredPosterLanguage)
                }

                var imageUrl = buildImageUrl("w1920", backdropPath)
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = buildImageUrl("w1920", json.optString("backdrop_path", null))
                }
                val logoUrl = buildImageUrl("w500", logoPath)

                val overview = trimToNull(json.optString("overview", null))
                // Series use first_air_date where movies use release_date.
                val releaseDate = trimToNull(json.optString("first_air_date", null))
                val rating = if (json.has("vote_average")) json.optDouble("vote_average", 0.0)
                    .takeIf { it > 0 } else null

                val runtimes = json.optJSONArray("episode_run_time")
                var runtimeMinutes: Int? = null
                if (runtimes != null) {
                    for (i in 0 until runtimes.length()) {
                        val r = runtimes.optInt(i, 0)
                        if (r > 0) {
                            runtimeMinutes = r
                            break
                        }
                    }
                }

                val genres = joinGenreNames(json.optJSONArray("genres"))
                // At most the first two non-empty creator names, joined with ", ".
                val creatorsRaw = joinCreatorNames(json.optJSONArray("created_by"))

                var cast: String? = null
                val credits = json.optJSONObject("credits")
                // Series credits contribute only cast; no director is looked up.
                if (credits != null) cast = joinCastNames(credits.optJSONArray("cast"))
                cast = trimToNull(cast)

                val videos = json.optJSONObject("videos")
                val trailerUrl = if (videos != null) pickYoutubeTrailerKey(videos.optJSONArray("results")) else null

                // Positional order: image, logo, overview, date, rating, genres, creators, cast,
                // trailer.
                RemoteExtra(
                    imageUrl, logoUrl, overview, releaseDate, rating,
                    genres, trimToNull(creatorsRaw), cast, trailerUrl
                )
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB tv details fetch failed for seriesId=$cleanId", e)
            RemoteExtra(null, null, null, null, null, null, null, null, null)
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB tv details fetch failed for seriesId=$cleanId", e)
            RemoteExtra(null, null, null, null, null, null, null, null, null)
        }
    }

    @JvmStatic
    fun fetchTvSeason(
        seasonNumber: Int, seriesId: String?, language: String?
    ): EpisodeMetadataUpdate {
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) {
            // Every failure path returns the requested season number with null title and poster
            // and an empty episode map.
            return EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
        }

        val cleanId = seriesId!!.trim()
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB tv season: seriesId invalide (pas numérique): '$cleanId'")
            return EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
        }
        // Season 0 is accepted; only negative numbers are rejected.
        if (seasonNumber < 0) {
            Log.w("TmdbApi", "TMDB tv season: seasonNumber invalide: $seasonNumber")
            return EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
        }

        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        // Path is /tv/{id}/season/{n}; for example series 1399 and season 2 give
        // "/tv/1399/season/2".
        val builder = Uri.parse("$baseUrl/tv/$cleanId/season/$seasonNumber").buildUpon()
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        if (!TextUtils.isEmpty(language)) builder.appendQueryParameter("language", language)
        val url = builder.build().toString()

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        val request = requestBuilder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB tv season HTTP ${response.code} for seriesId=$cleanId season=$seasonNumber")
                    return EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
                }
                val body =
                    response.body ?: return EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
                val json = JSONObject(body.string())

                val seasonTitle = trimToNull(json.optString("name", null))
                // The season poster is built at w500 and is null when poster_path is missing or
                // null.
                val seasonPosterUrl = buildImageUrl("w500", json.optString("poster_path", null))

                // Episodes are keyed by episode_number; a later entry with the same number
                // overwrites the earlier one.
                val episodesByNumber = HashMap<Int, EpisodeMetadataPatch>()
                val episodes = json.optJSONArray("episodes")
                if (episodes != null) {
                    for (i in 0 until episodes.length()) {
                        val episode = episodes.optJSONObject(i) ?: continue
                        val episodeNumber = episode.optInt("episode_number", 0)
                        // Entries with a missing, zero or negative episode_number are skipped; for
                        // example [{episode_number:1},{episode_number:0}] gives a map containing
                        // only key 1.
                        if (episodeNumber <= 0) continue

                        val title = trimToNull(episode.optString("name", null))
                        val thumbUrl = buildImageUrl("w500", episode.optString("still_path", null))
                        val description = trimToNull(episode.optString("overview", null))
                        // Unlike the detail fetches, a missing runtime stays 0 here instead of
                        // becoming null.
                        val runtime = episode.optInt("runtime", 0)
                        // Patch argument order is runtime, title, thumbnail URL, description.
                        episodesByNumber[episodeNumber] = EpisodeMetadataPatch(runtime, title, thumbUrl, description)
                    }
                }

                EpisodeMetadataUpdate(seasonNumber, seasonTitle, seasonPosterUrl, episodesByNumber)
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB tv season fetch failed for seriesId=$cleanId season=$seasonNumber", e)
            EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB tv season fetch failed for seriesId=$cleanId season=$seasonNumber", e)
            EpisodeMetadataUpdate(seasonNumber, null, null, HashMap())
        }
    }

    @JvmStatic
    fun fetchVoteStats(mediaType: String?, id: String?, language: String?): Pair<Double?, Int?> {
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) return Pair<Double?, Int?>(null, null)
        
        val cleanId = id!!.trim()
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB vote stats: id invalide (pas numerique): '$cleanId'")
            return Pair<Double?, Int?>(null, null)
        }
        
        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        // Fetches the full detail resource for mediaType and id, but reads only the two vote
        // fields from it.
        val builder = Uri.parse("$baseUrl/$mediaType/$cleanId").buildUpon()
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        if (!TextUtils.isEmpty(language)) builder.appendQueryParameter("language", language)
        
        val url = builder.build().toString()
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
            
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        
        val request = requestBuilder.build()
        try {
            // Returns from inside use, so the response is closed before the Pair reaches the
            // caller.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB vote stats HTTP ${response.code} for $mediaType id=$cleanId")
                    return Pair<Double?, Int?>(null, null)
                }
                val body = response.body ?: return Pair<Double?, Int?>(null, null)
                val json = JSONObject(body.string())
                
                val rating = if (json.has("vote_average")) json.optDouble("vote_average", 0.0)
                    .takeIf { it > 0 } else null
                    
                val voteCount = if (json.has("vote_count")) json.optInt("vote_count", 0)
                    .takeIf { it > 0 } else null
                    
                return Pair<Double?, Int?>(rating, voteCount)
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB vote stats fetch failed for $mediaType id=$cleanId", e)
            return Pair<Double?, Int?>(null, null)
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB vote stats fetch failed for $mediaType id=$cleanId", e)
            return Pair<Double?, Int?>(null, null)
        }
    }

    @JvmStatic
    fun fetchCredits(mediaType: String?, id: String?, language: String?): TmdbCredits {
        // Every failure path returns credits with two empty lists rather than null.
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) return TmdbCredits(emptyList(), emptyList())
        val cleanId = id!!.trim()
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB credits: id invalide (pas numerique): '$cleanId'")
            return TmdbCredits(emptyList(), emptyList())
        }

        val useApiKeyParam = !proxyMode && rawToken.matches(Regex("(?i)[a-f0-9]{32}"))
        val builder = Uri.parse("$baseUrl/$mediaType/$cleanId/credits").buildUpon()
        if (useApiKeyParam) builder.appendQueryParameter("api_key", rawToken)
        if (!TextUtils.isEmpty(language)) builder.appendQueryParameter("language", language)
        val url = builder.build().toString()
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        requestBuilder.header("Accept", "application/json")
        if (!proxyMode && !useApiKeyParam) {
            requestBuilder.header("Authorization", ensureBearerToken(rawToken))
        }
        val request = requestBuilder.build()
        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("TmdbApi", "TMDB credits HTTP ${response.code} for $mediaType id=$cleanId")
                    return TmdbCredits(emptyList(), emptyList())
                }
                val body = response.body ?: return TmdbCredits(emptyList(), emptyList())
                val json = JSONObject(body.string())
                // Cast entries take their role from "character" and crew entries from "job"; see
                // parseCredits.
                TmdbCredits(
                    parseCredits(json.optJSONArray("cast"), true),
                    parseCredits(json.optJSONArray("crew"), false)
                )
            }
        } catch (e: IOException) {
            Log.w("TmdbApi", "TMDB credits fetch failed for $mediaType id=$cleanId", e)
            TmdbCredits(emptyList(), emptyList())
        } catch (e: JSONException) {
            Log.w("TmdbApi", "TMDB credits fetch failed for $mediaType id=$cleanId", e)
            TmdbCredits(emptyList(), emptyList())
        }
    }

    @JvmStatic
    fun fetchMediaListForId(
        relativePathNoSlash: String?, id: String?, mediaKind: String?, language: String?
    ): List<RemoteItem> {
        // Validates the id itself, then relies on fetchMediaList for the mode and token checks,
        // which it repeats.
        val proxyMode = isCustomBaseUrl()
        val rawToken = if (proxyMode) "" else stripQuotes("")
        if (!proxyMode && TextUtils.isEmpty(rawToken)) return emptyList()
        val cleanId = id!!.trim()
        if (!cleanId.matches(Regex("\\d+"))) {
            Log.w("TmdbApi", "TMDB media list: id invalide (pas numerique): '$cleanId'")
            return emptyList()
        }
        // Builds a path without a leading slash; for example ("movie", "603", "similar") gives
        // "movie/603/similar", and fetchMediaList adds the slash.
        val path = "$relativePathNoSlash/$cleanId/$mediaKind"
        return fetchMediaList(path, language)
    }

    // ===================== URL / tokens =====================

    private fun ensureBearerToken(token: String): String =
        if (token.regionMatches(0, "Bearer ", 0, 7, ignoreCase = true)) token
        else "Bearer $token"

    // ===================== Parsing JSON =====================

    @JvmStatic
    fun joinGenreNames(genreObjects: JSONArray?): String? {
        // Joins every non-empty genre name with ", " and skips entries that are not objects; for
        // example [{name:Action},{},{name:Drama}] gives "Action, Drama". Returns null when nothing
        // was collected.
        if (genreObjects == null || genreObjects.length() == 0) return null
        val out = StringBuilder()
        for (i in 0 until genreObjects.length()) {
            val item = genreObjects.optJSONObject(i) ?: continue
            val name = item.optString("name", "")
            if (!TextUtils.isEmpty(name)) {
                if (out.isNotEmpty()) out.append(", ")
                out.append(name)
            }
        }
        return if (out.isNotEmpty()) out.toString() else null
    }

    /**
     * The count rises only when a name is actually appended, so entries without a name do not use
     * up one of the two slots.
     */
    @JvmStatic
    fun joinCreatorNames(creators: JSONArray?): String? {
        if (creators == null || creators.length() == 0) return null
        val out = StringBuilder()
        var count = 0
        for (i in 0 until creators.length()) {
            if (count >= 2) break
            val item = creators.optJSONObject(i) ?: continue
            val name = item.optString("name", "")
            if (!TextUtils.isEmpty(name)) {
                if (out.isNotEmpty()) out.append(", ")
                out.append(name)
                count++
            }
        }
        return if (out.isNotEmpty()) out.toString() else null
    }

    /**
     * Stops after three appended names; the 10000-character cap is checked before each append and
     * only matters when names are extremely long.
     */
    @JvmStatic
    fun joinCastNames(cast: JSONArray?): String? {
        if (cast == null || cast.length() == 0) return null
        val out = StringBuilder()
        var count = 0
        val maxCast = 3
        val maxLen = 10000
        for (i in 0 until cast.length()) {
            if (out.length >= maxLen) break
            if (count >= maxCast) break
            val item = cast.optJSONObject(i) ?: continue
            val name = item.optString("name", "")
            if (!TextUtils.isEmpty(name)) {
                if (out.isNotEmpty()) out.append(", ")
                out.append(name)
                count++
            }
        }
        return if (out.isNotEmpty()) out.toString() else null
    }

    /**
     * Keeps scanning when a Director entry has an empty name, so the first Director that has a
     * name wins.
     */
    private fun findDirectorName(crew: JSONArray?): String? {
        if (crew == null || crew.length() == 0) return null
        for (i in 0 until crew.length()) {
            val item = crew.optJSONObject(i) ?: continue
            val job = item.optString("job", "")
            if ("Director".equals(job, ignoreCase = true)) {
                val name = item.optString("name", "")
                if (!TextUtils.isEmpty(name)) return name
            }
        }
        return null
    }

    /**
     * Choisit le meilleur backdrop (priorité : sans langue, puis langue préférée, puis EN ;
     * pondéré par votes et largeur).
     */
    @JvmStatic
    fun pickBackdropPath(backdrops: JSONArray?, preferredLanguage: String?): String? {
        // Score is langScore × 10000 + vote_average × 100 + min(vote_count, 200) + width / 1000.
        // Example: a backdrop with no language, votes 5.0, 10 votes and width 1920 scores
        // 30511.92, which beats a preferred-language one with 10.0 and 200 votes at 21203.84. The
        // strict > comparison keeps the first of equal scores.
        if (backdrops == null || backdrops.length() == 0) return null
        var bestScore = Double.NEGATIVE_INFINITY
        var bestPath: String? = null
        for (i in 0 until backdrops.length()) {
            val item = backdrops.optJSONObject(i) ?: continue
            val path = item.optString("file_path", "")
            if (TextUtils.isEmpty(path)) continue

            val lang = item.optString("iso_639_1", null)
            val votes = item.optDouble("vote_average", 0.0)
            val voteCount = item.optInt("vote_count", 0)
            val width = item.optInt("width", 0)

            val langScore = when {
                // Both a missing language and the literal "null" that optString returns for a JSON
                // null count as "no language".
                lang.isNullOrEmpty() || "null".equals(lang, ignoreCase = true) -> 3
                // Matches only when equal to the entry's iso_639_1 ignoring case, so "fr" matches
                // but "fr-FR" does not.
                !preferredLanguage.isNullOrEmpty() && preferredLanguage.equals(lang, ignoreCase = true) -> 2
                "en".equals(lang, ignoreCase = true) -> 1
                else -> 0
            }

            val score = langScore * 10000.0 +
                    (votes * 100.0) +
                    (min(voteCount, 200) * 1.0) +
                    (width / 1000.0)

            if (score > bestScore) {
                bestScore = score
                bestPath = path
            }
        }
        return bestPath
    }

    @JvmStatic
    fun pickLogoPath(logos: JSONArray?, preferredLanguage: String?): String? {
        // Same scoring formula as pickBackdropPath but with a different tier order: preferred
        // language 3, English 2, no language 1, anything else 0. With an empty preference the top
        // tier can never be reached.
        if (logos == null || logos.length() == 0) return null
        var bestScore = Double.NEGATIVE_INFINITY
        var bestPath: String? = null
        for (i in 0 until logos.length()) {
            val item = logos.optJSONObject(i) ?: continue
            val path = item.optString("file_path", "")
            if (TextUtils.isEmpty(path)) continue

            val lang = item.optString("iso_639_1", null)
            val votes = item.optDouble("vote_average", 0.0)
            val voteCount = item.optInt("vote_count", 0)
            val width = item.optInt("width", 0)

            val langScore = when {
                !preferredLanguage.isNullOrEmpty() && preferredLanguage.equals(lang, ignoreCase = true) -> 3
                "en".equals(lang, ignoreCase = true) -> 2
                lang.isNullOrEmpty() || "null".equals(lang, ignoreCase = true) -> 1
                else -> 0
            }

            val score = langScore * 10000.0 +
                    (votes * 100.0) +
                    (min(voteCount, 200) * 1.0) +
                    (width / 1000.0)

            if (score > bestScore) {
                bestScore = score
                bestPath = path
            }
        }
        return bestPath
    }

    /**
     * Choisit le bon trailer YouTube.
     * Priorité : Official Trailer > Trailer > Teaser.
     */
    @JvmStatic
    fun pickYoutubeTrailerKey(videos: JSONArray?): String? {
        // Only YouTube entries with a non-empty key are considered. Official Trailer scores 3,
        // Trailer 2, official Teaser 1, Teaser 0, and other types -1. Because bestScore starts at
        // -1 and the comparison is strict, other types never win and ties keep the first entry.
        // For example an official teaser and an unofficial trailer give the trailer's key.
        if (videos == null || videos.length() == 0) return null
        var bestScore = -1
        var bestKey: String? = null
        for (i in 0 until videos.length()) {
            val item = videos.optJSONObject(i) ?: continue
            val site = item.optString("site", "")
            if (!"YouTube".equals(site, ignoreCase = true)) continue

            val type = item.optString("type", "")
            val official = item.optBoolean("official", false)
            val key = item.optString("key", "")
            if (TextUtils.isEmpty(key)) continue

            val score = when {
                "Trailer".equals(type, ignoreCase = true) -> if (official) 3 else 2
                "Teaser".equals(type, ignoreCase = true) -> if (official) 1 else 0
                else -> -1
            }
            if (score > bestScore) {
                bestScore = score
                bestKey = key
            }
        }
        return bestKey
    }

    @JvmStatic
    fun parseMediaList(results: JSONArray?): List<RemoteItem> {
        // Skips entries without a positive id. Movie and series items are handled alike: title
        // falls back to name, and release_date falls back to first_air_date.
        if (results == null || results.length() == 0) return emptyList()
        val out = ArrayList<RemoteItem>()
        for (i in 0 until results.length()) {
            val item = results.optJSONObject(i) ?: continue
            val id = item.optInt("id", 0)
            if (id <= 0) continue

            var display = trimToNull(item.optString("title", null))
            if (TextUtils.isEmpty(display)) display = trimToNull(item.optString("name", null))

            val desc = trimToNull(item.optString("overview", null))
            var date = trimToNull(item.optString("release_date", null))
            if (TextUtils.isEmpty(date)) date = trimToNull(item.optString("first_air_date", null))
            // The rating is kept raw here, so a missing vote_average becomes 0.0 instead of null
            // as in the detail fetches.
            val rating = item.optDouble("vote_average", 0.0)

            // The poster is built at w500 and the backdrop at w1920; either is null when its path
            // is missing.
            val posterUrl = buildImageUrl("w500", item.optString("poster_path", null))
            val backdropUrl = buildImageUrl("w1920", item.optString("backdrop_path", null))

            out.add(RemoteItem(id, display, desc, date, rating, posterUrl, backdropUrl))
        }
        return out
    }

    @JvmStatic
    fun parseCredits(items: JSONArray?, cast: Boolean): List<TmdbCredit> {
        // Entries need a positive id and a non-blank name. The role comes from character when cast
        // is true and from job otherwise, and job is read for both kinds of entry.
        if (items == null || items.length() == 0) return emptyList()
        val out = ArrayList<TmdbCredit>()
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            val id = item.optInt("id", 0)
            if (id <= 0) continue
            val name = trimToNull(item.optString("name", null))
            if (TextUtils.isEmpty(name)) continue
            val role = if (cast) trimToNull(item.optString("character", null)) else trimToNull(item.optString("job", null))
            val job = trimToNull(item.optString("job", null))
            var department = trimToNull(item.optString("department", null))
            // department falls back to known_for_department when it is missing or blank.
            if (TextUtils.isEmpty(department)) {
                department = trimToNull(item.optString("known_for_department", null))
            }
            // The profile image is built at w185 and is null when profile_path is absent.
            val profileUrl = buildImageUrl("w185", item.optString("profile_path", null))
            item.optInt("order", 0)
            item.optDouble("popularity", 0.0)
            out.add(TmdbCredit(id, name, role, job, department, profileUrl))
        }
        return out
    }

    @JvmStatic
    fun trimToNull(s: String?): String? {
        // Null, empty and whitespace-only input all give null; anything else is returned trimmed,
        // for example " Drama " becomes "Drama".
        if (s.isNullOrEmpty()) return null
        val t = s.trim()
        return if (t.isNotEmpty()) t else null
    }
}
