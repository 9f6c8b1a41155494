/*
 * Builds authenticated request URLs for a player_api.php and xmltv.php server from a host and
 * credentials, fetches JSON from them on a per-instance executor, and turns the streamed bodies
 * into org.json values with Jackson's token parser. Whole-catalogue calls go through
 * fetchJsonAsync and fetchJson, which follow redirects by hand and retry with the next User-Agent
 * profile on some failures. Large lists can instead be fed to a callback in memory-sized batches
 * through streamJsonBatches and parseJsonBatches. VOD details are shared across instances through
 * a static byte-limited cache guarded by cacheLock, and through a static map of in-flight futures,
 * so concurrent requests for one key share one download. initUrls must run after any change of
 * hostUrl, since every URL builder reads the derived apiUrl, epgUrl and serverUrl fields.
 */
package app.api;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import android.os.SystemClock;
import android.util.Log;

import app.epg.SizedLruCache;
import app.epg.CallbackDispatcher;
import app.async.callbacks.ContentCompletionHandler;
import app.util.HttpStreams;
import app.util.UpdateStateStore;
import app.util.UrlValidationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its credentials and its own thread pool. After shutdown stops that pool, any
 * async getter that submits to it is rejected by the executor.
 */
public final class IptvApi {

    public String hostUrl;
    public String username;
    public String password;


    /**
     * Cached thread pool created per instance: it adds a thread for each concurrent task and is
     * stopped only by shutdown.
     */
    public final ExecutorService executor;

    /**
     * serverUrl equals the slash-trimmed host and prefixes the playback URLs; apiUrl and epgUrl
     * append /player_api.php and /xmltv.php. Only initUrls rewrites all three.
     */
    public String serverUrl;
    public String apiUrl;
    public String epgUrl;

    // Cache global in-memory
    private static final int CACHE_MAX_ENTRIES = 3;
    /**
     * Budget of 2,000,000 bytes and at most 3 entries for the shared cache below, which holds the
     * VOD detail responses keyed in getVodInfo.
     */
    private static final int CACHE_MAX_BYTES = 2_000_000;
    /**
     * Every read and removal on cache in getVodInfo happens while holding this lock. Both are
     * static, so the lock is shared by all instances.
     */
    public static final Object cacheLock = new Object();
    public static final SizedLruCache cache = new SizedLruCache(CACHE_MAX_BYTES, CACHE_MAX_ENTRIES);
    /**
     * Futures of VOD detail downloads still running, keyed like the cache. putIfAbsent in
     * getVodInfo lets only the first caller for a key start the work, and later callers attach to
     * the same future.
     */
    public static final ConcurrentHashMap<String, CompletableFuture<JSONObject>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * fetchJson tries these in list order. Only the first profile asks for gzip or deflate; the
     * other two ask for identity encoding. A later profile is used only after a retryable status
     * or a transport IOException on the earlier one.
     */
    public static final List<UserAgentProfile> USER_AGENT_PROFILES = Arrays.asList(
            new UserAgentProfile(
                    "ANDROID_CHROME",
                    "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro Build/UQ1A.240205.002) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.6422.147 Mobile Safari/537.36",
                    true
            ),
            new UserAgentProfile(
                    "VLC_LIBVLC",
                    "VLC/3.0.18 LibVLC/3.0.18",
                    false
            ),
            new UserAgentProfile(
                    "DESKTOP_CHROME",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.6422.147 Safari/537.36",
                    false
            )
    );

    /**
     * Stores the credentials, creates the instance's thread pool and derives the endpoint URLs.
     * hostUrl must not be null, because initUrls calls endsWith on it.
     */
    public IptvApi(String hostUrl, String username, String password) {
        this.hostUrl = hostUrl;
        this.username = username;
        this.password = password;
        this.executor = Executors.newCachedThreadPool();
        initUrls();
    }

    /**
     * Upper-cases with Locale.ROOT so the four markers match in any case; for example "Error:
     * expired_account" returns true, while null or empty text returns false. fetchJson uses this
     * to rethrow a RuntimeException whose message carries one of the markers instead of trying
     * another profile.
     */
    public static boolean isAuthError(String raw) {
        if (raw == null || raw.isEmpty()) return false;
        String up = raw.toUpperCase(Locale.ROOT);
        return up.contains("AUTHENTICATION_FAILED")
                || up.contains("EXPIRED_ACCOUNT")
                || up.contains("DISABLED_ACCOUNT")
                || up.contains("INVALID_CREDENTIALS");
    }

    public final synchronized void updateHost(String oldHost, String newHost) {
        if (!oldHost.startsWith("https://") || !newHost.startsWith("http://")) return;

        String activeHost = hostUrl;
        if (activeHost == null || !activeHost.startsWith("https://")) return;

        // Bascule l'hôte actif de HTTPS vers HTTP
        String newActiveHost = UrlValidationUtils.downgradeToHttp(activeHost);
        // A null result or an unchanged address means there is nothing to switch, so every field
        // stays as it was.
        if (newActiveHost == null || newActiveHost.equals(activeHost)) return;

        String previousHostMasked = activeHost;
        hostUrl = newActiveHost;
        // initUrls recomputes apiUrl, epgUrl and serverUrl from the new host, and accountInfo is
        // cleared so nothing read from the https host lingers.
        initUrls();
        accountInfo = null;
        Log.i("IdAPI", "Persisting HTTP fallback for this IdAPI instance: "
                + UrlValidationUtils.maskCredentials(previousHostMasked)
                + " -> "
                + UrlValidationUtils.maskCredentials(newActiveHost));
    }

    public final void initUrls() {
        String host = hostUrl;
        if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        this.hostUrl = host;
        this.serverUrl = host;
        this.apiUrl = host + "/player_api.php";
        this.epgUrl = host + "/xmltv.php";
    }

    /**
     * Set to null by updateHost and shutdown. getAccountInfo returns its result through the future
     * and does not assign this field.
     */
    public JSONObject accountInfo;

