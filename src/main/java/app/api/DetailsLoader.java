/*
 * Runs one of three blocking lookups, chosen by mode; source is cast to the owner type that mode
 * needs, and id is the series, VOD or stream id. Mode 0 makes sure account info is loaded, then
 * fetches get_series_info and returns a JSONObject, taking the first object when the server
 * answers with an array. Mode 1 fetches get_vod_info through IptvApi.openWithRedirects and returns
 * the raw body as a String. Any other mode reads a film's favourite flag and progress row from the
 * activity's database and returns them as a Pair. Modes 0 and 1 fail with unchecked exceptions,
 * while the last mode only logs its errors.
 */
package app.api;

import android.util.Log;
import android.util.Pair;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

public final /* synthetic */ class DetailsLoader implements Supplier {
    public final /* synthetic */ int mode;
    public final /* synthetic */ Object source;
    public final /* synthetic */ int id;

    /**
     * The constructor takes (source, id, mode), a different order from the field declarations.
     */
    public /* synthetic */ DetailsLoader(Object obj, int vodId, int i) {
        this.mode = i;
        this.source = obj;
        this.id = vodId;
    }

    /**
     * Percent-encodes a credential for the query string; for example, "a&b c" becomes "a%26b+c". A
     * null input stays null, which String.format then prints as the text null.
     */
    private static String enc(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object get() {
        int seriesIdInt = this.id;
        switch (this.mode) {
            case 0: {
                IptvApi ref = (IptvApi) this.source;
                // Account info is loaded lazily by blocking on get() of what getAccountInfo
                // returns, and it is stored on the client so later calls skip this step. A failure
                // here aborts before the series request is made.
                if (ref.accountInfo == null) {
                    try {
                        ref.accountInfo = (JSONObject) ref.getAccountInfo().get();
                    } catch (Exception e) {
                        Log.e("IdAPI", "Échec de l'authentification pour getSeriesInfo", e);
                        throw new RuntimeException(e);
                    }
                }
                // The id is appended after formatting, so series 42 produces a URL ending in
                // &series_id=42.
                String seriesUrl = String.format(Locale.US, "%s/player_api.php?username=%s&password=%s&action=get_series_info&series_id=",
                        ref.hostUrl, enc(ref.username), enc(ref.password))
                        + seriesIdInt;
                try {
                    Object result = IptvApi.fetchJson(seriesUrl);
                    if (result instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) result;
                        IptvApi.normalizeField(jsonObj, "info", "getSeriesInfo", seriesIdInt);
                        return jsonObj;
                    }
                    // For an array response, optJSONObject(0) is null when the array is empty or
                    // when its first element is not an object; both cases return an empty
                    // JSONObject.
                    if (result instanceof JSONArray) {
                        JSONArray arr = (JSONArray) result;
                        JSONObject first = arr.optJSONObject(0);
                        if (first != null) {
                            Log.w("IdAPI", "getSeriesInfo: JSONArray (len=" + arr.length()
                                    + ") pour seriesId=" + seriesIdInt + " -> utilisation du 1er objet");
                            IptvApi.normalizeField(first, "info", "getSeriesInfo", seriesIdInt);
                            return first;
                        }
                        Log.w("IdAPI", "getSeriesInfo: JSONArray (len=" + arr.length()
                                + ") sans objet pour seriesId=" + seriesIdInt);
                        return new JSONObject();
                    }
                    // Any other response type, such as a bare string, also yields an empty
                    // JSONObject rather than an error.
                    Log.w("IdAPI", "getSeriesInfo: type de réponse inattendu pour seriesId=" + seriesIdInt
                            + " -> " + result.getClass().getSimpleName());
                    return new JSONObject();
                } catch (Exception apiEx) {
                    Log.e("IdAPI", "Exception lors de l'appel API", apiEx);
                    // This mode wraps failures in RuntimeException, while mode 1 uses
                    // CompletionException.
                    throw new RuntimeException(apiEx);
                }
            }
            case 1: {
                IptvApi api = (IptvApi) this.source;
                api.getClass();
                String detailsUrl = String.format(Locale.US, "%s/player_api.php?username=%s&password=%s&action=get_vod_info&vod_id=",
                        api.hostUrl, enc(api.username), enc(api.password))
                        + seriesIdInt;
                try {
                    HashMap<String, String> vodHeaders = new HashMap<>();
                    vodHeaders.put("Accept", "application/json, text/plain, */*");
                    vodHeaders.put("User-Agent", "WaveIPTV/1.0");
                    HttpURLConnection conn = IptvApi.openWithRedirects(30000, detailsUrl, "get_vod_info", vodHeaders);
                    String responseBody;
                    // Lines are joined without separators, which leaves a JSON body's meaning
                    // unchanged because newlines there are only whitespace.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                        }
                        responseBody = sb.toString();
                    } finally {
                        // The reader is closed first by try-with-resources, and the connection is
                        // then disconnected even if reading failed.
                        conn.disconnect();
                    }
                    return responseBody;
                } catch (Exception apiEx) {
                    Log.e("IdAPI", "Exception lors de l'appel API", apiEx);
                    throw new CompletionException(apiEx);
                }
            }
            default: {
                // Lecture Room hors thread UI
                int fStreamId = seriesIdInt;
                int watchType = FilmDetailsActivity.NO_FLAGS;
                FilmDetailsActivity fd = (FilmDetailsActivity) this.source;
                long bgStartMs = System.currentTimeMillis();
                boolean favoriteRes = false;
                FilmProgressEntity bgProgressRes = null;
                // Both DAO reads share one try block, so if isFavorite throws, progress is never
                // read and the defaults null and false are returned.
                try {
                    long t;
                    t = System.currentTimeMillis();
                    favoriteRes = fd.database.movieFavoriteDao().isFavorite(fStreamId, fd.userId, fd.playlistId);
                    Log.d("FilmDetailsActivity", "[PERF BG] DAO isFavorite: " + (System.currentTimeMillis() - t) + " ms");
                    t = System.currentTimeMillis();
                    bgProgressRes = fd.database.filmProgressDao().findProgress(fStreamId, fd.userId, fd.playlistId);
                    Log.d("FilmDetailsActivity", "[PERF BG] DAO getProgress: " + (System.currentTimeMillis() - t) + " ms");
                } catch (Exception e) {
                    Log.e("FilmDetailsActivity", "Erreur chargement donnÃ©es Progression/Favoris film en arriÃ¨re-plan", e);
                }
                Log.d("FilmDetailsActivity", "[PERF BG] TÃ¢che background (Progression/Favoris) terminÃ©e: " + (System.currentTimeMillis() - bgStartMs) + " ms");
                // The Pair holds the progress entity first and the favourite flag second.
                return Pair.create(bgProgressRes, favoriteRes);
            }
        }
    }
}
