/*
 * Fetches ratings for an IMDb id from a JSON proxy and turns each source's score text into a
 * Rating2 that holds a display string and an integer percent. fetchRatings takes its base URL from
 * getProxyUrl and makes a blocking call on the shared httpClient. It reads the "Ratings" array
 * first, then falls back to the top-level imdbRating and Metascore fields. parseRating handles
 * percent, fraction and bare-number forms, using parseScore for each number. Bad input, HTTP
 * errors, IO and JSON errors, and responses with no usable rating all end as null.
 */
package app.api

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import okhttp3.Request
import app.epg.AppHelpers
import app.model.RatingsBundle
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import app.rating.Rating2
import okhttp3.OkHttpClient

object RatingsApi {
    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(8, TimeUnit.SECONDS)
        readTimeout(12, TimeUnit.SECONDS)
        // Bounds the whole call (connect, any redirects and reading the body), not just a single
        // phase.
        callTimeout(8L, TimeUnit.SECONDS)
        retryOnConnectionFailure(true)
    }.build()

    @JvmStatic
    fun getProxyUrl(): String {
        // The system property wave.ratings.url points the calls at another host (README "Settings for servers").
        val base = System.getProperty("wave.ratings.url", "https://ratings-proxy.example")!!
        if (TextUtils.isEmpty(base)) {
            return ""
        }
        var u = base
        // Strips every trailing slash but never the last remaining character, so a lone "/" is
        // kept.
        while (u.endsWith("/") && u.length > 1) {
            u = AppHelpers.dropSuffix(1, 0, u)
        }
        return u
    }

    @JvmStatic
    fun fetchRatings(imdbId: String): RatingsBundle? {
        val baseUrl = getProxyUrl()
        if (TextUtils.isEmpty(baseUrl)) {
            return null
        }
        // Trims every character up to and including ' ' (spaces and control characters); an id
        // that is blank after trimming gives null.
        val id = imdbId.trim { it <= ' ' }
        if (id.isEmpty()) {
            return null
        }
        // The Uri builder encodes the id, giving a query of the form ?r=json&i=<id>.
        val urlStr = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("r", "json")
            .appendQueryParameter("i", id)
            .build()
            .toString()

        val request = Request.Builder().apply {
            url(urlStr)
            get()
            header("Accept", "application/json")
        }.build()

        try {
            // execute() blocks the calling thread; use{} closes the response on every path,
            // including the early returns inside.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("RatingsApi", "Ratings HTTP " + response.code + " for imdbId=" + id)
                    return null
                }
                val body = response.body
                if (body == null) {
                    return null
                }
                // Reads the whole body as one string; a body that is not a JSON object throws
                // JSONException, which is caught below.
                val root = JSONObject(body.string())
                // A missing Response field yields null, which does not match, so only an explicit
                // "False" (in any case) rejects the reply.
                if ("False".equals(root.optString("Response", null), ignoreCase = true)) {
                    return null
                }

                var imdb: Rating2? = null
                var rt: Rating2? = null
                var mc: Rating2? = null

                val ratings = root.optJSONArray("Ratings")
                if (ratings != null) {
                    // Sources are matched by substring, and a later entry overwrites an earlier
                    // one; values that fail to parse are skipped, so they never overwrite.
                    for (i in 0 until ratings.length()) {
                        val r = ratings.optJSONObject(i)
                        if (r != null) {
                            val source = r.optString("Source", "")
                            val value = r.optString("Value", "")
                            val pair = parseRating(value)
                            if (pair != null) {
                                if (source.contains("Internet Movie Database")) {
                                    imdb = pair
                                } else if (source.contains("Rotten Tomatoes")) {
                                    rt = pair
                                } else if (source.contains("Metacritic")) {
                                    mc = pair
                                }
                            }
                        }
                    }
                }

                // Fallbacks exist only for IMDb and Metacritic: imdbRating "7.8" becomes ("7.8",
                // 78) and Metascore "74" becomes ("74%", 74).
                if (imdb == null) {
                    imdb = parseRating(root.optString("imdbRating", null))
                }
                if (mc == null) {
                    mc = parseRating(root.optString("Metascore", null))
                }

                return if (imdb != null || rt != null || mc != null) {
                    RatingsBundle(imdb, rt, mc)
                } else {
                    null
                }
            }
        } catch (e: IOException) {
            Log.w("RatingsApi", "Ratings fetch failed for imdbId=$id", e)
        } catch (e: JSONException) {
            Log.w("RatingsApi", "Ratings fetch failed for imdbId=$id", e)
        }
        // Reached only after a caught IOException or JSONException.
        return null
    }

    @JvmStatic
    fun parseScore(value: String?): Double? {
        if (TextUtils.isEmpty(value)) {
            return null
        }
        try {
            // Trims first, so " 7.8 " parses as 7.8; unparsable text gives null.
            return java.lang.Double.parseDouble(value!!.trim { it <= ' ' })
        } catch (e: NumberFormatException) {
            return null
        }
    }

    @JvmStatic
    fun parseRating(raw: String?): Rating2? {
        if (TextUtils.isEmpty(raw)) {
            return null
        }
        val text = raw!!.trim { it <= ' ' }
        if (text.isEmpty()) {
            return null
        }

        if ("N/A".equals(text, ignoreCase = true)) {
            return null
        }

        // For "92%" the result is ("92%", 92); "0%", "-5%" and "abc%" give null.
        if (text.endsWith("%")) {
            val numStr = AppHelpers.dropSuffix(1, 0, text)
            val percent: Int? = if (TextUtils.isEmpty(numStr)) {
                null
            } else {
                try {
                    Integer.parseInt(numStr.trim { it <= ' ' })
                } catch (e: NumberFormatException) {
                    null
                }
            }
            return if (percent != null && percent > 0) {
                Rating2("$percent%", percent)
            } else {
                null
            }
        }

        val slash = text.indexOf('/')
        // A slash at index 0 is not treated as a fraction, and the text then fails the bare-number
        // parse below.
        if (slash > 0) {
            val numStr = text.substring(0, slash).trim { it <= ' ' }
            val denStr = text.substring(slash + 1).trim { it <= ' ' }
            val num = parseScore(numStr)
            val den = parseScore(denStr)
            if (num == null || den == null || num <= 0.0 || den <= 0.0) {
                return null
            }
            // Examples: "7.8/10" gives ("7.8", 78), "74/100" gives ("74%", 74), "3/5" gives
            // ("3.0", 60) and "40/50" gives ("80%", 80).
            val percent = Math.round(num / den * 100.0).toInt()
            return when {
                den >= 99.0 -> {
                    val pct = Math.round(num).toInt()
                    Rating2("$pct%", percent)
                }
                den <= 10.5 -> Rating2(String.format(Locale.US, "%.1f", num), percent)
                else -> Rating2("$percent%", percent)
            }
        }

        val numeric = parseScore(text)
        if (numeric == null || numeric <= 0.0) {
            return null
        }

        // Values above 10 and up to 100 are read as percents, so "74" gives ("74%", 74); every
        // other positive value is scaled by ten, so "7.8" gives ("7.8", 78).
        return if (numeric > 10.0 && numeric <= 100.0) {
            val percent = Math.round(numeric).toInt()
            Rating2("$percent%", percent)
        } else {
            val percent = Math.round(numeric * 10.0).toInt()
            Rating2(String.format(Locale.US, "%.1f", numeric), percent)
        }
    }
}