    /**
     * Calls player_api.php with only the encoded credentials and no action. Any result that is not
     * a JSONObject, including null, becomes an empty JSONObject; failures still arrive as an
     * exceptionally completed future.
     */
    public final CompletableFuture<JSONObject> getAccountInfo() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        return this.fetchJsonAsync(url).thenApply(obj -> 
            obj instanceof JSONObject ? (JSONObject) obj : new JSONObject()
        );
    }

    public final void shutdown() {
        executor.shutdownNow();
        hostUrl = "";
        username = "";
        password = "";
        accountInfo = null;
    }

    /**
     * Every catalogue getter follows this pattern: the action name is appended to the credential
     * query, and a result that is not a JSONArray, for example a JSON object, is replaced by an
     * empty JSONArray.
     */
    public final CompletableFuture<JSONArray> getLiveCategories() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_live_categories", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        return this.fetchJsonAsync(url).thenApply(obj -> 
            obj instanceof JSONArray ? (JSONArray) obj : new JSONArray()
        );
    }

    public final CompletableFuture<JSONArray> getLiveStreams() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_live_streams", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        return this.fetchJsonAsync(url).thenApply(obj -> 
            obj instanceof JSONArray ? (JSONArray) obj : new JSONArray()
        );
    }

  /**
   * Collects the objects of a top-level array whose START_ARRAY the caller has already consumed.
   * It stops early when the running size estimate reaches 12 MiB, when a memory check every 200
   * objects finds heap use above memLimit, or when the parser throws an IOException. In each case
   * the objects read so far are returned rather than an error.
   */
  public static JSONArray parseLimitedJsonArray(JsonParser parser, Runtime runtime, long memLimit) {
    JSONArray result = new JSONArray();
    // 12 * 1024 * 1024 = 12,582,912 bytes. The loop condition compares the estimate with this
    // value before every token, not only after objects.
    long maxArrayBytes = 12 * 1024 * 1024L; // 12 Mo max
    Log.d("IdAPI", "Début streaming avec limite: " + (maxArrayBytes / 1024 / 1024) + "MB max");

    JsonToken token;
    int itemCount = 0;
    long estimatedBytes = 0;

    // Arrêt dès que la taille estimée atteint la limite
    while (estimatedBytes < maxArrayBytes) {
        try {
            token = parser.nextToken();
        } catch (IOException e) {
            Log.w("IdAPI", "Flux JSON interrompu (limite), retour partiel apres " + itemCount + " objets", e);
            break;
        }
        // A null token means the input ended; END_ARRAY means the top-level array closed.
        if (token == null || token == JsonToken.END_ARRAY) {
            break;
        }

        // Only object elements are kept; scalar elements of the array are passed over.
        if (token == JsonToken.START_OBJECT) {
            try {
                JSONObject jsonObject = readJsonObject(parser);
                result.put(jsonObject);
                itemCount++;

                long itemSize;
                try {
                    // Estimates two bytes per character of the serialized object, so a
                    // 600-character object adds 1,200. If toString throws, a flat 1,024 is
                    // counted.
                    itemSize = jsonObject.toString().length() * 2L;
                } catch (Exception e) {
                    itemSize = 1024;
                }
                estimatedBytes += itemSize;

                // Vérification fréquente mais simple
                if (itemCount % 200 == 0) {
                    long memUsed = runtime.totalMemory() - runtime.freeMemory();
                    if (memUsed > memLimit || estimatedBytes > maxArrayBytes) {
                        Log.w("IdAPI", "Limite mémoire atteinte: " + (memUsed / 1024 / 1024) + "MB, arrêt après " + itemCount + " objets");
                        break;
                    }

                    if (itemCount % 1000 == 0) {
                        Log.d("IdAPI", "Streaming limité: " + itemCount + " objets, " + (estimatedBytes / 1024 / 1024) + "MB traités");
                    }
                }

            } catch (Exception e) {
                Log.w("IdAPI", "Erreur parsing objet limité à l'index " + itemCount, e);
            }
        }
    }

    Log.i("IdAPI", "Streaming limité terminé: " + itemCount + " objets, " + (estimatedBytes / 1024 / 1024) + "MB traités");

    return result;
}


    public final CompletableFuture<JSONArray> getVodCategories() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_vod_categories", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        return this.fetchJsonAsync(url).thenApply(obj -> 
            obj instanceof JSONArray ? (JSONArray) obj : new JSONArray()
        );
    }

    public final CompletableFuture<JSONArray> getVodStreams() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_vod_streams", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        return this.fetchJsonAsync(url).thenApply(obj -> 
            obj instanceof JSONArray ? (JSONArray) obj : new JSONArray()
        );
    }

    public final CompletableFuture<JSONArray> getSeriesCategories() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_series_categories", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        return this.fetchJsonAsync(url).thenApply(obj -> 
            obj instanceof JSONArray ? (JSONArray) obj : new JSONArray()
        );
    }

    public final CompletableFuture<JSONArray> getSeries() {
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_series", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        // Unlike the other catalogue getters, this goes straight to ApiCallSupplier with first
        // argument 2, instead of the 3 that fetchJsonAsync passes. It then applies the same rule
        // that turns a non-array result into an empty array.
        return CompletableFuture.supplyAsync(new ApiCallSupplier(2, url, this), executor)
            .thenApply(obj -> obj instanceof JSONArray ? (JSONArray) obj : new JSONArray());
    }

    public final CompletableFuture<Object> buildEpgUrl() {
        // Construire l'URL EPG avec tous les paramètres d'authentification comme getVodStreams()
        final String epgUrl = String.format(Locale.US, "%s?username=%s&password=%s", 
                this.epgUrl, encodeParam(this.username), encodeParam(this.password));
        
        // Submits the credential-bearing xmltv.php URL to ApiCallSupplier with first argument 0.
        // fetchEpg submits the same URL with 1, so the two differ only in what that supplier does
        // with that value.
        return CompletableFuture.supplyAsync(new ApiCallSupplier(0, epgUrl, this), executor);
    }

    public final CompletableFuture<Object> fetchEpg() {
        // Construire l'URL EPG avec tous les paramètres d'authentification comme getVodStreams()
        final String epgUrl = String.format(Locale.US, "%s?username=%s&password=%s", 
                this.epgUrl, encodeParam(this.username), encodeParam(this.password));
        
        return CompletableFuture.supplyAsync(new ApiCallSupplier(1, epgUrl, this), executor);
    }

    public final String buildLiveStreamUrl(int streamId) {
        return String.format(Locale.US, "%s/live/%s/%s/%d.ts", 
                this.serverUrl, this.username, this.password, streamId);
    }

    /** The form the VOD player builds: server/movie/user/pass/id.extension, "mp4" without an extension. */
    public final String buildVodStreamUrl(int streamId, String extension) {
        return String.format(Locale.US, "%s/movie/%s/%s/%d.%s",
                this.serverUrl, this.username, this.password, streamId, extension == null || extension.isEmpty() ? "mp4" : extension);
    }


    /**
     * Every call starts a new DetailsLoader task with seriesId and third argument 0 on this
     * instance's executor. Unlike getVodInfo, there is no cache lookup and no sharing of in-flight
     * requests.
     */
    public final CompletableFuture<JSONObject> getSeriesInfo(int seriesId) {
    // Pas de cache côté API ici
    return CompletableFuture.supplyAsync(new DetailsLoader(this, seriesId, 0), executor);
}



    /**
     * Normalise une valeur de champ qui n'est pas un JSONObject :
     *  - JSONArray → premier JSONObject du tableau ; un tableau vide ou sans
     *    objet donne un {} ;
     *  - toute autre valeur (string, number, boolean…) → remplacée par {}.
     *
     * Journalise quand il aplatit ou remplace (ctx = tag appelant, id = id média).
     */
