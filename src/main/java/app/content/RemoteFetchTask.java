/*
 * Runs one remote fetch as a Callable, with type choosing what to fetch. Types 0 to 8 request one
 * TMDB list path through TmdbApi.fetchMediaList, passing query along. The MAC constructor sets
 * type 9, which polls the devicePollPendingActivationsByMac function for the first pending
 * activation job. That job's playlist description is turned into a DiagnosticsReport, and the
 * result is returned inside a PrefsHolder that holds null when there is no usable job.
 */
package app.content;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;

public final class RemoteFetchTask implements Callable<Object> {
    public final int type;
    public final String query;
    /**
     * Values 0 to 8 pick a list; any other value, 9 included, runs the MAC poll with query as the
     * MAC.
     */
    public RemoteFetchTask(String query, int type) { this.type = type; this.query = query; }
    /**
     * The repository argument is not stored; type 9 routes call() to the default branch.
     */
    public RemoteFetchTask(app.remotesync.RemoteActivationRepo repo, String macAddress) { this.type = 9; this.query = macAddress; }

    @Override
    public final Object call() throws IOException, JSONException {
        // For list types this string is the second fetchMediaList argument; for the poll it is the
        // MAC address.
        String poll = this.query;
        switch (this.type) {
            case 0:
                return app.api.TmdbApi.fetchMediaList("tv/airing_today", poll);
            case 1:
                // Trending paths end in the window from getTrendingWindow(), for example
                // "trending/movie/" followed by that window.
                return app.api.TmdbApi.fetchMediaList("trending/movie/" + app.api.TmdbApi.getTrendingWindow(), poll);
            case 2:
                return app.api.TmdbApi.fetchMediaList("movie/popular", poll);
            case 3:
                return app.api.TmdbApi.fetchMediaList("movie/top_rated", poll);
            case 4:
                return app.api.TmdbApi.fetchMediaList("movie/upcoming", poll);
            case 5:
                return app.api.TmdbApi.fetchMediaList("trending/tv/" + app.api.TmdbApi.getTrendingWindow(), poll);
            case 6:
                return app.api.TmdbApi.fetchMediaList("tv/popular", poll);
            case 7:
                return app.api.TmdbApi.fetchMediaList("tv/top_rated", poll);
            case 8:
                return app.api.TmdbApi.fetchMediaList("tv/on_the_air", poll);
            default: {
                // An empty normalised MAC throws IllegalArgumentException out of call(); when the
                // task runs through an ExecutorService, the Future surfaces it wrapped in an
                // ExecutionException.
                String normalizedMac = app.util.AppUtils.normalizeMac(poll);
                if (android.text.TextUtils.isEmpty(normalizedMac)) {
                    throw new IllegalArgumentException("Invalid MAC address format");
                }
                org.json.JSONObject payload = new org.json.JSONObject();
                payload.put("macAddress", normalizedMac);

                org.json.JSONObject rawResult = app.remotesync.RemoteActivationRepo
                        .callFunction("devicePollPendingActivationsByMac", payload);

                // Jobs are read from the top level first, then from a nested "data" object, so
                // both response shapes are accepted.
                org.json.JSONArray jobs = rawResult.optJSONArray("jobs");
                if (jobs == null) {
                    org.json.JSONObject data = rawResult.optJSONObject("data");
                    jobs = data == null ? null : data.optJSONArray("jobs");
                }

                // Missing or empty jobs, a first entry that is not an object, or an empty jobId
                // all return an empty holder; jobs after the first are ignored.
                if (jobs == null || jobs.length() <= 0) {
                    return new app.remotesync.PrefsHolder(null);
                }
                org.json.JSONObject first = jobs.optJSONObject(0);
                if (first == null) {
                    return new app.remotesync.PrefsHolder(null);
                }

                String jobId = app.remotesync.RemoteActivationRepo.stringOrEmpty(first.opt("jobId"));
                if (android.text.TextUtils.isEmpty(jobId)) {
                    return new app.remotesync.PrefsHolder(null);
                }

                org.json.JSONObject playlist = first.optJSONObject("playlist");
                String sourceHint = app.remotesync.RemoteActivationRepo.stringOrEmpty(first.opt("sourceType"));
                String jobPlaylistName = app.remotesync.RemoteActivationRepo.stringOrEmpty(first.opt("playlistName"));

                app.analytics.DiagnosticsReport ps = null;
                if (playlist != null) {
                    // The playlist's own sourceType is resolved together with the job-level
                    // sourceType passed as a hint.
                    String playlistType = app.analytics.DiagnosticsReport.resolvePlaylistType(
                            app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("sourceType")),
                            app.remotesync.RemoteActivationRepo.stringOrEmpty(sourceHint));
                    String title = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("name"));
                    // The title comes from the playlist name, or from the job's playlistName when
                    // that is empty.
                    if (android.text.TextUtils.isEmpty(title)) title = app.remotesync.RemoteActivationRepo.stringOrEmpty(jobPlaylistName);

                    String m3uUrl = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("m3uUrl"));
                    // "m3uUrl" is preferred, and "url" is used only when it is empty.
                    if (android.text.TextUtils.isEmpty(m3uUrl)) {
                        m3uUrl = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("url"));
                    }

