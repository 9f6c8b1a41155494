/*
 * Builds an ordered, de-duplicated list of candidate catch-up (timeshift) stream URLs for one
 * channel and programme start, and remembers per channel which URL pattern to try first.
 * buildCatchupSources copies CATCHUP_PATTERNS and moves the pattern read by loadCatchupPattern to
 * the front. It then makes one URL per pattern, by string concatenation for the query forms or
 * through buildTimeshiftUrl for the path forms. saveCatchupPattern writes the same
 * SharedPreferences key that loadCatchupPattern reads. findSourceIndex finds a URL's position in
 * that list, and maskTimeshiftPath turns a URL into a loggable form with the credential segments
 * hidden.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.epg.AppHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Utilitaires pour le catch-up :
 * - Construction des URLs timeshift candidates
 * - Mémorisation du motif d'URL par chaîne
 * - Masquage d'URL
 */
public abstract class CatchupUtils {

    /**
     * Default order in which URL patterns are tried. Arrays.asList gives a fixed-size list, so
     * buildCatchupSources copies it before removing the remembered pattern and reinserting it at
     * the front.
     */
    public static final List<TimeshiftPattern> CATCHUP_PATTERNS = Arrays.asList(
            TimeshiftPattern.QUERY_STREAMING,
            TimeshiftPattern.PATH_STREAM_START_DURATION_HLS,
            TimeshiftPattern.PATH_DURATION_START_STREAM_TS,
            TimeshiftPattern.PATH_DURATION_START_STREAM_M3U8,
            TimeshiftPattern.PATH_STREAM_START_DURATION_M3U8,
            TimeshiftPattern.QUERY_NO_STREAMING
    );

