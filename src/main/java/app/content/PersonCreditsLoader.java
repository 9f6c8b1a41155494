/*
 * Fetches one person's TMDB cast list, sorts it by popularity and searches the local film or
 * series tables by each credit's title. Only rows from the given playlists whose title holds the
 * credit's title as whole tokens are kept. Matches go into two insertion-ordered maps keyed by
 * playlist and row id, so a row reached through several credits is kept once, under its most
 * popular credit. Films are returned ahead of series, whatever their popularity.
 */
package app.content;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.api.TmdbApi;
import app.epg.SearchHit;
import app.util.SearchOptimizer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads an actor's TMDB combined credits (/person/{id}/combined_credits) and returns the films
 * and series of the given playlists whose titles match them, as search hits (films first, then
 * series, each by the credit's popularity), at most limit of each.
 */
public final class PersonCreditsLoader implements Supplier<List> {
    public final SearchHelper repository;
    public final String actorId;
    public final String languageTag;
    public final int limit;
    public final List<Long> playlistIds;

    public PersonCreditsLoader(SearchHelper repository, String actorId, String languageTag, int limit, List<Long> playlistIds) {
        this.repository = repository;
        this.actorId = actorId;
        this.languageTag = languageTag;
        this.limit = limit;
        this.playlistIds = playlistIds;
    }

    @Override
    public List get() {
        ArrayList<SearchHit> hits = new ArrayList<>();
        // Outside proxy mode, or without an actor id or playlists, no request is made and the list
        // is empty.
        if (!TmdbApi.isProxyMode() || TextUtils.isEmpty(actorId) || playlistIds == null || playlistIds.isEmpty()) {
            return hits;
        }
        ArrayList<JSONObject> credits = fetchCast();
        // The most popular credits are matched first, so they lead when the limit cuts the list.
        Collections.sort(credits, (a, b) -> Double.compare(b.optDouble("popularity", 0.0), a.optDouble("popularity", 0.0)));
        LinkedHashMap<String, SearchHit> films = new LinkedHashMap<>();
        LinkedHashMap<String, SearchHit> series = new LinkedHashMap<>();
        // A limit of 0 or less means no cap; with limit 2, a third film match is dropped while
        // series can still fill up to 2.
        int max = limit > 0 ? limit : Integer.MAX_VALUE;
        for (JSONObject credit : credits) {
            String mediaType = credit.optString("media_type", "");
            // Once a kind is full, its remaining credits are skipped before any database search.
            if ("movie".equals(mediaType) && films.size() < max) {
                // The original title is used only when the title key is absent; an empty result
                // skips the lookup.
                String title = credit.optString("title", credit.optString("original_title", ""));
                List<FilmEntity> found = TextUtils.isEmpty(title) ? null : repository.database.filmDao().searchByTitle(title);
                if (found == null) continue;
                for (FilmEntity film : found) {
                    if (film == null || !inPlaylists(film.playlistId) || !sameTitle(film.title, title)) continue;
                    // This is checked inside the loop too, since one search can return several
                    // matching rows.
                    if (films.size() >= max) break;
                    films.putIfAbsent(film.playlistId + ":" + film.id, SearchOptimizer.filmToHit(film));
                }
            } else if ("tv".equals(mediaType) && series.size() < max) {
                String name = credit.optString("name", credit.optString("original_name", ""));
                List<SerieEntity> found = TextUtils.isEmpty(name) ? null : repository.database.serieDao().searchSeries(name);
                if (found == null) continue;
                for (SerieEntity serie : found) {
                    if (serie == null || !inPlaylists(serie.playlistId) || !sameTitle(serie.name, name)) continue;
                    if (series.size() >= max) break;
                    series.putIfAbsent(serie.playlistId + ":" + serie.id, SearchOptimizer.serieToHit(serie));
                }
            }
        }
        hits.addAll(films.values());
        hits.addAll(series.values());
        return hits;
    }

    /**
     * A row without a playlist id never matches.
     */
    public boolean inPlaylists(Long playlistId) {
        return playlistId != null && playlistIds.contains(playlistId);
    }

    /**
     * A local title matches when, case and punctuation aside, it holds the TMDB title (playlist
     * titles often carry a tag or a year around it).
     */
    public static boolean sameTitle(String local, String remote) {
        String a = SearchHelper.joinTokens(SearchHelper.tokenize(local));
        String b = SearchHelper.joinTokens(SearchHelper.tokenize(remote));
        // The spaces around both strings make the match fall on token boundaries: with a = "up
        // 2009" and b = "up", " up " is found, but it is not found in " upgrade ". An empty remote
        // title never matches.
        return !TextUtils.isEmpty(b) && (" " + a + " ").contains(" " + b + " ");
    }

    public ArrayList<JSONObject> fetchCast() {
        ArrayList<JSONObject> cast = new ArrayList<>();
        String cleanId = actorId.trim();
        // Only an id that is all digits after trimming is sent; anything else returns an empty
        // cast without a request.
        if (!cleanId.matches("\\d+")) return cast;
        Uri.Builder builder = Uri.parse(TmdbApi.baseUrl + "/person/" + cleanId + "/combined_credits").buildUpon();
        if (!TextUtils.isEmpty(languageTag)) builder.appendQueryParameter("language", languageTag);
        Request request = new Request.Builder().url(builder.build().toString()).get()
                .header("Accept", "application/json").build();
        try (Response response = TmdbApi.httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A failed status or a missing body yields an empty cast, so get() returns no hits.
            if (!response.isSuccessful() || body == null) return cast;
            JSONArray array = new JSONObject(body.string()).optJSONArray("cast");
            if (array == null) return cast;
            for (int i = 0; i < array.length(); i++) {
                JSONObject credit = array.optJSONObject(i);
                if (credit != null) cast.add(credit);
            }
        } catch (Exception e) {
            // The failure is logged, and the credits read before it are still returned.
            Log.w("PersonCreditsLoader", "TMDB combined credits failed for person " + cleanId.toLowerCase(Locale.ROOT), e);
        }
        return cast;
    }
}