                    org.json.JSONObject xtream = playlist.optJSONObject("xtream");
                    String serverUrl = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("serverUrl"));
                    // Each Xtream field is read from the playlist top level first, then from the
                    // nested "xtream" object.
                    if (android.text.TextUtils.isEmpty(serverUrl) && xtream != null) {
                        serverUrl = app.remotesync.RemoteActivationRepo.stringOrEmpty(xtream.opt("serverUrl"));
                    }
                    String username = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("username"));
                    if (android.text.TextUtils.isEmpty(username) && xtream != null) {
                        username = app.remotesync.RemoteActivationRepo.stringOrEmpty(xtream.opt("username"));
                    }
                    String password = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("password"));
                    if (android.text.TextUtils.isEmpty(password) && xtream != null) {
                        password = app.remotesync.RemoteActivationRepo.stringOrEmpty(xtream.opt("password"));
                    }
                    String epgUrl = app.remotesync.RemoteActivationRepo.stringOrEmpty(playlist.opt("epgUrl"));

                    // Empty strings become null, so blank and absent fields look the same to
                    // DiagnosticsReport.
                    ps = new app.analytics.DiagnosticsReport(
                            playlistType,
                            title,
                            android.text.TextUtils.isEmpty(m3uUrl) ? null : m3uUrl,
                            android.text.TextUtils.isEmpty(serverUrl) ? null : serverUrl,
                            android.text.TextUtils.isEmpty(username) ? null : username,
                            android.text.TextUtils.isEmpty(password) ? null : password,
                            android.text.TextUtils.isEmpty(epgUrl) ? null : epgUrl);
                    // A report that is not configured is dropped and replaced by the fallback
                    // below.
                    if (!ps.isConfigured()) ps = null;
                }

                // Without a usable playlist the job is still returned, with a type taken from the
                // job hint alone, a title from playlistName or "Remote playlist", and all
                // connection fields null.
                if (ps == null) {
                    String fallbackTitle = app.remotesync.RemoteActivationRepo.stringOrEmpty(jobPlaylistName);
                    if (android.text.TextUtils.isEmpty(fallbackTitle)) fallbackTitle = "Remote playlist";
                    ps = new app.analytics.DiagnosticsReport(
                            app.analytics.DiagnosticsReport.resolvePlaylistType(null, sourceHint),
                            fallbackTitle, null, null, null, null, null);
                }

                app.epg.AppPrefs job = new app.epg.AppPrefs(jobId, ps, 21);
                return new app.remotesync.PrefsHolder(job);
            }
        }
    }
}
