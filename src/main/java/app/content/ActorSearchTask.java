/*
 * Builds a person-search request from the trimmed query, the page and an optional language, and
 * runs it synchronously on the shared TMDB client. The JSON results become ActorResult rows
 * carrying the id, the name, a w185 profile image URL and the popularity. The server's page and
 * total_pages are returned with the rows, each defaulting to 0.
 */
package app.content;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.api.ActorResult;
import app.api.TmdbApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of the TMDB person search for the global search's actor filter, on the search
 * helper's executor. Like the other TMDB lookups of the search helper it runs only in proxy mode;
 * otherwise, or on any failure, it answers an empty page.
 */
public final class ActorSearchTask implements Supplier {
    public final SearchHelper owner;
    public final int page;
    public final String query;
    public final String languageTag;
    public final List scopeIds;
    public final long userId;

    public ActorSearchTask(SearchHelper owner, int page, String query, String languageTag, List scopeIds, long userId) {
        this.owner = owner;
        this.page = page;
        this.query = query;
        this.languageTag = languageTag;
        this.scopeIds = scopeIds;
        this.userId = userId;
    }

    @Override
    public final Object get() {
        ArrayList<ActorResult> actors = new ArrayList<>();
        // An empty query or a user id of 0 or less also ends here, without any request.
        if (!TmdbApi.isProxyMode() || TextUtils.isEmpty(query) || userId <= 0L) {
            return new ActorSearchResult(0, 0, actors);
        }
        Uri.Builder builder = Uri.parse(TmdbApi.baseUrl + "/search/person").buildUpon()
                .appendQueryParameter("query", query.trim())
                .appendQueryParameter("page", String.valueOf(Math.max(1, page)));
        if (!TextUtils.isEmpty(languageTag)) builder.appendQueryParameter("language", languageTag);
        Request request = new Request.Builder().url(builder.build().toString()).get()
                .header("Accept", "application/json").build();
        // try-with-resources closes the response on every path, including the early return.
        try (Response response = TmdbApi.httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return new ActorSearchResult(0, 0, actors);
            }
            JSONObject json = new JSONObject(body.string());
            JSONArray results = json.optJSONArray("results");
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject person = results.optJSONObject(i);
                    // Entries that are not objects or that lack an id are skipped.
                    if (person == null || !person.has("id")) continue;
                    // A missing department reads as empty and the person is kept; only a named
                    // department other than Acting drops them.
                    String department = person.optString("known_for_department", "");
                    // Only performers are offered under the actor filter.
                    if (!department.isEmpty() && !"Acting".equals(department)) continue;
                    // A JSON null profile_path becomes a Java null rather than a string, and is
                    // passed to buildImageUrl as such.
                    String profile = person.isNull("profile_path") ? null : person.optString("profile_path", null);
                    actors.add(new ActorResult(person.optLong("id"), person.optString("name", ""),
                            TmdbApi.buildImageUrl("w185", profile), person.optDouble("popularity", 0.0)));
                }
            }
            return new ActorSearchResult(json.optInt("page", 0), json.optInt("total_pages", 0), actors);
        } catch (Exception e) {
            Log.w("ActorSearchTask", "TMDB person search failed", e);
            // Rows parsed before the failure are kept, but the page figures are reported as 0.
            return new ActorSearchResult(0, 0, actors);
        }
    }
}
