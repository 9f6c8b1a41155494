/*
 * Opens remote HTTP streams in two ways. One uses HttpURLConnection: openStream calls
 * openConnectionFollowingRedirects, then wrapGzipIfNeeded. The other is OkHttp through
 * fetchResponseStream, which works on a copy of the shared HTTP_CLIENT. Both send the same
 * User-Agent and an Accept-Encoding of gzip or identity, chosen by acceptGzip. unwrapGzipLayers
 * checks a stream's first bytes for the gzip signature and peels nested layers. Callers own the
 * returned streams and must close them.
 */
package app.util

import android.util.Log
import net.ResponseBodyStream
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import java.io.InputStream
import java.io.PushbackInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/**
 * Shared HTTP client plus helpers for opening remote streams with optional gzip handling.
 *
 * URLs whose path or query contains `xmltv` are opened with automatic redirects; other URLs
 * follow at most five redirects manually.
 */
object HttpStreams {

    /**
     * Lists HTTP/2 first, then HTTP/1.1, in order of preference.
     */
    val PROTOCOLS: List<Protocol> = Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))

    /**
     * The client is built once and shared; per-request timeouts are applied to a copy in
     * fetchResponseStream. The builder checks the protocol list (it must offer HTTP/1.1).
     */
    val HTTP_CLIENT: OkHttpClient = OkHttpClient.Builder()
        .protocols(PROTOCOLS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * A case-insensitive substring test on the path and the query only; for example
     * "/api/XMLTV.php" gives true, while the host is never checked.
     */
    @JvmStatic
    fun isXmltvUrl(url: URL): Boolean {
        val path = url.path
        if (path != null && path.lowercase(Locale.ROOT).contains("xmltv")) {
            return true
        }
        val query = url.query
        return query != null && query.lowercase(Locale.ROOT).contains("xmltv")
    }

    /**
     * Wraps the stream only for an HttpURLConnection whose Content-Encoding contains "gzip"; any
     * other connection returns the stream as it is.
     */
    @JvmStatic
    fun wrapGzipIfNeeded(conn: URLConnection?, input: InputStream): InputStream {
        if (conn is HttpURLConnection) {
            val ce = conn.contentEncoding
            if (ce != null && ce.lowercase(Locale.ROOT).contains("gzip")) {
                return GZIPInputStream(input)
            }
        }
        return input
    }

    @JvmStatic
    fun openStream(urlStr: String, connectTimeoutMs: Int, readTimeoutMs: Int, acceptGzip: Boolean): InputStream {
        val conn = openConnectionFollowingRedirects(URL(urlStr), connectTimeoutMs, readTimeoutMs, acceptGzip)
        // An xmltv.php error status throws here; the connection is closed before rethrowing.
        val inputStream = try { conn.inputStream } catch (e: IOException) { (conn as? HttpURLConnection)?.disconnect(); throw e }
        return wrapGzipIfNeeded(conn, inputStream)
    }

    /**
     * Fetches [urlStr] with the shared client and wraps the response body; throws when the
     * response is unsuccessful or has no body.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun fetchResponseStream(urlStr: String, connectTimeoutMs: Int, readTimeoutMs: Int, acceptGzip: Boolean): ResponseBodyStream {
        // Because Accept-Encoding is set by hand, OkHttp does not decompress the body for you, so
        // a gzip response reaches ResponseBodyStream still compressed; unwrapGzipLayers can peel
        // it.
        val req = Request.Builder()
            .url(urlStr)
            .header("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
            .header("Accept-Encoding", if (acceptGzip) "gzip" else "identity")
            .build()

        // newBuilder keeps the shared client's connection pool and dispatcher and changes only
        // this call's timeouts and redirect policy.
        val client = HTTP_CLIENT.newBuilder()
            .connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .build()
        val resp = client.newCall(req).execute()
        if (!resp.isSuccessful) {
            resp.close()
            // The status code can still be read after close, so the message keeps it.
            throw IOException("HTTP ${resp.code} while fetching $urlStr")
        }
        val raw = resp.body
        return ResponseBodyStream(raw)
    }

    /**
     * URLs that match xmltv are connected with the platform's own redirect handling and returned
     * without a status check; errors then surface when the stream is read. Every other URL is
     * followed by hand.
     */
    @JvmStatic
    fun openConnectionFollowingRedirects(url: URL, connectTimeoutMs: Int, readTimeoutMs: Int, acceptGzip: Boolean): URLConnection {
        if (isXmltvUrl(url)) {
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = connectTimeoutMs
            conn.readTimeout = readTimeoutMs
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
            conn.setRequestProperty("Accept-Encoding", if (acceptGzip) "gzip" else "identity")
            conn.setInstanceFollowRedirects(true)
            conn.connect()
            return conn
        }
        var current = url
        // The range 0..5 runs six requests: the first one and up to five redirects. If the sixth
        // response is still a 3xx, the loop ends and throws.
        for (redirectCount in 0..5) {
            val conn = current.openConnection()
            conn.connectTimeout = connectTimeoutMs
            conn.readTimeout = readTimeoutMs
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
            conn.setRequestProperty("Accept-Encoding", if (acceptGzip) "gzip" else "identity")
            // A non-HTTP connection, such as file:, comes back without any status check.
            if (conn !is HttpURLConnection) {
                return conn
            }
            // Manual following counts each hop here. It also allows an http-to-https hop, which
            // the connection's own redirect handling does not cross.
            conn.setInstanceFollowRedirects(false)
            // Reading responseCode sends the request.
            val code = conn.responseCode
            if (code in 300..399) {
                val location = conn.getHeaderField("Location")
                conn.disconnect()
                if (location != null && !location.trim().isEmpty()) {
                    current = URL(current, location)
                    continue
                }
                throw IOException("Redirect without Location header when fetching $current")
            }
            if (code >= 400) {
                conn.disconnect()
                throw IOException("HTTP $code while fetching $current")
            }
            // Statuses below 300 return the connection still open, so the caller can read the
            // body.
            return conn
        }
        throw IOException("Too many redirects while fetching $url")
    }

    /**
     * Peels off stacked GZIP layers ({@code 0x1f8b}); more than five layers throw.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun unwrapGzipLayers(stream: InputStream?, tag: String): PushbackInputStream? {
        // Each pass reads two bytes and pushes them back, so the next reader still sees them. It
        // then tests for the gzip signature 1f 8b, combined little-endian: 0x1f or (0x8b shl 8) =
        // 0x8B1F.
        var current = stream ?: return null
        var pb: PushbackInputStream
        var attempts = 0
        do {
            pb = PushbackInputStream(current, 2)
            val sig = ByteArray(2)
            val read = pb.read(sig)
            if (read > 0) {
                pb.unread(sig, 0, read)
            }
            // A stream shorter than two bytes is returned as it is, not treated as gzip.
            if (read != 2) {
                break
            }
            if (((sig[0].toInt() and 0xFF) or ((sig[1].toInt() and 0xFF) shl 8)) != 0x8B1F) {
                break
            }
            // Five layers are allowed; the sixth signature found throws before any more
            // decompression.
            attempts++
            if (attempts > 5) {
                throw IOException("Too many GZIP layers detected (>5)")
            }
            Log.d(tag, "Flux GZIP détecté (couche $attempts), décompression...")
            current = GZIPInputStream(pb)
        } while (true)
        if (attempts > 0) {
            Log.d(tag, "Flux décompressé ($attempts couche(s) GZIP)")
        }
        // Returns the last pushback stream, which sits at the first non-gzip byte; the result is
        // null only when the input was null.
        return pb
    }
}
