/*
 * Resolves two fixed API hostnames through public DNS-over-HTTPS JSON endpoints for OkHttp, and
 * sends every other name to the system resolver. lookup checks a shared cache, then resolveHost
 * asks each provider for A and then AAAA records via fetchDohRecords, stopping at the first
 * provider that returns any address. Results are deduplicated and cached with a clamped TTL.
 * Failures or empty answers fall back to the system resolver and are not cached.
 */
package app.dns

import android.os.SystemClock

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.HttpsURLConnection

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

import okhttp3.Dns

class DohResolver : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        // Lower-casing with the root locale keeps host matching and cache keys independent of the
        // device language.
        val host = hostname.lowercase(Locale.ROOT)
        // Only these hosts are resolved over DNS-over-HTTPS; everything else uses the default resolver.
        if (host != "api.opensubtitles.com" && host != "vip-api.opensubtitles.com") {
            return Dns.SYSTEM.lookup(hostname)
        }

        // The monotonic boot clock keeps expiry unaffected by wall-clock changes; expired entries
        // stay in the map until they are overwritten.
        val now = SystemClock.elapsedRealtime()
        cache[host]?.let { entry ->
            if (now < entry.expiresAtMs) return entry.addresses
        }

        // Exceptions from resolveHost become null here. Because the fallback result is not cached,
        // the next call tries DNS-over-HTTPS again.
        val resolved = runCatching { resolveHost(host) }.getOrNull()
        if (resolved == null || resolved.addresses.isEmpty()) {
            return Dns.SYSTEM.lookup(hostname)
        }

        val unique = HashSet<String?>()
        val ordered = ArrayList<InetAddress>()
        for (addr in resolved.addresses) {
            if (unique.add(addr.hostAddress)) ordered.add(addr)
        }

        // The TTL is clamped before conversion, so 3600 s becomes 900 000 ms and 10 s becomes 30
        // 000 ms.
        val ttlMs = resolved.ttlSeconds
            .coerceIn(30L, 900L)
            .times(1000L)

        cache[host] = CacheEntry(
            addresses = ordered,
            expiresAtMs = now + ttlMs
        )
        return ordered
    }

    @Throws(UnsupportedEncodingException::class)
    fun resolveHost(host: String): DohResult {
        val encoded = URLEncoder.encode(host, "UTF-8")
        val providers = listOf(
            "https://dns.google/resolve?name=$encoded&type=",
            "https://cloudflare-dns.com/dns-query?ct=application/dns-json&name=$encoded&type="
        )

        val merged = ArrayList<InetAddress>(4)
        var minTtlSeconds: Long? = null

        for (provider in providers) {
            val aResult = runCatching {
                fetchDohRecords(type = 1, url = provider + "A")
            }.getOrNull()
            if (aResult != null && aResult.addresses.isNotEmpty()) {
                merged.addAll(aResult.addresses)
                // Keeps the smallest TTL across record types, so A at 300 s and AAAA at 120 s give
                // 120 s.
                minTtlSeconds = minTtlSeconds?.let { minOf(it, aResult.ttlSeconds) } ?: aResult.ttlSeconds
            }

            val aaaaResult = runCatching {
                fetchDohRecords(type = 28, url = provider + "AAAA")
            }.getOrNull()
            if (aaaaResult != null && aaaaResult.addresses.isNotEmpty()) {
                merged.addAll(aaaaResult.addresses)
                minTtlSeconds = minTtlSeconds?.let { minOf(it, aaaaResult.ttlSeconds) } ?: aaaaResult.ttlSeconds
            }

            // The second provider is queried only when the first yields no address of either type.
            if (merged.isNotEmpty()) break
        }

        return DohResult(
            addresses = merged,
            ttlSeconds = minTtlSeconds ?: 60L
        )
    }

    @Throws(IOException::class, JSONException::class)
    fun fetchDohRecords(type: Int, url: String): DohResult {
        val conn = (URL(url).openConnection() as HttpsURLConnection)
        try {
            conn.connectTimeout = 900
            conn.readTimeout = 900
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Accept", "application/dns-json")
            conn.setRequestProperty("User-Agent", "WaveIPTV v2.0.3")

            // A failed status read becomes -1, which routes to errorStream. A null stream or a
            // blank body yields an empty result.
            val code = runCatching { conn.responseCode }.getOrDefault(-1)
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (body.isBlank()) return DohResult(emptyList(), 60L)

            val json = JSONObject(body)
            // Any DNS status other than 0, including a missing field, yields an empty result.
            if (json.optInt("Status", -1) != 0) return DohResult(emptyList(), 60L)
            val answers = json.optJSONArray("Answer") ?: return DohResult(emptyList(), 60L)

            val ips = ArrayList<InetAddress>(answers.length())
            var minTtl: Long? = null

            for (i in 0 until answers.length()) {
                val item = answers.optJSONObject(i) ?: continue
                if (item.optInt("type", -1) != type) continue
                val value = item.optString("data", "").trim()
                if (value.isBlank()) continue

                val ttl = item.optLong("TTL", -1L)
                // Only positive TTLs count. They are read before parsing, so an entry whose data
                // fails to parse can still lower the minimum.
                if (ttl > 0) minTtl = minTtl?.let { minOf(it, ttl) } ?: ttl

                val parsed = runCatching { InetAddress.getByName(value) }.getOrNull()
                if (parsed != null) ips.add(parsed)
            }

            return DohResult(
                addresses = ips,
                ttlSeconds = minTtl ?: 60L
            )
        } finally {
            // This also runs on the early returns, and any error from disconnecting is ignored.
            runCatching { conn.disconnect() }
        }
    }

    companion object {
        /**
         * Shared by every resolver instance and keyed by the lower-cased host name.
         */
        @JvmField
        val cache = ConcurrentHashMap<String, CacheEntry>()
    }
}