public static void normalizeField(JSONObject o, String key, String ctx, int id) {
    Object v = o.opt(key);
    // Missing keys, JSON null and values that are already objects are left untouched, so calling
    // this on a correct field does nothing.
    if (v == null || v == JSONObject.NULL || v instanceof JSONObject) return;
    JSONObject repl;
    if (v instanceof JSONArray) {
        JSONArray arr = (JSONArray) v;
        // optJSONObject(0) looks only at the first element. ["x", {"a":1}] has a string there and
        // so becomes {} with no warning, while [{"a":1},{"b":2}] becomes {"a":1}.
        repl = arr.optJSONObject(0);
        if (repl == null) repl = new JSONObject();
        else Log.w("IdAPI", ctx + ": champ '" + key + "' en JSONArray pour id=" + id + " -> 1er objet");
    } else {
        repl = new JSONObject();
        Log.w("IdAPI", ctx + ": champ '" + key + "' de type inattendu " + v.getClass().getSimpleName() + " pour id=" + id + " -> {}");
    }
    // If the put fails, the failure is logged and the original value stays in place.
    try { o.put(key, repl); } catch (JSONException e) {
        Log.w("IdAPI", ctx + ": impossible de normaliser '" + key + "' pour id=" + id, e);
    }
}

    /**
     * Serves VOD details from the shared cache when they are fresh; otherwise it joins or starts
     * one download per key. When a stale copy exists, it wraps the shared future with that copy,
     * and it passes the final value through ResultHandler with the id and key.
     */
    public final CompletableFuture<JSONObject> getVodInfo(int vodId) {
        String credHash = this.hostUrl;
        if (credHash == null) credHash = "";
        if (credHash != null) {
            credHash = credHash.trim();
            while (credHash.endsWith("/")) {
                credHash = credHash.substring(0, credHash.length() - 1);
            }
        }
        String userKey = this.username;
        if (userKey == null) userKey = "";
        String passKey = this.password;
        if (passKey == null) passKey = "";
        // The string "user:password" is hashed with SHA-256 into 64 lowercase hex characters, so
        // the key identifies the account without holding the password in clear. If SHA-256 is
        // unavailable, the String hashCode in hex is used instead.
        String credCacheKey = userKey + ":" + passKey;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(credCacheKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hexString.append(String.format(Locale.US, "%02x", b));
            }
            credCacheKey = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            credCacheKey = Integer.toHexString(credCacheKey != null ? credCacheKey.hashCode() : 0);
        }
        final String cacheKey = "vod_info|" + vodId + "|" + credHash + "|" + credCacheKey;
        // elapsedRealtime is monotonic and includes deep sleep, so ages do not shift with
        // wall-clock changes. Cached timestamps must come from this same clock for the age
        // arithmetic to hold.
        long now = SystemClock.elapsedRealtime();
        CacheEntry cached;
        synchronized (cacheLock) {
            cached = (CacheEntry) cache.get(cacheKey);
        }

        // The fresh window is 30 minutes (1,800,000 ms). An entry 10 minutes old is parsed and
        // returned at once as a completed future, with no network work. A negative age counts as
        // not fresh.
        if (cached != null) {
            long age = now - cached.timestamp;
            final long VOD_FRESH_TTL_MS = 30 * 60 * 1000L;
            if (age >= 0 && age <= VOD_FRESH_TTL_MS) {
                try {
                    // The entry's url field holds the serialized response text. Each hit parses a
                    // new JSONObject from it, so callers cannot alter the cached copy, and info
                    // and movie_data are normalized to objects.
                    JSONObject r = new JSONObject(cached.url);
                    normalizeField(r, "info", "getVodInfo", vodId);
                    normalizeField(r, "movie_data", "getVodInfo", vodId);
                    return CompletableFuture.completedFuture(r);
                } catch (JSONException e) {
                    Log.w("IdAPI", "[CACHE] getVodInfo cache JSON invalide, purge (streamId=" + vodId + ")", e);
                    synchronized (cacheLock) {
                        cache.remove(cacheKey);
                    }
                    cached = null;
                }
            }
        }

        // This is a get followed by putIfAbsent. When two callers race past the get, only the one
        // whose putIfAbsent returns null starts a DetailsLoader; the other adopts the winner's
        // future.
        CompletableFuture<JSONObject> inFlight = pendingRequests.get(cacheKey);
        if (inFlight == null) {
            CompletableFuture<JSONObject> created = new CompletableFuture<>();
            CompletableFuture<JSONObject> prior = pendingRequests.putIfAbsent(cacheKey, created);
            if (prior != null) {
                inFlight = prior;
            } else {
                inFlight = created;
                final CompletableFuture<JSONObject> owner = created;
                // The download runs DetailsLoader with third argument 1 on the executor. Its
                // result goes through CallbackDispatcher with the key and 7, then to
                // ContentCompletionHandler with owner and the key. Nothing else in this method
                // completes owner, the future every caller for this key waits on.
                CompletableFuture<JSONObject> worker = CompletableFuture.supplyAsync(new DetailsLoader(this, vodId, 1), executor);
                worker.thenApply(new CallbackDispatcher(cacheKey, 7)).whenComplete(new ContentCompletionHandler(owner, cacheKey));
            }
        }

        CompletableFuture<JSONObject> shared = inFlight;
        // The stale window is 24 hours (86,400,000 ms), checked against the same age. An entry 2
        // hours old skips the fresh path but still attaches its JSON here through
        // StaleCacheFallback. It is attached via handle, which runs on both success and failure of
        // the shared future. Each caller gets its own wrapped future, so the shared one is left as
        // it is.
        if (cached != null) {
            long age = now - cached.timestamp;
            final long VOD_MAX_STALE_TTL_MS = 24 * 60 * 60 * 1000L;
            if (age >= 0 && age <= VOD_MAX_STALE_TTL_MS) {
                final String staleJson = cached.url;
                shared = shared.handle(new StaleCacheFallback(vodId, staleJson));
            }
        }

        // ResultHandler receives the id and cache key and maps whatever arrived to the JSONObject
        // returned to the caller.
        return shared.thenApply(new ResultHandler(vodId, cacheKey));
    }

    /**
     * Runs on the calling thread and blocks until the whole get_live_streams array has been parsed
     * and handed to callback in batches. IOExceptions reach the caller; the two streaming methods
     * below work the same way.
     */
    public final void streamLiveStreams(BatchAction callback) throws IOException {
        String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_live_streams", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        streamJsonBatches(url, callback);
    }

    public final void streamSeries(BatchAction callback) throws IOException {
        String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_series", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        streamJsonBatches(url, callback);
    }

    public final void streamVodStreams(BatchAction callback) throws IOException {
        String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_vod_streams", 
                this.apiUrl, encodeParam(this.username), encodeParam(this.password));
        streamJsonBatches(url, callback);
    }

    /**
     * Opens the URL with openWithRedirects and a 60-second read timeout, sending fixed headers
     * rather than a User-Agent profile. It unwraps gzip or deflate according to the
     * Content-Encoding header and parses the body with parseJsonBatches on the calling thread.
     * Errors are logged with the password masked and rethrown; the stream and connection are
     * released in finally.
     */
    public static void streamJsonBatches(String url, BatchAction callback) throws IOException {
    HttpURLConnection connection = null;
    InputStream inputStream = null;

    try {
        HashMap<String, String> props = new HashMap<>();
        props.put("Accept-Encoding", "gzip, deflate");
        props.put("User-Agent", "PlayerClient/1.0");
        props.put("Accept", "application/json, text/plain, */*");

        connection = openWithRedirects(60000, url, "stream JSON", props);

        inputStream = connection.getInputStream();
        final String ce = connection.getContentEncoding();
        // Only an exact "gzip" or "deflate" value is unwrapped. A header such as "gzip, deflate",
        // or any other coding, leaves the stream as received.
        if (ce != null && "gzip".equalsIgnoreCase(ce)) {
            inputStream = new GZIPInputStream(inputStream);
        } else if (ce != null && "deflate".equalsIgnoreCase(ce)) {
            inputStream = new InflaterInputStream(inputStream);
        }

        parseJsonBatches(new BufferedInputStream(inputStream), callback);

    } catch (IOException e) {
        Log.e("IdAPI", "Erreur lors du streaming JSON vers " + redactUrl(url), e);
        throw e;
    } finally {
        if (inputStream != null) {
            try { inputStream.close(); } catch (Exception ignored) {}
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}

    /**
     * Needs the body to be a top-level array; anything else is logged and the method returns
     * without any callback. Objects are read flat by readJsonObjectValue and grouped into batches
     * of computeBatchSize(). Every error, including one thrown by the callback, is rethrown as
     * IOException "Streaming failed".
     */
    public static void parseJsonBatches(BufferedInputStream inputStream, BatchAction callback) throws IOException {
    JsonFactory factory = new JsonFactory();

    try (JsonParser parser = factory.createParser(inputStream)) {
        JsonToken token = parser.nextToken();
        if (token != JsonToken.START_ARRAY) {
            Log.w("IdAPI", "Expected START_ARRAY but got: " + token);
            return;
        }

        ArrayList<JSONObject> batch = new ArrayList<>();
        // Computed once per stream, so memory pressure that changes mid-stream does not resize the
        // batches.
        final int batchSize = computeBatchSize();
        int totalProcessed = 0;
        int batchCount = 0;

        Log.d("IdAPI", "Starting streaming with adaptive batch size: " + batchSize);

        // A null token, meaning the input ended before the closing bracket, also ends the loop.
        // Batches read before that point have already been delivered.
        while ((token = parser.nextToken()) != JsonToken.END_ARRAY && token != null) {
            if (token == JsonToken.START_OBJECT) {
                try {
                    // Failed objects are not counted, so totalProcessed is the number of objects
                    // actually handed over so far.
                    JSONObject obj = readJsonObjectValue(parser);
                    batch.add(obj);
                    totalProcessed++;
                } catch (Exception e) {
                    Log.w("IdAPI", "Error parsing JSON object in stream", e);
                    // Continuer avec les autres objets
                }

                // Appliquer le callback par lots
                if (batch.size() >= batchSize) {
                    ArrayList<JSONObject> batchCopy = new ArrayList<>(batch);
                    batchCount++;
                    callback.onBatchLoaded(totalProcessed, batchCopy);
                    batch.clear();
                }
            }
        }

        // Traiter le dernier lot s'il y a des éléments restants
        if (!batch.isEmpty()) {
            batchCount++;
            callback.onBatchLoaded(totalProcessed, batch);
        }

        Log.d("IdAPI", "Streaming completed. Total processed: " + totalProcessed + ", Batches: " + batchCount);

    } catch (Exception e) {
        Log.e("IdAPI", "Error during streaming JSON with batching", e);
        throw new IOException("Streaming failed", e);
    }
}

    /**
     * Picks a base size from the heap ceiling, shrinks it when the heap is tight, and clamps it to
     * the 1800–12000 range. The value is then passed to UpdateStateStore.clampBatchSize, and that
     * call's result is what is returned.
     */
    public static int computeBatchSize() {
    Runtime rt = Runtime.getRuntime();

    // Heuristique simple basée sur Runtime
    long max = rt.maxMemory();
    long used = rt.totalMemory() - rt.freeMemory();
    // free is the headroom up to the ceiling, not Runtime.freeMemory: with a 512 MB max and 400 MB
    // used, it is 112 MB.
    long free = max - used;

    // Taille de base selon le "niveau" de mémoire max
    int baseSize;
    long maxMb = max / (1024 * 1024);
    if (maxMb >= 2048) {
        baseSize = 9000;
    } else if (maxMb >= 1536) {
        baseSize = 7500;
    } else if (maxMb >= 1024) {
        baseSize = 6000;
    } else if (maxMb >= 768) {
        baseSize = 4500;
    } else if (maxMb >= 512) {
        baseSize = 3200;
    } else {
        baseSize = 2200;
    }

    // Ajustement dynamique selon l'utilisation
    double usedRatio = (double) used / (double) max;
    if (usedRatio > 0.92 || free < 32L * 1024 * 1024) {
        baseSize = Math.max(1800, baseSize / 2);
        Log.w("IdAPI", String.format("⚠️ Mémoire critique: %.1f%% utilisée (max %.1fMB) — batch réduit à %d",
                usedRatio * 100.0, max / (1024.0 * 1024.0), baseSize));
    } else if (usedRatio > 0.85 || free < 64L * 1024 * 1024) {
        baseSize = Math.max(2000, (int) (baseSize * 0.65f));
    } else if (usedRatio > 0.75 || free < 128L * 1024 * 1024) {
        baseSize = Math.max(2400, (int) (baseSize * 0.8f));
    }

    // Clamp final entre 1800 et 12000
    int finalSize = Math.max(1800, Math.min(baseSize, 12000));
    finalSize = UpdateStateStore.clampBatchSize(finalSize);
    
    if (Log.isLoggable("IdAPI", Log.DEBUG)) {
        Log.d("IdAPI", String.format("Batch adaptatif=%d (max %.1fMB, libre %.1fMB, used %.1f%%)",
                finalSize, max / (1024.0 * 1024.0), free / (1024.0 * 1024.0), usedRatio * 100.0));
    }
    
    return finalSize;
}

    /**
     * Reads one object whose START_OBJECT was already consumed and keeps only its scalar fields.
     * Nested objects and arrays are skipped with skipChildren, so a batch item never holds
     * sub-structures. On an error, the failure is logged and the fields read so far are returned.
     */
    public static JSONObject readJsonObjectValue(JsonParser parser) {
    JSONObject obj = new JSONObject();

    try {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.currentToken() == JsonToken.FIELD_NAME) {
                String fieldName = parser.currentName();
                parser.nextToken();
                // Ordinaux du jeton : 1 = objet, 3 = tableau, 10/11 = booléen, 12 = null
                switch (parser.currentToken().ordinal()) {
                    case 7:
                        obj.put(fieldName, parser.getText());
                        break;

                    case 8:
                        obj.put(fieldName, parser.getLongValue());
                        break;

                    case 9:
                        obj.put(fieldName, parser.getDoubleValue());
                        break;

                    case 10:
                    case 11: {
                        // Conversion en booléen selon l'identifiant du jeton courant
                        boolean b = true;
                        JsonToken t = parser.currentToken();
                        if (t != null) {
                            switch (t.id()) {
                                case 6:
                                    b = "true".equals(parser.getText().trim());
                                    break;
                                case 7:
                                    b = parser.getIntValue() != 0;
                                    break;
                                case 9:
                                    break;
                                default:
                                    b = false;
                                    break;
                            }
                        } else {
                            b = false;
                        }
                        obj.put(fieldName, b);
                        break;
                    }

                    // Nested values are skipped entirely, so the field is absent from the object
                    // rather than present as null.
                    case 1:
                        // Ignorer les objets/arrays imbriqués
                        parser.skipChildren();
                        break;

                    case 3:
                        parser.skipChildren();
                        break;

                    case 12:
                        obj.put(fieldName, JSONObject.NULL);
                        break;

                    default:
                        // Ignorer les autres types
                        break;
                }
            }
        }
    } catch (Exception e) {
        Log.w("IdAPI", "Error parsing JSON object from stream", e);
    }

    return obj;
}

    /**
     * Every catalogue getter goes through here. ApiCallSupplier runs with first argument 3 on the
     * instance executor, so the call never blocks the caller.
     */
    public final CompletableFuture<Object> fetchJsonAsync(String url) {
        return CompletableFuture.supplyAsync(new ApiCallSupplier(3, url, this), executor);
    }

    /**
     * Blocking GET that returns the parsed JSON value of the first successful response. For each
     * User-Agent profile, in order, it follows redirects by hand; a 200 body is decoded and
     * parsed, and a 407 throws ProxyAuthException. Any other status moves to the next profile when
     * it is retryable and a profile remains; otherwise it is thrown. Transport IOExceptions also
     * move on while profiles remain, but proxy-auth and auth-marker errors stop at once.
     */
    public static Object fetchJson(String url) throws Exception {
        Exception lastException = null;

        for (int i = 0; i < USER_AGENT_PROFILES.size(); i++) {
            UserAgentProfile profile = USER_AGENT_PROFILES.get(i);
            String currentUrl = url;
            // The redirect count restarts for each profile, and every profile starts again from
            // the original URL.
            int redirections = 0;
            while (true) {
                HttpURLConnection connection = null;
                InputStream is = null;
                try {
                    connection = openConnection2(60000, currentUrl);
                    if (profile.gzipEnabled) {
                        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    } else {
                        connection.setRequestProperty("Accept-Encoding", "identity");
                    }
                    connection.setRequestProperty("User-Agent", profile.userAgent);
                    connection.setRequestProperty("Accept", "application/json, text/plain, */*");
                    int responseCode = connection.getResponseCode();
                    boolean isRedirect = isRedirectStatus(responseCode);
                    String profileName = profile.name;
                    if (isRedirect) {
                        redirections++;
                        // The sixth redirect throws an IOException. The catch below treats it like
                        // a transport failure, so it may be retried with the next profile.
                        if (redirections > 5) {
                            throw new IOException("Trop de redirections détectées pour " + url);
                        }
                        String location = connection.getHeaderField("Location");
                        if (location == null || location.isEmpty()) {
                            throw new HttpStatusException(responseCode, connection.getResponseMessage());
                        }
                        // Location is resolved against the current URL, so a relative "/new/path"
                        // keeps the current scheme and host.
                        URL redirectUrl = new URL(new URL(currentUrl), location);
                        Log.w("IdAPI", String.format("HTTP %d redirection détectée de %s vers %s [profil=%s]", new Object[]{
                                Integer.valueOf(responseCode), redactUrl(currentUrl), redactUrl(redirectUrl), profileName
                        }));
                        currentUrl = redirectUrl.toString();
                        connection.disconnect();
                    } else {
                        if (responseCode == 407) {
                            String responseMessage = connection.getResponseMessage();
                            readErrorBody(connection);
                            throw new ProxyAuthException(responseMessage);
                        }
                        // 200 is the only accepted status. gzip and deflate are unwrapped on an
                        // exact Content-Encoding match, and is tracks the outermost stream so the
                        // cleanup paths also close the decoder.
                        if (responseCode == 200) {
                            InputStream plainStream = connection.getInputStream();
                            is = plainStream;
                            String contentEncoding = connection.getContentEncoding();
                            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                                plainStream = new GZIPInputStream(plainStream);
                                is = plainStream;
                                Log.d("IdAPI", "Décompression gzip activée pour: " + redactUrl(currentUrl) + " [profil=" + profileName + "]");
                            } else if (contentEncoding != null && "deflate".equalsIgnoreCase(contentEncoding)) {
                                plainStream = new InflaterInputStream(plainStream);
                                is = plainStream;
                            }
                            Object json;
                            try {
                                json = parseJsonStream(new BufferedInputStream(plainStream));
                            } catch (UncheckedIOException ue) {
                                throw ue.getCause();
                            }
                            InputStream inputStream = plainStream;
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            connection.disconnect();
                            return json;
                        }
                        String responseMessage2 = connection.getResponseMessage();
                        String body = readErrorBody(connection);
                        Log.e("IdAPI", String.format("HTTP error %d (%s) lors de l'appel API vers %s [profil=%s]", new Object[]{Integer.valueOf(responseCode), responseMessage2, redactUrl(currentUrl), profileName}));
                        if (body != null && !body.isEmpty()) {
                            Log.e("IdAPI", "Corps d'erreur: " + body);
                        }
                        HttpStatusException statusException = new HttpStatusException(responseCode, responseMessage2);
                        lastException = statusException;
                        boolean hasMoreProfiles = i + 1 < USER_AGENT_PROFILES.size();
                        // The retryable statuses are 429, 403, 404, 406 and 461. On the last
                        // profile, or for any other status, the HttpStatusException is thrown; it
                        // passes through the catch below, which rethrows it.
                        if (hasMoreProfiles && isRetryableStatus(responseCode)) {
                            Log.w("IdAPI", "Réponse HTTP " + responseCode + " détectée, tentative avec le profil User-Agent suivant.");
                            connection.disconnect();
                            // The break leaves the redirect loop, and the for loop continues with
                            // the next profile.
                            break;
                        }
                        throw statusException;
                    }
                } catch (Exception e2) {
                    // Exceptions thrown anywhere in the try arrive here, including those thrown on
                    // purpose above. lastException keeps the newest one for the final throw.
                    lastException = e2;
                    try {
                        Log.e("IdAPI", "Erreur lors de l'appel API vers: " + redactUrl(url) + " [profil=" + profile.name + "]", e2);
                        // A ProxyAuthException, or any message containing HTTP_PROXY_AUTH, is
                        // rethrown as a new ProxyAuthException, so no other profile is tried.
                        if (e2 instanceof ProxyAuthException || (e2.getMessage() != null && e2.getMessage().contains("HTTP_PROXY_AUTH"))) {
                            throw new ProxyAuthException(e2.getMessage());
                        }
                        if (e2 instanceof RuntimeException) {
                            RuntimeException re = (RuntimeException) e2;
                            if (isAuthError(re.getMessage())) throw re;
                        }
                        boolean hasMoreProfiles2 = i + 1 < USER_AGENT_PROFILES.size();
                        // Only a plain IOException that is not an HttpStatusException, with a
                        // profile still left, reaches the retry log; everything else is rethrown.
                        // The finally then closes the stream and connection before the next
                        // profile starts.
                        if (!(hasMoreProfiles2 && ((e2 instanceof IOException) && !(e2 instanceof HttpStatusException)))) {
                            throw e2;
                        }
                        Log.w("IdAPI", String.format("Tentative %d/%d échouée pour %s (profil=%s), essai avec un autre User-Agent.", new Object[]{
                                Integer.valueOf(i + 1), Integer.valueOf(USER_AGENT_PROFILES.size()), redactUrl(url), profile.name
                        }));
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    break;
                } catch (Throwable th2) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e4) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    throw th2;
                }
            }
        }

        // Reached after the profile loop ends without a return. The last recorded failure is
        // rethrown, or a generic IOException if none was recorded.
        if (lastException == null) {
            throw new IOException("HTTP call failed after all user-agent fallbacks pour " + url);
        }
        throw lastException;
    }

    // Encode une valeur pour la chaîne de requête
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // Masque le mot de passe d'une URL avant journalisation
    private static String redactUrl(Object url) {
        // The match is case-insensitive and stops at the next &, so "...&password=secret&action=x"
        // becomes "...&password=***&action=x".
        return String.valueOf(url).replaceAll("(?i)(password=)[^&]*", "$1***");
    }

    /**
     * Every request made here bypasses any system proxy and uses GET with a 30-second connect
     * timeout and the given read timeout. It asks the server to close the connection afterwards
     * and leaves redirects to the caller. The connection is only opened when a status or stream is
     * first requested.
     */
    public static HttpURLConnection openConnection2(int readTimeoutMs, String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(false); // Redirections gérées manuellement
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(30000);      // 30s connexion
        conn.setReadTimeout(readTimeoutMs); // lecture
        conn.setRequestProperty("Connection", "close");
        return conn;
    }

    /**
     * Matches 301, 302, 303, 307 and 308. Other 3xx codes, such as 304, are treated as ordinary
     * statuses.
     */
    public static boolean isRedirectStatus(int code) {
        return code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307 || code == 308;
    }

    /**
     * Suit les redirections HTTP et retourne une connexion prête pour getInputStream().
     * readTimeoutMs personnalisable.
     */
    public static HttpURLConnection openWithRedirects(int readTimeoutMs, String url, String tagSuffix, HashMap<String, String> headers) throws IOException {
        int redirects = 0;
        String currentUrl = url;
        while (true) {
            HttpURLConnection conn = openConnection2(readTimeoutMs, currentUrl);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            int code = conn.getResponseCode();
            if (isRedirectStatus(code)) {
                redirects++;
                if (redirects > 5) {
                    conn.disconnect();
                    throw new IOException("Trop de redirections détectées pour " + url);
                }
                String location = conn.getHeaderField("Location");
                if (location == null || location.isEmpty()) {
                    String msg = conn.getResponseMessage();
                    readErrorBody(conn);
                    conn.disconnect();
                    throw new HttpStatusException(code, msg);
                }
                URL redirUrl = new URL(new URL(currentUrl), location);
                String suffix = tagSuffix.isEmpty() ? "" : " (" + tagSuffix + ")";
                Log.w("IdAPI", String.format("HTTP %d redirection détectée%s de %s vers %s", code, suffix, redactUrl(currentUrl), redactUrl(redirUrl)));
                currentUrl = redirUrl.toString();
                conn.disconnect();
                continue;
            }
            if (code == 407) {
                String msg = conn.getResponseMessage();
                readErrorBody(conn);
                conn.disconnect();
                throw new ProxyAuthException(msg);
            }
            if (code != 200) {
                String msg = conn.getResponseMessage();
                readErrorBody(conn);
                conn.disconnect();
                throw new HttpStatusException(code, msg);
            }
            return conn;
        }
    }

    /**
     * Returns about 2 KB at most of the error stream, decoded with the platform default charset
     * and with line breaks dropped. Reading stops once 2048 characters are collected; the last
     * line may overshoot that count, and an ellipsis is then appended. A missing error stream, or
     * any failure, gives "".
     */
    public static String readErrorBody(HttpURLConnection conn) {
        InputStream es = null;
        InputStream effective = null;
        try {
            es = conn.getErrorStream();
            if (es == null) return "";
            effective = es;
            String ce = conn.getContentEncoding();
            if (ce != null) {
                ce = ce.toLowerCase(Locale.ROOT);
                try {
                    // Here the header is matched by substring, unlike the exact match elsewhere,
                    // so "x-gzip" also selects the gzip decoder. A decoder that fails to start
                    // leaves the raw stream in use.
                    if (ce.contains("gzip")) {
                        effective = new GZIPInputStream(es);
                    } else if (ce.contains("deflate")) {
                        effective = new InflaterInputStream(es);
                    }
                } catch (Exception ignored) {
                    // ignore decoder selection issues, fallback to raw stream
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(effective));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null && sb.length() < 2048) {
                sb.append(line);
            }
            if (sb.length() >= 2048) sb.append("…");
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // The decoder wrapper is closed first and the raw error stream after it, each in its
            // own try, so a failure in one does not skip the other.
            try { if (effective != null && effective != es) effective.close(); } catch (Exception ignored) {}
            try { if (es != null) es.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * These are the statuses for which fetchJson tries the next User-Agent profile, provided one
     * remains.
     */
    public static boolean isRetryableStatus(int status) {
        if (status == 429) return true;   // Too Many Requests
        if (status == 403) return true;   // Forbidden
        if (status == 404) return true;   // Not Found
        if (status == 406) return true;   // Not Acceptable
        if (status == 461) return true;   // Code non standard
        return false;
    }

    /**
     * Returns a buffered body with any gzip layers removed by HttpStreams.unwrapGzipLayers.
     * HttpStreams.fetchResponseStream is tried first, with a 30 s connect timeout, a 90 s read
     * timeout and the useHttp2 flag. On an IOException it falls back to openWithRedirects with a
     * 90 s read timeout, and only that path sends headers. The caller must close the returned
     * stream; in the fallback, the connection travels with it inside ConnectionInputStream.
     */
    public static BufferedInputStream openStream(String url, HashMap<String, String> headers, String tagSuffix, boolean useHttp2) throws IOException {
        // Essayer HTTP/2 en premier
        try {
            InputStream plainStream = HttpStreams.fetchResponseStream(
                    url,
                    30000,  // 30s connexion
                    90000,  // 90s lecture
                    useHttp2
            );
            PushbackInputStream push = HttpStreams.unwrapGzipLayers(plainStream, "IdAPI");
            return new BufferedInputStream(push);
        } catch (IOException e) {
            Log.w("IdAPI", "HTTP/2 EPG stream failed" + (tagSuffix.isEmpty() ? "" : " (" + tagSuffix + ")") + ", fallback to HttpURLConnection", e);
            // Fallback sur HttpURLConnection
            HttpURLConnection connection = null;
            try {
                connection = openWithRedirects(90000, url, tagSuffix, headers);
                InputStream plainStream = connection.getInputStream();
                PushbackInputStream push = HttpStreams.unwrapGzipLayers(plainStream, "IdAPI");
                return new BufferedInputStream(new ConnectionInputStream(connection, push));
            } catch (IOException e2) {
                if (connection != null) connection.disconnect();
                throw e2;
            }
        }
    }

    /**
     * Picks the reader from the first token: an array goes to readJsonArrayStream and an object to
     * readJsonObjectStream. Anything else, including an empty body, yields an empty JSONObject.
     * Malformed JSON is logged and also yields an empty JSONObject, while a transport IOException
     * is raised as UncheckedIOException, so callers can tell a broken download from a bad payload.
     */
    public static Object parseJsonStream(BufferedInputStream inputStream) {
        JsonFactory factory = new JsonFactory();

        try (JsonParser parser = factory.createParser(inputStream)) {
            JsonToken token = parser.nextToken();

            if (token == JsonToken.START_ARRAY) {
                return readJsonArrayStream(parser);
            } else if (token == JsonToken.START_OBJECT) {
                return readJsonObjectStream(parser);
            } else {
                Log.w("IdAPI", "Format JSON inattendu, token: " + token);
                return new JSONObject();
            }

        } catch (UncheckedIOException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof IOException && !(e instanceof JsonProcessingException)) {
                throw new UncheckedIOException((IOException) e);
            }
            Log.e("IdAPI", "Erreur parsing JSON streaming", e);
            return new JSONObject();
        }
    }

    /**
     * Collects the object elements of an array whose START_ARRAY was already consumed. Every 500
     * objects it checks heap use against 80% of maxMemory and returns the partial array once that
     * is exceeded; with a 512 MB ceiling the limit is about 409.6 MB. A parser IOException is
     * raised as UncheckedIOException instead.
     */
    public static JSONArray readJsonArrayStream(JsonParser parser) {
        JSONArray array = new JSONArray();
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long memoryLimit = (long) (maxMemory * 0.8); // 80% de la mémoire max
        int itemCount = 0;

        Log.d("IdAPI", "Début streaming JSONArray, mémoire max: " + (maxMemory / 1024 / 1024) + "MB");

        try {
            JsonToken token;
            while ((token = parser.nextToken()) != null && token != JsonToken.END_ARRAY) {
                if (token == JsonToken.START_OBJECT) {
                    try {
                        array.put(readJsonObject(parser));
                        itemCount++;

                        // Vérification de mémoire tous les 500 objets
                        if (itemCount % 500 == 0) {
                            long memoryUsed = rt.totalMemory() - rt.freeMemory();

                            if (memoryUsed > memoryLimit) {
                                Log.w("IdAPI", "Mémoire critique (" + (memoryUsed / 1024 / 1024) + "MB/" + (maxMemory / 1024 / 1024) + "MB) après " + itemCount + " objets. Arrêt préventif.");
                                break;
                            } else {
                                Log.d("IdAPI", "Streaming: " + itemCount + " objets, Mémoire: " + (memoryUsed / 1024 / 1024) + "MB");
                            }
                        }

                    } catch (Exception e) {
                        Log.w("IdAPI", "Erreur parsing objet à l'index " + itemCount + ", ignoré", e);
                        // Continue le parsing au lieu de crasher
                    }
                }
            }
        } catch (IOException e) {
            Log.w("IdAPI", "Flux JSON interrompu apres " + itemCount + " objets", e);
            throw new UncheckedIOException(e);
        }

        Log.i("IdAPI", "Streaming JSONArray terminé: " + itemCount + " objets traités");
        return array;
    }

    /**
     * Builds the full object, including nested objects and arrays, through readJsonObject and
     * readJsonArray. A field whose value fails is logged and left out, and token kinds not listed
     * are stored as their text.
     */
    public static JSONObject readJsonObjectStream(JsonParser parser) throws IOException {
        JSONObject object = new JSONObject();

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.currentToken() == JsonToken.FIELD_NAME) {
                String fieldName = parser.currentName();
                parser.nextToken();

                try {
                    // Ordinaux du jeton : 1 = objet, 3 = tableau, 10/11 = booléen, 12 = null
                    switch (parser.currentToken().ordinal()) {
                        case 7:
                            object.put(fieldName, parser.getText());
                            break;
                        case 8:
                            object.put(fieldName, parser.getLongValue());
                            break;
                        case 9:
                            object.put(fieldName, parser.getDoubleValue());
                            break;
                        case 10:
                        case 11:
                            object.put(fieldName, parser.getBooleanValue());
                            break;
                        case 1:
                            object.put(fieldName, readJsonObject(parser));
                            break;
                        case 3:
                            object.put(fieldName, readJsonArray(parser));
                            break;
                        case 12:
                            object.put(fieldName, JSONObject.NULL);
                            break;
                        default:
                            object.put(fieldName, parser.getText());
                            break;
                    }
                } catch (Exception e) {
                    Log.w("IdAPI", "Erreur parsing champ '" + fieldName + "'", e);
                    // Continue au lieu de crasher
                }
            }
        }

        return object;
    }

    /**
     * Works like parseJsonStream, but arrays go to parseLimitedJsonArray with a limit of 75% of
     * the heap. Any failure, including a transport IOException, is logged and becomes an empty
     * JSONArray, so an error looks like an empty list. An unexpected first token gives an empty
     * JSONObject instead.
     */
    public static Object parseLimitedJsonStream(BufferedInputStream inputStream) {
        JsonFactory factory = new JsonFactory();
        Runtime rt = Runtime.getRuntime();
        long memoryLimit = (long) (rt.maxMemory() * 0.75); // Limite à 75%

        try (JsonParser parser = factory.createParser(inputStream)) {
            JsonToken token = parser.nextToken();

            if (token == JsonToken.START_ARRAY) {
                return parseLimitedJsonArray(parser, rt, memoryLimit);
            } else if (token == JsonToken.START_OBJECT) {
                return readJsonObjectStream(parser);
            } else {
                Log.w("IdAPI", "Format JSON inattendu avec limite, token: " + token);
                return new JSONObject();
            }

        } catch (Exception e) {
            Log.e("IdAPI", "Erreur parsing JSON streaming avec limite", e);
            return new JSONArray();
        }
    }

    /**
     * Array counterpart of readJsonObject, called with START_ARRAY already consumed. Every element
     * kind is kept, and an element that fails is logged and dropped.
     */
    public static JSONArray readJsonArray(JsonParser parser) throws IOException {
        JSONArray array = new JSONArray();

        while (parser.nextToken() != JsonToken.END_ARRAY) {
            try {
                // Ordinaux du jeton : 1 = objet, 3 = tableau, 10/11 = booléen, 12 = null
                switch (parser.currentToken().ordinal()) {
                    case 1:
                        array.put(readJsonObject(parser));
                        break;
                    case 3:
                        array.put(readJsonArray(parser));
                        break;
                    case 7:
                        array.put(parser.getText());
                        break;
                    case 8:
                        array.put(parser.getLongValue());
                        break;
                    case 9:
                        array.put(parser.getDoubleValue());
                        break;
                    case 10:
                    case 11:
                        array.put(parser.getBooleanValue());
                        break;
                    case 12:
                        array.put(JSONObject.NULL);
                        break;
                    default:
                        array.put(parser.getText());
                        break;
                }
            } catch (Exception e) {
                Log.w("IdAPI", "Erreur parsing élément array, ignoré", e);
            }
        }

        return array;
    }

    /**
     * Called with START_OBJECT already consumed. It recurses through readJsonArray and itself,
     * following the nesting of the input, so the call depth grows with the JSON nesting depth.
     */
    public static JSONObject readJsonObject(JsonParser parser) throws IOException {
        JSONObject object = new JSONObject();

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.currentToken() == JsonToken.FIELD_NAME) {
                String fieldName = parser.currentName();
                parser.nextToken();

                try {
                    // Ordinaux du jeton : 1 = objet, 3 = tableau, 10/11 = booléen, 12 = null
                    switch (parser.currentToken().ordinal()) {
                        case 1:
                            object.put(fieldName, readJsonObject(parser));
                            break;
                        case 3:
                            object.put(fieldName, readJsonArray(parser));
                            break;
                        case 7:
                            object.put(fieldName, parser.getText());
                            break;
                        case 8:
                            object.put(fieldName, parser.getLongValue());
                            break;
                        case 9:
                            object.put(fieldName, parser.getDoubleValue());
                            break;
                        case 10:
                        case 11:
                            object.put(fieldName, parser.getBooleanValue());
                            break;
                        case 12:
                            object.put(fieldName, JSONObject.NULL);
                            break;
                        default:
                            object.put(fieldName, parser.getText());
                            break;
                    }
                } catch (Exception e) {
                    Log.w("IdAPI", "Erreur parsing champ '" + fieldName + "', ignoré", e);
                }
            }
        }

        return object;
    }

    /** The series' info (seasons and episodes) of the Xtream API: action get_series_info. */
    public final CompletableFuture<Object> fetchInfo(int seriesId) {
        // seriesId is formatted with %d under Locale.US, so its digits stay ASCII. The raw result
        // of fetchJsonAsync is returned without the shape check the catalogue getters apply.
        final String url = String.format(Locale.US, "%s?username=%s&password=%s&action=get_series_info&series_id=%d",
                this.apiUrl, encodeParam(this.username), encodeParam(this.password), seriesId);
        return this.fetchJsonAsync(url);
    }

    // ---- app-services: the streaming handlers of the playlist update (UpdateServiceLogic)

    /** Receives the VOD catalogue chunk by chunk while it streams. */
    public interface VodUpdateStreamHandler {
        void onVodCategory(JSONObject category);

        /**
         * The two streaming update methods ask this once per batch, before that batch is
         * delivered.
         */
        boolean shouldContinue();

        void onVodStreamsChunk(JSONArray vodBatch);

        void onStatus(String message, int progress);
    }

    /** Receives the series catalogue chunk by chunk while it streams. */
    public interface SeriesUpdateStreamHandler {
        void onSeriesCategory(JSONObject category);

        boolean shouldContinue();

        void onSeriesChunk(JSONArray seriesBatch);

        void onStatus(String message, int progress);
    }

    /** Streams get_vod_streams; chunks that arrive after the handler asked to stop are skipped. */
    public final void streamVodContentForUpdates(VodUpdateStreamHandler handler) throws IOException {
        // The batch list is copied into a new JSONArray for the handler. Returning false from
        // shouldContinue does not stop the download: the rest of the array is still read and
        // parsed to its end, and its batches are simply dropped.
        streamVodStreams((endIndex, data) -> {
            if (handler.shouldContinue()) {
                handler.onVodStreamsChunk(new JSONArray(data));
            }
        });
    }

    /** Streams get_series; chunks that arrive after the handler asked to stop are skipped. */
    public final void streamSeriesContentForUpdates(SeriesUpdateStreamHandler handler) throws IOException {
        // Uses the same gating as streamVodContentForUpdates, over the get_series array and
        // onSeriesChunk.
        streamSeries((endIndex, data) -> {
            if (handler.shouldContinue()) {
                handler.onSeriesChunk(new JSONArray(data));
            }
        });
    }
}
