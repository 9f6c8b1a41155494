/*
 * Builds the person URL from the trimmed id and an optional language, then runs the request
 * synchronously on the calling thread through the shared TmdbApi client. It maps the JSON body
 * into a PersonDetails: text fields go through TmdbApi.trimToNull, aliases are joined into one
 * string, and the profile path becomes a w342 image URL. Any exception, including a JSON parse
 * error, is logged and ends as null.
 */
package app.epg;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.api.PersonDetails;
import app.api.TmdbApi;
import app.content.SearchHelper;

import java.util.function.Supplier;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one TMDB person (/person/{id}) for the actor screen, run on the repository's executor.
 * Returns null when the id is not numeric or the request fails.
 */
public final class TmdbFetcher implements Supplier<PersonDetails> {
    public final SearchHelper repository;
    public final String actorId;
    public final String languageTag;

    public TmdbFetcher(SearchHelper repository, String actorId, String languageTag) {
        this.repository = repository;
        this.actorId = actorId;
        this.languageTag = languageTag;
    }

    @Override
    public PersonDetails get() {
        // A null id becomes empty and fails the digit check. Surrounding spaces are dropped, so "
        // 42 " requests /person/42.
        String cleanId = actorId == null ? "" : actorId.trim();
        if (!cleanId.matches("\\d+")) return null;
        Uri.Builder builder = Uri.parse(TmdbApi.baseUrl + "/person/" + cleanId).buildUpon();
        // The language parameter is added only for a non-empty tag.
        if (!TextUtils.isEmpty(languageTag)) builder.appendQueryParameter("language", languageTag);
        Request request = new Request.Builder().url(builder.build().toString()).get()
                .header("Accept", "application/json").build();
        // Try-with-resources closes the response on every path, including the early null return.
        try (Response response = TmdbApi.httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) return null;
            JSONObject json = new JSONObject(body.string());
            JSONArray aliases = json.optJSONArray("also_known_as");
            StringBuilder alsoKnownAs = new StringBuilder();
            // Empty entries are skipped and the rest are joined with ", ", so ["A", "", "B"] gives
            // "A, B". When nothing remains, the field is null rather than an empty string.
            for (int i = 0; aliases != null && i < aliases.length(); i++) {
                String alias = aliases.optString(i, "");
                if (TextUtils.isEmpty(alias)) continue;
                if (alsoKnownAs.length() > 0) alsoKnownAs.append(", ");
                alsoKnownAs.append(alias);
            }
            return new PersonDetails(
                    TmdbApi.trimToNull(json.optString("name", null)),
                    TmdbApi.trimToNull(json.optString("birthday", null)),
                    alsoKnownAs.length() > 0 ? alsoKnownAs.toString() : null,
                    json.optDouble("popularity", 0.0),
                    TmdbApi.trimToNull(json.optString("biography", null)),
                    TmdbApi.buildImageUrl("w342", json.optString("profile_path", null)));
        } catch (Exception e) {
            Log.w("TmdbFetcher", "TMDB person lookup failed for " + cleanId, e);
            return null;
        }
    }
}