    public static String maskTimeshiftPath(String url) {
        if (TextUtils.isEmpty(url)) return "";
        try {
            Uri u = Uri.parse(url);
            String scheme = u.getScheme();
            String authority = u.getAuthority();
            StringBuilder sb = new StringBuilder();
            // With no scheme or authority, the result starts directly at the path.
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(authority)) {
                sb.append(scheme).append("://").append(authority);
            }

            List<String> segments = u.getPathSegments();
            if (segments == null || segments.isEmpty()) return sb.toString();

            sb.append("/");
            for (int i = 0; i < segments.size(); i++) {
                if (i > 0) sb.append("/");
                String s = segments.get(i);
                if (s != null && s.equalsIgnoreCase("timeshift")) {
                    // Masque les deux segments suivants (identifiants)
                    if (i + 2 < segments.size()) {
                        sb.append(s);
                        sb.append("/***/***");
                        // Skips the two masked segments; the loop's i++ then moves on to the
                        // segment after them.
                        i += 2;
                        continue;
                    }
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null for a null context, a non-positive id, a missing entry, or a stored name that
     * no enum constant matches, because valueOf throws IllegalArgumentException for it.
     */
    public static TimeshiftPattern loadCatchupPattern(android.content.Context context, long channelId) {
        if (context == null || channelId <= 0) return null;
        android.content.SharedPreferences prefs =
                context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        // The key is a fixed prefix plus the channel id. saveCatchupPattern builds the same key,
        // so both must change together.
        String raw = prefs.getString("catchup_pattern_v1_" + channelId, null);
        if (TextUtils.isEmpty(raw)) return null;
        try {
            return TimeshiftPattern.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Stores the enum name under the per-channel key, and apply() commits it asynchronously. A
     * non-positive id or a null pattern is ignored.
     */
    public static void saveCatchupPattern(android.content.Context context, long channelId, TimeshiftPattern pattern) {
        if (channelId <= 0 || pattern == null) return;
        android.content.SharedPreferences prefs =
                context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("catchup_pattern_v1_" + channelId, pattern.name()).apply();
    }

    public static String buildTimeshiftUrl(String baseUrl,
                                           String username,
                                           String password,
                                           String streamSegment,
                                           String startSegment,
                                           String durationSegment,
                                           boolean addTrailingSlash,
                                           String outputExt) {
        try {
            Uri base = Uri.parse(baseUrl);
            if (TextUtils.isEmpty(base.getScheme()) || TextUtils.isEmpty(base.getAuthority())) {
                return null;
            }
            Uri.Builder builder = base.buildUpon()
                    .appendPath("timeshift")
                    .appendPath(username)
                    .appendPath(password)
                    .appendPath(streamSegment)
                    .appendPath(startSegment)
                    .appendPath(durationSegment);
            String url = builder.build().toString();
            // The slash is appended to the path before the "output" query is added.
            if (addTrailingSlash && !url.endsWith("/")) {
                url += "/";
            }
            // Re-parsing keeps the trailing slash in the path, so the query is placed after it.
            if (!TextUtils.isEmpty(outputExt)) {
                url = Uri.parse(url).buildUpon().appendQueryParameter("output", outputExt).build().toString();
            }
            return url;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty list for a null context or an empty base URL, username, password, stream id
     * or start. Otherwise it holds at most one candidate per pattern, with the remembered pattern
     * first and the rest in CATCHUP_PATTERNS order.
     */
    public static ArrayList<TimeshiftCandidate> buildCatchupSources(android.content.Context context,
                                                                    CandidateRequest request) {
        if (context == null) return new ArrayList<>();

        String baseUrl = request.baseUrl;
        if (TextUtils.isEmpty(baseUrl)
                || TextUtils.isEmpty(request.username)
                || TextUtils.isEmpty(request.password)
                || TextUtils.isEmpty(request.streamId)
                || TextUtils.isEmpty(request.start)) {
            return new ArrayList<>();
        }

        // Le motif mémorisé pour cette chaîne est essayé en premier
        ArrayList<TimeshiftPattern> patterns = new ArrayList<>(CATCHUP_PATTERNS);
        TimeshiftPattern cachedPattern = loadCatchupPattern(context, request.channelId);
        // remove returns false for a pattern not in the list, so only a known pattern is moved,
        // and it never appears twice.
        if (cachedPattern != null && patterns.remove(cachedPattern)) {
            patterns.add(0, cachedPattern);
        }

        // Duration is at least one: 0 or -5 become 1, and 90 stays 90.
        long safeDuration = Math.max(1, request.duration);
        ArrayList<TimeshiftCandidate> sources = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();

        for (TimeshiftPattern pattern : patterns) {
            String url = null;
            // The base is trimmed and its trailing '/' characters removed before use. A base made
            // only of slashes ends up empty, so no URL is built for any pattern.
            String baseTrimmed = (TextUtils.isEmpty(baseUrl)) ? null : baseUrl.trim();
            String baseClean = baseTrimmed;
            // Retire les '/' finaux de l'URL de base
            while (baseClean != null && baseClean.endsWith("/")) {
                baseClean = AppHelpers.dropSuffix(1, 0, baseClean);
            }

            if (!TextUtils.isEmpty(baseClean)
                    && !TextUtils.isEmpty(request.username)
                    && !TextUtils.isEmpty(request.password)
                    && !TextUtils.isEmpty(request.streamId)
                    && !TextUtils.isEmpty(request.start)) {

                switch (pattern) {
                    case QUERY_STREAMING:
                        // The credentials here are percent-encoded with Uri.encode.
                        url = baseClean
                                + "/streaming/timeshift.php"
                                + "?username=" + Uri.encode(request.username)
                                + "&password=" + Uri.encode(request.password)
                                + "&stream=" + request.streamId
                                + "&start=" + request.start
                                + "&duration=" + safeDuration;
                        break;

                    case PATH_STREAM_START_DURATION_HLS:
                        url = buildTimeshiftUrl(
                                baseClean,
                                request.username,
                                request.password,
                                request.streamId,
                                request.start,
                                String.valueOf(safeDuration),
                                true,
                                "m3u8"
                        );
                        break;

                    case PATH_DURATION_START_STREAM_TS:
                        url = buildTimeshiftUrl(
                                baseClean,
                                request.username,
                                request.password,
                                String.valueOf(safeDuration),
                                request.start,
                                request.streamId + ".ts",
                                false,
                                null
                        );
                        break;

                    case PATH_DURATION_START_STREAM_M3U8:
                        url = buildTimeshiftUrl(
                                baseClean,
                                request.username,
                                request.password,
                                String.valueOf(safeDuration),
                                request.start,
                                request.streamId + ".m3u8",
                                false,
                                null
                        );
                        break;

                    case PATH_STREAM_START_DURATION_M3U8:
                        url = buildTimeshiftUrl(
                                baseClean,
                                request.username,
                                request.password,
                                request.streamId,
                                request.start,
                                safeDuration + ".m3u8",
                                false,
                                null
                        );
                        break;

                    // Same query as QUERY_STREAMING but at base/timeshift.php, without the
                    // /streaming directory.
                    case QUERY_NO_STREAMING:
                        url = baseClean
                                + "/timeshift.php"
                                + "?username=" + Uri.encode(request.username)
                                + "&password=" + Uri.encode(request.password)
                                + "&stream=" + request.streamId
                                + "&start=" + request.start
                                + "&duration=" + safeDuration;
                        break;
                }
            }

            // buildTimeshiftUrl returns null for a base without a scheme or authority. Those path
            // patterns are skipped, while the query patterns still produce candidates.
            if (TextUtils.isEmpty(url)) continue;
            // HashSet.add returns false for a repeat, so two patterns yielding the same URL give
            // one candidate, tagged with the earlier pattern.
            if (seen.add(url)) {
                sources.add(new TimeshiftCandidate(pattern, url));
            }
        }

        return sources;
    }

    /**
     * Exact, case-sensitive match on url, and the first match wins; null entries are skipped.
     * Returns -1 for a null or empty list, an empty URL, or no match.
     */
    public static int findSourceIndex(String currentUrl, List<TimeshiftCandidate> sources) {
        if (sources == null || sources.isEmpty() || TextUtils.isEmpty(currentUrl)) return -1;
        for (int i = 0; i < sources.size(); i++) {
            TimeshiftCandidate source = sources.get(i);
            if (source != null && currentUrl.equals(source.url)) {
                return i;
            }
        }
        return -1;
    }
}
