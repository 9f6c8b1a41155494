/*
 * Matches a playlist's local TV channels to the channel ids found in its EPG sources, and keeps
 * the per-playlist list of EPG sources and channel mappings. getOrBuildIndex reads local channels,
 * EPG channel rows and enabled sources into one IndexMaps of lookup tables plus a hint-score map,
 * cached for one user/playlist pair for five minutes. findCandidates draws a candidate pool from
 * those tables, scores each key with scoreCandidate and keeps the best few in a bounded priority
 * queue. matchChannels runs buildChannelMatch for each selected channel, on a small thread pool
 * for larger lists, turning the top candidate into a 0–99 confidence; searchCandidates serves
 * typed queries for one channel from a one-minute candidate cache. Writes run inside database
 * transactions and then drop both static caches under cacheLock, while long scans poll the
 * thread's interrupt flag through checkCancelled.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import common.ChannelEpgDetails;
import common.EpgChannelRow;
import app.util.AppUtils;
import app.util.UrlValidationUtils;
import model.IndexMaps;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Instances hold only DAO handles taken from one AppDatabase; the shared state is the two static
 * caches below, so every instance sees the same cached index.
 */
public final class EpgChannelMatcher {
    /**
     * Upper bound on the candidate pool when no query is typed; the substring scans and the
     * last-resort slice of all keys stop here too.
     */
    private static final int CANDIDATE_ALL_LIMIT = 2200;
    /**
     * Larger pool bound used when a query is present, so substring hits across the whole index
     * have room to be scored.
     */
    private static final int CANDIDATE_QUERY_ALL_LIMIT = 4000;
    /**
     * With a query, a pool smaller than this many keys is topped up by a full substring scan
     * through addQueryMatches.
     */
    private static final int CANDIDATE_QUERY_MATCH_MIN_SIZE = 48;
    /**
     * The index cache expires after 300000 ms, five minutes, measured from when it was built.
     */
    private static final long CACHE_TTL_MS = 300000L;
    /**
     * A candidate-cache entry for one channel expires after 60000 ms, one minute.
     */
    private static final long CANDIDATE_CACHE_TTL_MS = 60000L;
    /**
     * addCandidates stops after visiting this many non-empty keys from one index set, however
     * small the target still is.
     */
    private static final int CANDIDATE_SCAN_HARD_LIMIT = 1000;
    /**
     * Number of local channel names listed in a candidate's summary before the remainder is shown
     * as "+N".
     */
    private static final int CHANNEL_SUGGESTION_SIZE = 3;
    /**
     * toSourceSpecs and saveSources both stop once this many sources have been accepted.
     */
    private static final int MAX_PLAYLIST_EPG_SOURCES = 5;
    private static final String TAG = "AppDatabase";
    /**
     * Quality and language tags that tokenize drops, so they never count as name evidence: "Canal
     * HD FR" yields only the token "canal".
     */
    public static final Set<String> qualityTags =
            Collections.unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    "tv", "hd", "sd", "uhd", "fhd", "fullhd", "4k", "8k", "hdr", "h264",
                                    "h265", "hevc", "fr", "vf", "vo", "vostfr", "en")));
    /**
     * Best-first ordering: higher score (pageIndex), then higher hint score (pageCount), then more
     * sources (rating), then key text case-insensitively with null keys last. A candidate scoring
     * 300 sorts before one scoring 250 whatever the later fields hold.
     */
    public static final Comparator candidateOrder =
            Comparator.comparingInt((MediaRecord c) -> c.pageIndex)
                    .reversed()
                    .thenComparing(Comparator.comparingInt((MediaRecord c) -> c.pageCount).reversed())
                    .thenComparing(Comparator.comparingInt((MediaRecord c) -> c.rating).reversed())
                    .thenComparing((MediaRecord c) -> c.title, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
    // The queue keeps the weakest candidate at its head.
    public static final Comparator scoreComparator = candidateOrder.reversed();
    /**
     * Guards every read and write of candidateCache and indexCache; the index itself is built
     * outside the lock, so two threads may build at once and the later assignment replaces the
     * earlier one.
     */
    public static final Object cacheLock = new Object();
    /**
     * Single entry for the last user, playlist and channel searched; a miss for any other channel
     * replaces it.
     */
    public static CandidateCache candidateCache;
    /**
     * Single entry for one user/playlist pair; a request for another pair rebuilds and replaces
     * it.
     */
    public static IndexCache indexCache;

    public final AppDatabase database;
    public final EPGDao epgDao;
    public final PlaylistEpgSourceDao epgSourceDao;
    public final EpgManualChannelMapDao manualChannelMapDao;
    public final EpgChannelSourceOverrideDao channelOverrideDao;
    public final PlaylistDao playlistDao;

    /**
     * Going through the application context means the matcher keeps no reference to the caller's
     * own context.
     */
    public EpgChannelMatcher(Context context) {
        this(AppDatabase.getInstance(context.getApplicationContext()));
    }

    /**
     * Each DAO is fetched once here; all instance methods work through these handles or through
     * database directly.
     */
    public EpgChannelMatcher(AppDatabase database) {
        this.database = database;
        this.epgSourceDao = database.playlistEpgSourceDao();
        this.playlistDao = database.playlistDao();
        this.manualChannelMapDao = database.epgManualChannelMapDao();
        this.channelOverrideDao = database.epgChannelSourceOverrideDao();
        this.epgDao = database.epgDao();
    }

    /**
     * A blank result of AppUtils.normalizeKey becomes null, so callers can treat a missing key
     * with a single TextUtils.isEmpty test.
     */
    public static String toMatchKey(String value) {
        return trimToNull(AppUtils.normalizeKey(value));
    }

    /**
     * Null or blank input gives null. Otherwise the trimmed url is passed to share-link
     * normalization, and the trimmed input is kept when that returns empty, so an unrecognised
     * link passes through unchanged.
     */
    public static String normalizeSourceUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String value = url.trim();
        String normalized = UrlValidationUtils.normalizeShareLink(value);
        if (!TextUtils.isEmpty(normalized)) {
            value = normalized.trim();
        }
        return !value.isEmpty() ? value : null;
    }

    /**
     * Turns the interrupt flag into a CancellationException; isInterrupted leaves the flag set, so
     * an enclosing loop or executor still sees it. Called inside every long loop so that an
     * interrupted worker stops in the middle of a scan.
     */
    public static void checkCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("EPG candidate search cancelled");
        }
    }

    /**
     * Maps stored sources to FilterOptions: profileId from a positive sourceId (else null), filter
     * from the normalized url, sortOrder from priority, query from the trimmed label. Null
     * entries, blank urls and, with enabledOnly, disabled sources are skipped; input order is
     * kept, with no sort here.
     */
    public static ArrayList toSourceSpecs(List sources, boolean enabledOnly) {
        ArrayList specs = new ArrayList<>();
        if (sources != null && !sources.isEmpty()) {
            for (PlaylistEpgSourceEntity source : (List<PlaylistEpgSourceEntity>) sources) {
                if (source == null || enabledOnly && !source.enabled) {
                    continue;
                }
                String url = normalizeSourceUrl(source.url);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                FilterOptions spec = new FilterOptions();
                long sourceId = source.sourceId;
                spec.profileId = sourceId > 0L ? Long.valueOf(sourceId) : null;
                spec.filter = url;
                spec.sortOrder = source.priority;
                spec.enabled = source.enabled;
                spec.query = trimToNull(source.label);
                specs.add(spec);
                // Only accepted sources count toward the cap of five, so skipped rows do not use
                // up slots.
                if (specs.size() >= MAX_PLAYLIST_EPG_SOURCES) {
                    return specs;
                }
            }
            return specs;
        }
        return specs;
    }

    /**
     * Lowercases with Locale.ROOT and splits on every run of characters that are neither letters
     * nor digits. "BBC One HD" gives {"bbc", "one"}; "M6" stays as "m6" because a token with a
     * digit needs only two characters; a lone "a" is dropped. A leading separator produces an
     * empty first part, which the emptiness checks skip.
     */
    public static HashSet tokenize(String text) {
        HashSet tokens = new HashSet<>();
        if (TextUtils.isEmpty(text)) {
            return tokens;
        }
        for (String part : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (part == null) {
                continue;
            }
            String trimmed = part.trim();
            if (TextUtils.isEmpty(trimmed)) {
                continue;
            }
            // The text was already lowercased before the split, so token equals trimmed and the
            // stored value is the lowercase form.
            String token = trimmed.trim().toLowerCase(Locale.ROOT);
            if (token.isEmpty() || qualityTags.contains(token)) {
                continue;
            }
            boolean hasDigit = false;
            for (int i = 0; i < token.length(); i++) {
                if (Character.isDigit(token.charAt(i))) {
                    hasDigit = true;
                    break;
                }
            }
            // Tokens with digits need two characters, plain words need three.
            if (hasDigit ? token.length() < 2 : token.length() < 3) {
                continue;
            }
            tokens.add(trimmed);
        }
        return tokens;
    }

    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return !trimmed.isEmpty() ? trimmed : null;
    }

    /**
     * Multimap insert: key to a LinkedHashSet of values. Insertion order is kept, and it decides
     * which keys addCandidates pulls first; blank keys or values are ignored and a repeated value
     * collapses.
     */
    public static void addToIndex(String key, String value, HashMap index) {
        String trimmedKey = trimToNull(key);
        if (!TextUtils.isEmpty(trimmedKey) && !TextUtils.isEmpty(value)) {
            Set values = (Set) index.get(trimmedKey);
            if (values == null) {
                values = new LinkedHashSet<>();
                index.put(trimmedKey, values);
            }
            values.add(value);
        }
    }

    /**
     * Copies non-empty keys into target in the set's order. It returns once 1000 non-empty keys
     * have been visited (keys already in target count too) or target reaches limit; a limit of
     * zero or less lifts only the second bound. With limit 2200 and 2190 keys already in target,
     * at most 10 more are added.
     */
    public static void addCandidates(LinkedHashSet target, Set source, int limit) {
        if (source != null && !source.isEmpty()) {
            int scanned = 0;
            for (String key : (Set<String>) source) {
                checkCancelled();
                if (!TextUtils.isEmpty(key)) {
                    target.add(key);
                    if (++scanned >= CANDIDATE_SCAN_HARD_LIMIT || limit > 0 && target.size() >= limit) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a pool of EPG keys in stages (the channel's own tvg id and manual ids, exact and
     * token index hits, then the wider scans), scores each key once, and returns the best limit
     * entries sorted by candidateOrder. A null or blank query means plain matching, with no query
     * filter.
     */
    public static ArrayList findCandidates(int channelId, String channelName, String rawTvgId, HashSet manualIds,
            HashMap hintScores, IndexMaps index, String query, int limit) {
        checkCancelled();
        // With no indexed keys nothing is scored, not even the channel's tvg id or manual ids.
        if (((ArrayList) index.channelKeys).isEmpty()) {
            return new ArrayList<>();
        }
        String tvgId = AppUtils.cleanValue(rawTvgId);
        String tvgKey = toMatchKey(tvgId);
        String nameKey = toMatchKey(channelName);
        HashSet nameTokens = tokenize(channelName);
        String trimmedQuery = trimToNull(query);
        Integer queryChannelId = null;
        String lowerQuery;
        if (trimmedQuery != null) {
            lowerQuery = trimmedQuery.toLowerCase(Locale.ROOT);
        } else {
            lowerQuery = null;
        }
        // queryKey is the normalized form of the query, matched against normalized match keys;
        // lowerQuery is matched against lowercased raw keys and names.
        String queryKey = toMatchKey(trimmedQuery);
        // A positive numeric query such as "105" also names a local channel number, which
        // scoreCandidate rewards with its top query score; text that fails to parse, and values of
        // zero or less, leave queryChannelId null.
        if (!TextUtils.isEmpty(trimmedQuery)) {
            try {
                int parsed = Integer.parseInt(trimmedQuery.trim());
                if (parsed > 0) {
                    queryChannelId = parsed;
                }
            } catch (Exception e) {}
        }
        boolean hasIdentity;
        // The channel has an identity when it has a tvg key, a name key or any manual id.
        // scoreCandidate then drops keys with no evidence for them; without an identity a key can
        // survive on its hint score alone.
        if (TextUtils.isEmpty(tvgKey) && TextUtils.isEmpty(nameKey) && manualIds.isEmpty()) {
            hasIdentity = false;
        } else {
            hasIdentity = true;
        }
        // A limit of zero or less falls back to 12 suggestions.
        if (limit <= 0) {
            limit = 12;
        }
        // Capacity limit + 1 leaves room for the offer that offerCandidate makes before polling;
        // the head is the weakest kept candidate.
        PriorityQueue queue = new PriorityQueue<>(limit + 1, scoreComparator);
        HashSet scored = new HashSet<>();
        int scanLimit;
        if (!TextUtils.isEmpty(lowerQuery)) {
            scanLimit = CANDIDATE_QUERY_ALL_LIMIT;
        } else {
            scanLimit = CANDIDATE_ALL_LIMIT;
        }
        HashMap matchKeys = (HashMap) index.matchKeys;
        HashMap lowerKeys = (HashMap) index.lowerKeys;
        HashMap lowerNames = (HashMap) index.lowerNames;
        // Insertion order is scan order and duplicates collapse, so a key reached by several
        // lookups is scored only once and keeps its first position.
        LinkedHashSet pool = new LinkedHashSet<>();
        // The channel's own tvg id and manual ids enter the pool first; if they alone reach
        // scanLimit, the index lookups below are skipped.
        if (!TextUtils.isEmpty(tvgId)) {
            pool.add(tvgId);
        }
        List keys = null;
        for (String manualId : (HashSet<String>) manualIds) {
            if (TextUtils.isEmpty(manualId)) {
                continue;
            }
            pool.add(manualId);
            if (pool.size() >= scanLimit) {
                keys = new ArrayList<>(pool);
                break;
            }
        }
        // Index lookups in decreasing strength: exact match-key hits for the tvg key and the name
        // key, then name-token hits, then query-key and query-token hits. Each call stops at
        // scanLimit; a null lookup key simply finds no set.
        if (keys == null) {
            HashMap matchKeyIndex = (HashMap) index.matchKeyIndex;
            HashMap tokenIndex = (HashMap) index.tokenIndex;
            addCandidates(pool, (Set) matchKeyIndex.get(tvgKey), scanLimit);
            addCandidates(pool, (Set) matchKeyIndex.get(nameKey), scanLimit);
            for (String token : (HashSet<String>) nameTokens) {
                addCandidates(pool, (Set) tokenIndex.get(token), scanLimit);
            }
            addCandidates(pool, (Set) matchKeyIndex.get(queryKey), scanLimit);
            if (!TextUtils.isEmpty(lowerQuery)) {
                for (String token : (HashSet<String>) tokenize(lowerQuery)) {
                    addCandidates(pool, (Set) tokenIndex.get(token), scanLimit);
                }
            }
            // The pool is still empty only when the channel has no tvg id or manual ids and no
            // index lookup hit, so wider scans follow in order: query substrings, then name-key
            // substrings, then a raw slice of all keys.
            if (pool.isEmpty()) {
                if (!TextUtils.isEmpty(lowerQuery)) {
                    addQueryMatches(pool, index, lowerQuery, queryKey, scanLimit);
                }
                ArrayList allKeys = (ArrayList) index.channelKeys;
                if (pool.isEmpty() && !TextUtils.isEmpty(nameKey)) {
                    // Fall back to a substring scan over every known key.
                    for (String key : (ArrayList<String>) allKeys) {
                        checkCancelled();
                        String keyMatch = (String) matchKeys.get(key);
                        String keyLower = (String) lowerKeys.get(key);
                        String nameLower = (String) lowerNames.get(key);
                        // A key qualifies when its match key, lowercased key or lowercased display
                        // name contains the name key.
                        if (!TextUtils.isEmpty(keyMatch) && keyMatch.contains(nameKey)
                                || !TextUtils.isEmpty(keyLower) && keyLower.contains(nameKey)
                                || !TextUtils.isEmpty(nameLower) && nameLower.contains(nameKey)) {
                            pool.add(key);
                            if (pool.size() >= scanLimit) {
                                break;
                            }
                        }
                    }
                }
                if (!pool.isEmpty()) {
                    keys = new ArrayList<>(pool);
                } else {
                    // Last resort: the first scanLimit keys of the alphabetically sorted key list.
                    // With 5000 keys and no query, keys 0 through 2199 are scored and
                    // scoreCandidate filters them.
                    keys = allKeys.size() <= scanLimit ? new ArrayList<>(allKeys)
                            : new ArrayList<>(allKeys.subList(0, scanLimit));
                }
            } else {
                // A query with fewer than 48 indexed hits is widened by a substring scan, so typed
                // fragments that are not whole tokens still find keys.
                if (!TextUtils.isEmpty(lowerQuery) && pool.size() < CANDIDATE_QUERY_MATCH_MIN_SIZE) {
                    addQueryMatches(pool, index, lowerQuery, queryKey, scanLimit);
                }
                keys = new ArrayList<>(pool);
            }
        }
        HashMap sourcePriorities = (HashMap) index.sourcePriorities;
        HashMap sourceLabels = (HashMap) index.sourceLabels;
        HashMap sourcesByKey = (HashMap) index.sourcesByKey;
        HashMap sourceCountByKey = (HashMap) index.sourceCountByKey;
        HashMap bestSourceLabelByKey = (HashMap) index.bestSourceLabelByKey;
        HashMap bestSourceByKey = (HashMap) index.bestSourceByKey;
        HashMap displayNames = (HashMap) index.displayNames;
        // scored is shared with the two loops below, so a key already in the pool is not scored
        // again as the tvg id or as a manual id.
        for (String key : (List<String>) keys) {
            checkCancelled();
            if (!TextUtils.isEmpty(key) && scored.add(key)) {
                MediaRecord candidate = scoreCandidate(channelId, key, (String) matchKeys.get(key),
                        (String) lowerKeys.get(key), (String) displayNames.get(key), (String) lowerNames.get(key),
                        tvgId, tvgKey, nameKey, nameTokens, manualIds, hintScores, (HashMap) index.channelsByTvgId,
                        bestSourceByKey, bestSourceLabelByKey, sourceCountByKey, sourcesByKey, sourceLabels,
                        sourcePriorities, lowerQuery, queryKey, queryChannelId, hasIdentity);
                if (candidate != null) {
                    offerCandidate(queue, candidate, limit);
                }
            }
        }
        // The tvg id may be absent from the index maps, so its match key and lowercase form are
        // computed here rather than looked up.
        if (!TextUtils.isEmpty(tvgId) && scored.add(tvgId)) {
            checkCancelled();
            MediaRecord candidate = scoreCandidate(channelId, tvgId, toMatchKey(tvgId),
                    tvgId.toLowerCase(Locale.ROOT), (String) displayNames.get(tvgId), (String) lowerNames.get(tvgId),
                    tvgId, tvgKey, nameKey, nameTokens, manualIds, hintScores, (HashMap) index.channelsByTvgId,
                    bestSourceByKey, bestSourceLabelByKey, sourceCountByKey, sourcesByKey, sourceLabels,
                    sourcePriorities, lowerQuery, queryKey, queryChannelId, hasIdentity);
            if (candidate != null) {
                offerCandidate(queue, candidate, limit);
            }
        }
        // Manual ids are cleaned again before scoring; one equal to the tvg id or to a pool key
        // was already scored and is skipped.
        for (String manualId : (HashSet<String>) manualIds) {
            checkCancelled();
            String cleaned = AppUtils.cleanValue(manualId);
            if (!TextUtils.isEmpty(cleaned)) {
                if (!scored.add(cleaned)) {
                    continue;
                }
                MediaRecord candidate = scoreCandidate(channelId, cleaned, toMatchKey(cleaned),
                        cleaned.toLowerCase(Locale.ROOT), (String) displayNames.get(cleaned),
                        (String) lowerNames.get(cleaned), tvgId, tvgKey, nameKey, nameTokens, manualIds, hintScores,
                        (HashMap) index.channelsByTvgId, bestSourceByKey, bestSourceLabelByKey, sourceCountByKey,
                        sourcesByKey, sourceLabels, sourcePriorities, lowerQuery, queryKey, queryChannelId,
                        hasIdentity);
                if (candidate != null) {
                    offerCandidate(queue, candidate, limit);
                }
            }
        }
        // A PriorityQueue iterates in heap order, not sorted order, so the kept candidates are
        // copied and sorted best-first.
        ArrayList result = new ArrayList<>(queue);
        result.sort(candidateOrder);
        return result;
    }

    /**
     * Returns null for a null channel or a non-positive channel id. The EpgEntry carries the
     * channel id, name and current tvg id; from the best candidate it gets score in season,
     * confidence in episode, best source id in epgSourceId and duration, that source's label,
     * source count, local-channel summary and reason text; url is set only when the best key is
     * accepted automatically.
     */
    public static EpgEntry buildChannelMatch(ChaineTVEntity channel, HashMap manualByChannel,
            HashMap hintScores, IndexMaps index, int limit) {
        if (channel != null && channel.channelId > 0) {
            String channelName = getChannelName(channel);
            if (TextUtils.isEmpty(channelName)) {
                // A channel with no usable name is matched by its number as text, so it still has
                // a name key.
                channelName = Integer.toString(channel.channelId);
            }
            String tvgId = AppUtils.cleanValue(channel.tvgId);
            // manualIds includes the channel's own tvg id along with every manual mapping's source
            // channel id.
            HashSet manualIds = collectChannelIds(tvgId, (List) manualByChannel.get(channel.channelId));
            ArrayList candidates = findCandidates(channel.channelId, channelName, tvgId, manualIds, hintScores, index, null,
                    limit);
            int confidence = 0;
            // getCandidateAt skips entries with a blank key, so best and second are the first two
            // usable candidates.
            MediaRecord best = getCandidateAt(0, candidates);
            MediaRecord second = getCandidateAt(1, candidates);
            EpgEntry result = new EpgEntry();
            result.id = channel.channelId;
            result.title = channelName;
            result.currentId = tvgId;
            if (best != null) {
                String bestKey = AppUtils.cleanValue(best.title);
                result.season = Math.max(0, best.pageIndex);
                Math.max(0, best.pageCount);
                result.epgSourceId = best.timestamp;
                result.duration = result.epgSourceId;
                result.sourceName = trimToNull(best.posterPath);
                result.sourceCount = Math.max(0, best.rating);
                Math.max(0, best.localChannelCount);
                result.playlistChannels = trimToNull(best.localChannels);
                // Base confidence is 100·(1 − e^(−score/180)), rounded, saturating toward 100.
                // Score 220 gives 1 − 0.295 = 0.705, so 71; score 350 gives 86.
                int base = (int) Math.round((1.0 - Math.exp(-Math.max(0, best.pageIndex) / 180.0)) * 100.0);
                // Margin bonus is the score gap to the runner-up divided by 8, at most 14. Best
                // 350 against 230 gives 120/8 = 15, capped to 14; a lone candidate scoring 220
                // uses max(28, 44) = 44, giving 5.
                int margin = Math.min(14,
                        (second != null ? Math.max(0, best.pageIndex - Math.max(0, second.pageIndex))
                                : Math.max(28, best.pageIndex / 5)) / 8);
                // Hint bonus is round(6·log10(hint + 1)), capped at 10: a hint of 99 gives 12,
                // capped to 10; no hint adds nothing.
                int hintScore = best.pageCount;
                int total = base + margin
                        + (hintScore > 0 ? Math.min(10, (int) Math.round(Math.log10(hintScore + 1.0) * 6.0)) : 0);
                // Confidence stays 0 if the sum is negative and is clamped to 99 below, so it
                // ranges over 0–99.
                if (total >= 0) {
                    confidence = total;
                }
                result.episode = confidence > 99 ? 99 : confidence;
                String reason = trimToNull(best.code);
                result.description = reason == null ? "" : reason;
                // Automatic acceptance needs a positive best source id and either the key equal to
                // the channel's current tvg id, or a score of at least 90 with confidence of at
                // least 35; score 90 alone gives base 39, which already passes.
                if (result.epgSourceId > 0L) {
                    int score = result.season;
                    int resultConfidence = result.episode;
                    if (!TextUtils.isEmpty(bestKey)
                            && (!TextUtils.isEmpty(tvgId) && TextUtils.equals(bestKey, tvgId)
                                    || score >= 90 && resultConfidence >= 35)) {
                        result.url = bestKey;
                    }
                }
            } else {
                // With no candidate the entry reports confidence 0 and keeps url, source and
                // reason fields unset.
                result.episode = 0;
            }
            return result;
        }
        return null;
    }

    /**
     * Returns null to reject a key, otherwise a MediaRecord holding the key as title, the additive
     * score in pageIndex, the hint in pageCount, the best source id and label in timestamp and
     * posterPath, the source count in rating, ordered source ids and labels in items and entries,
     * the local-channel summary, and the reason text in code.
     */
    public static MediaRecord scoreCandidate(int channelId, String key, String keyMatch, String keyLower,
            String displayName, String displayLower, String tvgId, String tvgKey, String nameKey, HashSet nameTokens,
            HashSet manualIds, HashMap hintScores, HashMap channelsByTvgId, HashMap bestSourceByKey,
            HashMap bestSourceLabelByKey, HashMap sourceCountByKey, HashMap sourcesByKey, HashMap sourceLabels,
            HashMap sourcePriorities, String lowerQuery, String queryKey, Integer queryChannelId,
            boolean hasIdentity) {
        Integer hint = (Integer) hintScores.get(key);
        int hintScore;
        if (hint != null) {
            // Negative hint values are treated as zero.
            hintScore = Math.max(0, hint.intValue());
        } else {
            hintScore = 0;
        }
        boolean isCurrent = !TextUtils.isEmpty(tvgId) && key.equals(tvgId);
        boolean isManual = manualIds.contains(key);
        List localChannels = (List) channelsByTvgId.get(key);
        boolean hasLocalChannels = localChannels != null && !localChannels.isEmpty();
        // A key is related when it is the current tvg id, a manual id, shares containment either
        // way with the tvg key or the name key, or contains any name token.
        boolean related = isCurrent || isManual;
        if (!related && !TextUtils.isEmpty(tvgKey) && !TextUtils.isEmpty(keyMatch)
                && (keyMatch.equals(tvgKey) || keyMatch.contains(tvgKey) || tvgKey.contains(keyMatch))) {
            related = true;
        }
        if (!related && !TextUtils.isEmpty(nameKey) && !TextUtils.isEmpty(keyMatch)
                && (keyMatch.equals(nameKey) || keyMatch.contains(nameKey) || nameKey.contains(keyMatch))) {
            related = true;
        }
        if (!related && !TextUtils.isEmpty(keyMatch)) {
            for (String token : (HashSet<String>) nameTokens) {
                if (!TextUtils.isEmpty(token) && keyMatch.contains(token)) {
                    related = true;
                    break;
                }
            }
        }
        // With a query, the key must contain it in its lowercased form or display name, or its
        // match key must contain the normalized query; any other key is dropped before scoring.
        boolean queryMatch = !TextUtils.isEmpty(lowerQuery)
                && ((!TextUtils.isEmpty(keyLower) ? keyLower : key.toLowerCase(Locale.ROOT)).contains(lowerQuery)
                        || !TextUtils.isEmpty(displayLower) && displayLower.contains(lowerQuery)
                        || !TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(keyMatch)
                                && keyMatch.contains(queryKey));
        if (!TextUtils.isEmpty(lowerQuery) && !queryMatch) {
            return null;
        }
        // Keys not used by any local channel are dropped when the channel has an identity but the
        // key is unrelated; keys already carried by local channels survive and may earn points
        // from those channels' names.
        if (!hasLocalChannels && hasIdentity && !related) {
            return null;
        }
        int nameScore;
        int queryScore;
        int localCount;
        String localSummary;
        // Scans the local channels that already use this key as their tvg id: counts them, keeps
        // up to three names for the summary, takes their best name similarity, and sets query
        // scores of 130 for a name or number substring, 120 for a normalized-name hit and 180 for
        // an exact channel-number match.
        if (localChannels != null && !localChannels.isEmpty()) {
            LinkedHashSet<String> localNames = new LinkedHashSet<>();
            localCount = 0;
            nameScore = 0;
            queryScore = 0;
            for (ChaineTVEntity channel : (List<ChaineTVEntity>) localChannels) {
                checkCancelled();
                if (channel != null && channel.channelId > 0) {
                    localCount++;
                    String name = getChannelName(channel);
                    if (TextUtils.isEmpty(name)) {
                        name = Integer.toString(channel.channelId);
                    }
                    if (localNames.size() < CHANNEL_SUGGESTION_SIZE && !TextUtils.isEmpty(name)) {
                        localNames.add(name);
                    }
                    // The channel being matched is skipped here, so its own name cannot vouch for
                    // the key it already carries.
                    if (channel.channelId != channelId) {
                        nameScore = Math.max(nameScore, nameSimilarity(nameKey, name, nameTokens));
                    }
                    if (!TextUtils.isEmpty(lowerQuery)) {
                        String lowerName = name.toLowerCase(Locale.ROOT);
                        String nameMatchKey = toMatchKey(name);
                        String idText = Integer.toString(channel.channelId);
                        if (lowerName.contains(lowerQuery) || idText.equals(lowerQuery)
                                || idText.contains(lowerQuery)) {
                            queryScore = Math.max(queryScore, 130);
                        }
                        if (!TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(nameMatchKey)
                                && nameMatchKey.contains(queryKey)) {
                            queryScore = Math.max(queryScore, 120);
                        }
                        if (queryChannelId != null && channel.channelId == queryChannelId.intValue()) {
                            queryScore = Math.max(queryScore, 180);
                        }
                    }
                }
            }
            // Names are gathered in a set, so duplicates collapse before the remainder is counted:
            // four local channels all named "Alpha" give "Alpha +3", and five distinct names give
            // the first three followed by " +2".
            if (!localNames.isEmpty()) {
                localSummary = TextUtils.join(", ", localNames);
                if (localCount > localNames.size()) {
                    localSummary = localSummary + " +" + (localCount - localNames.size());
                }
            } else {
                localSummary = null;
            }
        } else {
            localSummary = null;
            localCount = 0;
            nameScore = 0;
            queryScore = 0;
        }
        // The EPG display name is compared too; the higher of the two similarity values is kept.
        if (!TextUtils.isEmpty(displayName)) {
            nameScore = Math.max(nameScore, nameSimilarity(nameKey, displayName, nameTokens));
        }
        if (!TextUtils.isEmpty(lowerQuery) && !TextUtils.isEmpty(displayLower) && displayLower.contains(lowerQuery)) {
            queryScore = Math.max(queryScore, 150);
        }
        boolean hasEvidence;
        int score;
        // An exact match with the current tvg id starts at 220, the single largest evidence item.
        if (!TextUtils.isEmpty(tvgId) && key.equals(tvgId)) {
            score = 220;
            hasEvidence = true;
        } else {
            score = 0;
            hasEvidence = false;
        }
        // Normalized tvg-key match adds 130 when equal and 70 for containment either way; a key
        // equal to the tvg id whose match key also equals the tvg key already reaches 220 + 130 =
        // 350.
        if (!TextUtils.isEmpty(tvgKey) && !TextUtils.isEmpty(keyMatch)) {
            if (keyMatch.equals(tvgKey)) {
                score += 130;
                hasEvidence = true;
            } else if (keyMatch.contains(tvgKey) || tvgKey.contains(keyMatch)) {
                score += 70;
                hasEvidence = true;
            }
        }
        // Normalized name-key match adds 120 when equal and 55 for containment either way.
        if (!TextUtils.isEmpty(nameKey) && !TextUtils.isEmpty(keyMatch)) {
            if (keyMatch.equals(nameKey)) {
                score += 120;
                hasEvidence = true;
            } else if (keyMatch.contains(nameKey) || nameKey.contains(keyMatch)) {
                score += 55;
                hasEvidence = true;
            }
        }
        // Each name token found inside the match key adds 14, capped at 56, so at most four tokens
        // count.
        if (!TextUtils.isEmpty(keyMatch) && !nameTokens.isEmpty()) {
            int tokenMatches = 0;
            for (String token : (HashSet<String>) nameTokens) {
                if (!TextUtils.isEmpty(token) && keyMatch.contains(token)) {
                    tokenMatches++;
                }
            }
            if (tokenMatches > 0) {
                score += Math.min(56, tokenMatches * 14);
                hasEvidence = true;
            }
        }
        // Name similarity adds up to 110 of its possible 200.
        if (nameScore > 0) {
            score += Math.min(110, nameScore);
            hasEvidence = true;
        }
        // A manual mapping adds 60; since manualIds holds the tvg id too, the current key also
        // gets this.
        if (manualIds.contains(key)) {
            score += 60;
            hasEvidence = true;
        }
        // Hint adds round(18·log10(hint + 1)), capped at 34: a hint of 9 adds 18, a hint of 99
        // would add 36 and is capped to 34. The hint does not set hasEvidence.
        if (hintScore > 0) {
            score += Math.min(34, (int) Math.round(Math.log10(hintScore + 1.0) * 18.0));
        }
        // With a query, the largest applicable query score is taken (175 for the display name, 150
        // for the raw key, 130 for the match key, or the local-channel scores), then 55 is added
        // on top: a display-name hit alone contributes 230.
        if (!TextUtils.isEmpty(lowerQuery)) {
            int queryBonus = Math.max(0, queryScore);
            if ((!TextUtils.isEmpty(keyLower) ? keyLower : key.toLowerCase(Locale.ROOT)).contains(lowerQuery)) {
                queryBonus = Math.max(queryBonus, 150);
            }
            if (!TextUtils.isEmpty(displayLower) && displayLower.contains(lowerQuery)) {
                queryBonus = Math.max(queryBonus, 175);
            }
            if (!TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(keyMatch) && keyMatch.contains(queryKey)) {
                queryBonus = Math.max(queryBonus, 130);
            }
            if (queryBonus > 0) {
                queryBonus += 55;
                score += queryBonus;
            } else {
                score = 0;
            }
        } else if (hasIdentity && !hasEvidence) {
            score = 0;
        }
        if (score <= 0) {
            return null;
        }
        // closeMatch and nameMatch feed only the reason text, not the score.
        boolean closeMatch = !isCurrent && !TextUtils.isEmpty(tvgKey) && !TextUtils.isEmpty(keyMatch)
                && (keyMatch.equals(tvgKey) || keyMatch.contains(tvgKey) || tvgKey.contains(keyMatch));
        boolean nameMatch = false;
        if (!TextUtils.isEmpty(nameKey) && !TextUtils.isEmpty(keyMatch)) {
            if (keyMatch.equals(nameKey) || keyMatch.contains(nameKey) || nameKey.contains(keyMatch)) {
                nameMatch = true;
            } else {
                for (String token : (HashSet<String>) nameTokens) {
                    if (!TextUtils.isEmpty(token) && keyMatch.contains(token)) {
                        nameMatch = true;
                        break;
                    }
                }
            }
        }
        MediaRecord candidate = new MediaRecord();
        candidate.title = "";
        candidate.items = new ArrayList<>();
        candidate.entries = new ArrayList<>();
        candidate.code = "";
        candidate.title = key;
        Long bestSource = (Long) bestSourceByKey.get(key);
        candidate.timestamp = bestSource != null ? bestSource.longValue() : 0L;
        candidate.posterPath = trimToNull((String) bestSourceLabelByKey.get(key));
        Integer sourceCount = (Integer) sourceCountByKey.get(key);
        candidate.rating = Math.max(0, sourceCount != null ? Math.max(0, sourceCount.intValue()) : 0);
        Set sources = (Set) sourcesByKey.get(key);
        if (sources != null && !sources.isEmpty()) {
            // Sources are ordered by stored priority ascending, unknown priorities last, then by
            // id; a source without a label is shown as "EPG " plus its id.
            ArrayList sortedSources = new ArrayList<>(sources);
            sortedSources.sort(Comparator.comparingInt(
                    (Long id) -> (Integer) sourcePriorities.getOrDefault(id, Integer.MAX_VALUE)).thenComparing(id -> id));
            for (Long sourceId : (ArrayList<Long>) sortedSources) {
                if (sourceId != null && sourceId > 0L) {
                    candidate.items.add(sourceId);
                    String label = trimToNull((String) sourceLabels.get(sourceId));
                    if (TextUtils.isEmpty(label)) {
                        label = "EPG " + sourceId;
                    }
                    candidate.entries.add(label);
                }
            }
        }
        // When the key has no source set, the best source id and its label, if any, are used so
        // the candidate still names one source.
        boolean noSourceIds = candidate.items.isEmpty();
        List sourceIds = candidate.items;
        if (noSourceIds) {
            long sourceId = candidate.timestamp;
            if (sourceId > 0L) {
                sourceIds.add(Long.valueOf(sourceId));
            }
        }
        List labels = candidate.entries;
        if (labels.isEmpty()) {
            String label = trimToNull(candidate.posterPath);
            if (TextUtils.isEmpty(label) && candidate.timestamp > 0L) {
                label = "EPG " + candidate.timestamp;
            }
            if (!TextUtils.isEmpty(label)) {
                labels.add(label);
            }
        }
        // With no recorded source count, rating falls back to the number of source ids found, so a
        // key with only a best source reports 1.
        if (candidate.rating <= 0) {
            candidate.rating = sourceIds.size();
        }
        candidate.pageCount = hintScore;
        candidate.pageIndex = score;
        candidate.localChannelCount = localCount;
        candidate.localChannels = localSummary;
        boolean nameEvidence = nameMatch || nameScore > 0;
        ArrayList reasons = new ArrayList<>();
        if (isCurrent) {
            reasons.add("current");
        } else if (closeMatch) {
            reasons.add("close match");
        }
        if (nameEvidence) {
            reasons.add("name match");
        }
        // The tvg id is always among manualIds, so "manual mapping" is suppressed for the current
        // key to avoid a second reason for the same fact.
        if (isManual && !isCurrent) {
            reasons.add("manual mapping");
        }
        // Reasons are joined with " | ", for example "current | name match"; a key with none of
        // them reads "candidate detected".
        candidate.code = reasons.isEmpty() ? "candidate detected" : TextUtils.join(" | ", reasons);
        return candidate;
    }

    public static String getSourceLabel(PlaylistEpgSourceEntity source) {
        if (source == null) {
            return null;
        }
        String label = trimToNull(source.label);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        String url = trimToNull(source.url);
        String host;
        if (!TextUtils.isEmpty(url)) {
            host = null;
            try {
                host = trimToNull(new URI(url).getHost());
            } catch (Exception e) {}
            if (TextUtils.isEmpty(host) && url.indexOf("://") < 0) {
                host = null;
                try {
                    host = trimToNull(new URI("https://".concat(url)).getHost());
                } catch (Exception e) {}
            }
            if (!TextUtils.isEmpty(host)) {
                if (host.startsWith("www.") && host.length() > 4) {
                    host = host.substring(4);
                }
            } else {
                host = null;
            }
        } else {
            host = null;
        }
        int priority = source.priority;
        // Zero or negative priorities count as unset, so such sources fall through to the host or
        // url forms.
        if (priority <= 0) {
            priority = 0;
        }
        if (!TextUtils.isEmpty(host) && priority > 0) {
            return "EPG " + priority + " " + host;
        }
        if (priority > 0) {
            return "EPG " + priority;
        }
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        String fallbackUrl = trimToNull(source.url);
        if (!TextUtils.isEmpty(fallbackUrl)) {
            return fallbackUrl;
        }
        if (source.sourceId > 0L) {
            return "EPG " + source.sourceId;
        }
        return null;
    }

    /**
     * Linear scan over every key in alphabetical order: a key is added when its lowercased form or
     * display name contains lowerQuery, or its match key contains queryKey. It stops once target
     * reaches limit; a limit of zero or less means no cap.
     */
    public static void addQueryMatches(LinkedHashSet target, IndexMaps index, String lowerQuery, String queryKey,
            int limit) {
        if (TextUtils.isEmpty(lowerQuery) && TextUtils.isEmpty(queryKey)) {
            return;
        }
        for (String key : (ArrayList<String>) index.channelKeys) {
            checkCancelled();
            String keyLower = (String) ((HashMap) index.lowerKeys).get(key);
            String nameLower = (String) ((HashMap) index.lowerNames).get(key);
            String keyMatch = (String) ((HashMap) index.matchKeys).get(key);
            // The negated test: skip the key when neither the raw-text test nor the normalized-key
            // test matches; an empty lowerQuery or queryKey makes that half fail.
            if ((TextUtils.isEmpty(lowerQuery)
                    || (TextUtils.isEmpty(keyLower) || !keyLower.contains(lowerQuery))
                            && (TextUtils.isEmpty(nameLower) || !nameLower.contains(lowerQuery)))
                    && (TextUtils.isEmpty(queryKey) || TextUtils.isEmpty(keyMatch) || !keyMatch.contains(queryKey))) {
                continue;
            }
            target.add(key);
            if (limit > 0 && target.size() >= limit) {
                break;
            }
        }
    }

    /**
     * Set of cleaned ids: the channel's own tvg id plus each manual mapping's source channel id.
     * Null maps and blank ids are skipped, and an id given twice appears once.
     */
    public static HashSet collectChannelIds(String tvgId, List manualMaps) {
        HashSet ids = new HashSet<>();
        String cleaned = AppUtils.cleanValue(tvgId);
        if (!TextUtils.isEmpty(cleaned)) {
            ids.add(cleaned);
        }
        if (manualMaps != null && !manualMaps.isEmpty()) {
            for (EpgManualChannelMapEntity map : (List<EpgManualChannelMapEntity>) manualMaps) {
                if (map == null) {
                    continue;
                }
                String sourceChannelId = AppUtils.cleanValue(map.sourceChannelId);
                if (!TextUtils.isEmpty(sourceChannelId)) {
                    ids.add(sourceChannelId);
                }
            }
        }
        return ids;
    }

    /**
     * 120 when the normalized name equals the name key, 65 when one contains the other, plus 16
     * per token found inside the normalized name, capped at 80; the maximum is 200. A name with no
     * normalized key scores 0 regardless of tokens.
     */
    public static int nameSimilarity(String nameKey, String name, HashSet tokens) {
        String key = toMatchKey(name);
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        int score;
        if (!TextUtils.isEmpty(nameKey)) {
            if (key.equals(nameKey)) {
                score = 120;
            } else if (key.contains(nameKey) || nameKey.contains(key)) {
                score = 65;
            } else {
                score = 0;
            }
        } else {
            score = 0;
        }
        if (!tokens.isEmpty()) {
            int matches = 0;
            for (String token : (HashSet<String>) tokens) {
                if (!TextUtils.isEmpty(token) && key.contains(token)) {
                    matches++;
                }
            }
            score += Math.min(80, matches * 16);
        }
        return score;
    }

    /**
     * The default spec has priority 1, is enabled and has no label or source id; a blank url gives
     * null, which callers treat as "no default available".
     */
    public static FilterOptions createDefaultSource(String url) {
        String normalized = normalizeSourceUrl(url);
        if (TextUtils.isEmpty(normalized)) {
            return null;
        }
        FilterOptions spec = new FilterOptions();
        spec.filter = normalized;
        spec.sortOrder = 1;
        spec.enabled = true;
        spec.query = null;
        return spec;
    }

    /**
     * After this the next search or match rebuilds the index from the database, so every write
     * path calls it once its transaction ends.
     */
    public static void clearCaches() {
        synchronized (cacheLock) {
            candidateCache = null;
            indexCache = null;
        }
    }

    /**
     * The queue never grows past limit. Once full, its head is polled and replaced only when
     * candidateOrder places the new candidate before that head.
     */
    public static void offerCandidate(PriorityQueue queue, MediaRecord candidate, int limit) {
        if (limit <= 0) {
            return;
        }
        if (queue.size() < limit) {
            queue.offer(candidate);
            return;
        }
        MediaRecord weakest = (MediaRecord) queue.peek();
        // A candidate that compares equal to the head is not kept, so on a full tie the key scored
        // earlier stays.
        if (weakest != null && candidateOrder.compare(candidate, weakest) < 0) {
            queue.poll();
            queue.offer(candidate);
        }
    }

    /**
     * Position counts only entries whose cleaned key is non-blank: for [blank, A, B], position 0
     * is A and position 1 is B. An empty list or a negative position gives null.
     */
    public static MediaRecord getCandidateAt(int position, ArrayList candidates) {
        if (!candidates.isEmpty() && position >= 0) {
            int found = 0;
            for (MediaRecord candidate : (ArrayList<MediaRecord>) candidates) {
                if (TextUtils.isEmpty(candidate != null ? AppUtils.cleanValue(candidate.title) : null)) {
                    continue;
                }
                if (found == position) {
                    return candidate;
                }
                found++;
            }
        }
        return null;
    }

    /**
     * Display name first, then the stored name, each trimmed; null when both are blank.
     */
    public static String getChannelName(ChaineTVEntity channel) {
        if (channel == null) {
            return null;
        }
        String name = trimToNull(channel.getDisplayName());
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return trimToNull(channel.name);
    }

    /**
     * Falls back to the playlist's username when the name is blank; a non-positive id, a missing
     * row or any DAO exception gives null.
     */
    public final String getPlaylistName(long playlistId) {
        if (playlistId <= 0L) {
            return null;
        }
        try {
            PlaylistEntity playlist = playlistDao.getById(playlistId);
            if (playlist == null) {
                return null;
            }
            String name = trimToNull(playlist.name);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            return trimToNull(playlist.username);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ignores non-positive channel ids. Collects enabled sources with positive ids by id, possibly
     * creating the default source first through getSourcesOrDefault, then runs ChannelMappingTask
     * in one transaction with a shared timestamp and clears the caches so later searches see the
     * new mapping.
     */
    public final void saveChannelEpg(long userId, long playlistId, int channelId, String tvgId, Long preferredSourceId,
            boolean strictMode, ArrayList sourceChannelLinks, String fallbackUrl) {
        if (channelId <= 0) {
            return;
        }
        List sources = getSourcesOrDefault(userId, playlistId, fallbackUrl);
        HashMap enabledSources = new HashMap<>();
        for (PlaylistEpgSourceEntity source : (ArrayList<PlaylistEpgSourceEntity>) sources) {
            if (source != null) {
                long sourceId = source.sourceId;
                if (sourceId <= 0L || !source.enabled) {
                    continue;
                }
                enabledSources.put(sourceId, source);
            }
        }
        long now = System.currentTimeMillis();
        // A null tvg id stays null instead of going through cleanValue.
        String cleanedTvgId = tvgId != null ? AppUtils.cleanValue(tvgId) : null;
        ChannelMappingTask task = new ChannelMappingTask(this, userId, playlistId, channelId, cleanedTvgId,
                sourceChannelLinks, enabledSources, now, preferredSourceId, strictMode);
        database.runInTransaction(task);
        clearCaches();
    }

    /**
     * Returns an empty list unless user, playlist and channel ids are all positive. Channel data
     * is cached per user, playlist and channel for one minute; the query is not part of the cache
     * key, so successive keystrokes for the same channel reuse the cached name, ids and index.
     */
    public final ArrayList searchCandidates(int channelId, int limit, long userId, long playlistId, String query) {
        if (userId > 0L && playlistId > 0L && channelId > 0) {
            checkCancelled();
            CandidateCache candidateCacheRecord;
            synchronized (cacheLock) {
                candidateCacheRecord = candidateCache;
                if (candidateCacheRecord != null
                        && candidateCacheRecord.userId == userId
                        && candidateCacheRecord.playlistId == playlistId
                        && candidateCacheRecord.channelId == channelId) {
                    long cacheAge = System.currentTimeMillis() - candidateCacheRecord.createdAt;
                    // An expired entry is cleared while the lock is held so other threads also
                    // stop using it.
                    if (cacheAge > CANDIDATE_CACHE_TTL_MS) {
                        candidateCacheRecord = null;
                        candidateCache = null;
                    }
                } else {
                    candidateCacheRecord = null;
                }
            }

            if (candidateCacheRecord == null) {
                // The candidate record is built outside cacheLock; the index may come from the
                // shared index cache or be rebuilt here.
                IndexCache indexCacheRecord = getOrBuildIndex(userId, playlistId);

                CandidateCache record = new CandidateCache();
                record.channelName = "";
                record.manualIds = new HashSet<>();
                record.hintScores = new HashMap<>();
                record.index = new IndexMaps();
                record.userId = userId;
                record.playlistId = playlistId;
                record.channelId = channelId;
                record.createdAt = System.currentTimeMillis();

                String playlistName = getPlaylistName(playlistId);
                record.playlistName = playlistName == null ? "" : playlistName;

                ChaineTVEntity channel = database.chaineTVDao().findByNumberAndIds(channelId, userId, playlistId);

                if (channel != null) {
                    String channelName = trimToNull(channel.getDisplayName());
                    if (channelName == null) {
                        channelName = trimToNull(channel.name);
                    }
                    // Same naming chain as getChannelName, with the channel number as text when
                    // both names are blank; a missing channel has an empty tvg id.
                    record.channelName = channelName == null ? Integer.toString(channelId) : channelName;
                    record.tvgId = AppUtils.cleanValue(channel.tvgId);
                } else {
                    record.channelName = Integer.toString(channelId);
                    record.tvgId = "";
                }

                ArrayList manualList = manualChannelMapDao.getForChannel(channelId, userId, playlistId);

                String tvgId = record.tvgId;

                HashSet enabledIds = getEnabledSourceIds(userId, playlistId);

                ArrayList filteredMaps = new ArrayList<>();

                // Only manual mappings to enabled sources with positive ids count; with no enabled
                // sources, manualIds holds just the tvg id.
                if (!manualList.isEmpty() && !enabledIds.isEmpty()) {
                    for (EpgManualChannelMapEntity map : (ArrayList<EpgManualChannelMapEntity>) manualList) {
                        if (map != null) {
                            long sourceId = map.sourceId;
                            if (sourceId <= 0L || !enabledIds.contains(sourceId)) {
                                continue;
                            }
                            filteredMaps.add(map);
                        }
                    }
                }

                record.manualIds = collectChannelIds(tvgId, filteredMaps);

                // The record points at the index cache's maps rather than copies, so both caches
                // share one IndexMaps.
                record.hintScores = indexCacheRecord.hintScores;
                record.index = indexCacheRecord.index;

                synchronized (cacheLock) {
                    candidateCache = record;
                }

                candidateCacheRecord = record;
            }

            ArrayList result = findCandidates(channelId, candidateCacheRecord.channelName,
                    candidateCacheRecord.tvgId, candidateCacheRecord.manualIds, candidateCacheRecord.hintScores,
                    candidateCacheRecord.index, query, limit);

            String playlistName = trimToNull(candidateCacheRecord.playlistName);

            if (!TextUtils.isEmpty(playlistName)) {
                for (MediaRecord item : (ArrayList<MediaRecord>) result) {
                }
            }

            return result;
        }
        return new ArrayList<>();
    }

    /**
     * Returns how many channels the task mapped, or 0 for invalid ids. A given source must be
     * enabled or nothing runs. A positive categoryId limits the run to that category;
     * Long.MIN_VALUE selects only channels whose tvg id is null; any other value takes all
     * channels of the playlist.
     */
    public final int autoMapChannelToEpg(long userId, long playlistId, long categoryId, Long sourceId) {
        if (userId > 0L && playlistId > 0L) {
            Long eligibleSourceId;
            if (sourceId != null && sourceId > 0L) {
                HashSet enabledIds = getEnabledSourceIds(userId, playlistId);
                eligibleSourceId = sourceId;
                if (!enabledIds.contains(sourceId)) {
                    return 0;
                }
            } else {
                eligibleSourceId = null;
            }
            AppDatabase database = this.database;
            ArrayList channels;
            List selected;
            if (categoryId > 0L) {
                channels = database.chaineTVDao().listByIds(userId, playlistId, categoryId);
                selected = channels;
            } else {
                channels = database.chaineTVDao().listByPair(userId, playlistId);
                if (categoryId == Long.MIN_VALUE && !channels.isEmpty()) {
                    ArrayList missingOnly = new ArrayList<>();
                    for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
                        // Only a null tvg id counts as missing here; a blank but non-null one is
                        // not selected.
                        if (channel != null && channel.channelId > 0 && channel.tvgId == null) {
                            missingOnly.add(channel);
                        }
                    }
                    selected = missingOnly;
                } else {
                    selected = channels;
                }
            }
            if (selected.isEmpty()) {
                return 0;
            }
            long now = System.currentTimeMillis();
            // A one-element array lets the transaction task report its count back to this method.
            int[] mappedCount = {0};
            database.runInTransaction(new ChannelAutoMapTask(this, selected, userId, playlistId, eligibleSourceId, mappedCount,
                    now));
            // Caches are dropped only when at least one channel was mapped.
            if (mappedCount[0] > 0) {
                clearCaches();
            }
            return mappedCount[0];
        }
        return 0;
    }

    /**
     * A blank or unusable url does nothing; otherwise the default spec is written in a transaction
     * and the caches are cleared.
     */
    public final void ensureDefaultSource(long userId, long playlistId, String url) {
        FilterOptions spec = createDefaultSource(url);
        if (spec == null) {
            return;
        }
        androidx.media3.exoplayer.audio.h_2 task =
                new androidx.media3.exoplayer.audio.h_2(this, userId, playlistId, spec, 10);
        database.runInTransaction(task);
        clearCaches();
    }

    /**
     * Returns the channel's name and tvg id and one SourceChannelLink for each source with a
     * positive id, disabled ones included; candidates stays empty. getSourcesOrDefault may create
     * the default source first.
     */
    public final ChannelEpgDetails getChannelEpgDetails(String fallbackUrl, long userId, int channelId,
            long playlistId) {
        ChannelEpgDetails details = new ChannelEpgDetails();
        details.channelName = "";
        details.sources = new ArrayList<>();
        new ArrayList<>();
        details.candidates = new ArrayList<>();
        ChaineTVEntity channel = database.chaineTVDao().findByNumberAndIds(channelId, userId, playlistId);
        if (channel != null) {
            String name = trimToNull(channel.getDisplayName());
            if (name == null) {
                name = trimToNull(channel.name);
            }
            details.channelName = name == null ? Integer.toString(channelId) : name;
            details.tvgId = AppUtils.cleanValue(channel.tvgId);
        } else {
            // A missing channel keeps a null tvg id and is named by its number.
            details.channelName = Integer.toString(channelId);
        }
        getPlaylistName(playlistId);
        List sources = getSourcesOrDefault(userId, playlistId, fallbackUrl);
        HashMap sourcesById = new HashMap<>();
        ArrayList sourceList = (ArrayList) sources;
        for (PlaylistEpgSourceEntity source : (ArrayList<PlaylistEpgSourceEntity>) sourceList) {
            if (source != null) {
                long sourceId = source.sourceId;
                if (sourceId > 0L) {
                    sourcesById.put(sourceId, source);
                }
            }
        }
        // For each source, the manual mapping with the greatest updatedAt is kept; on equal times
        // the later row in the list replaces the earlier.
        HashMap manualBySource = new HashMap<>();
        for (EpgManualChannelMapEntity map : (ArrayList<EpgManualChannelMapEntity>) manualChannelMapDao
                .getForChannel(channelId, userId, playlistId)) {
            if (map != null) {
                long sourceId = map.sourceId;
                if (sourceId <= 0L) {
                    continue;
                }
                EpgManualChannelMapEntity existing = (EpgManualChannelMapEntity) manualBySource.get(sourceId);
                if (existing != null && map.updatedAt < existing.updatedAt) {
                    continue;
                }
                manualBySource.put(map.sourceId, map);
            }
        }
        // The preferred source and strict mode are reported only when the override points at a
        // source that exists and is enabled.
        EpgChannelSourceOverrideEntity override = channelOverrideDao.findOverride(channelId, userId, playlistId);
        if (override != null) {
            long preferredSourceId = override.preferredSourceId;
            if (preferredSourceId > 0L) {
                PlaylistEpgSourceEntity preferred = (PlaylistEpgSourceEntity) sourcesById.get(preferredSourceId);
                if (preferred != null && preferred.enabled) {
                    details.preferredSourceId = override.preferredSourceId;
                    details.strictMode = override.strictMode;
                }
            }
        }
        ArrayList links = new ArrayList<>(sourceList.size());
        for (PlaylistEpgSourceEntity source : (ArrayList<PlaylistEpgSourceEntity>) sourceList) {
            if (source != null) {
                long sourceId = source.sourceId;
                if (sourceId <= 0L) {
                    continue;
                }
                SourceChannelLink link = new SourceChannelLink();
                link.label = "";
                link.url = "";
                link.sourceId = sourceId;
                String label = getSourceLabel(source);
                if (label == null) {
                    label = "";
                }
                link.label = label;
                String url = trimToNull(source.url);
                if (url == null) {
                    url = "";
                }
                link.url = url;
                link.enabled = source.enabled;
                // A source without a manual mapping leaves the link's channel id and lock flag at
                // their defaults.
                EpgManualChannelMapEntity map = (EpgManualChannelMapEntity) manualBySource.get(source.sourceId);
                if (map != null) {
                    link.sourceChannelId = trimToNull(map.sourceChannelId);
                    link.locked = map.locked;
                }
                links.add(link);
            }
        }
        details.sources = links;
        new ArrayList<>();
        details.candidates = new ArrayList<>();
        return details;
    }

    /**
     * Returns one overview per channel with a positive id: name chain ending in the channel
     * number, cleaned tvg id, group, the number of distinct enabled sources with manual mappings,
     * and the preferred source with its label and strict flag when its override targets an enabled
     * source. The source lookup may create the default source.
     */
    public final ArrayList getChannelOverviews(long userId, long playlistId, String fallbackUrl) {
        List sources = getSourcesOrDefault(userId, playlistId, fallbackUrl);
        HashMap sourcesById = new HashMap<>();
        for (PlaylistEpgSourceEntity source : (ArrayList<PlaylistEpgSourceEntity>) sources) {
            if (source != null) {
                long sourceId = source.sourceId;
                if (sourceId <= 0L) {
                    continue;
                }
                sourcesById.put(sourceId, source);
            }
        }
        ArrayList channels = database.chaineTVDao().listByPair(userId, playlistId);
        if (channels.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList manualMaps = this.manualChannelMapDao.listForPlaylist(playlistId, userId);
        HashMap manualSourcesByChannel = new HashMap<>();
        // Maps tied to unknown or disabled sources are ignored; a set per channel means several
        // maps to one source count once.
        for (EpgManualChannelMapEntity map : (ArrayList<EpgManualChannelMapEntity>) manualMaps) {
            if (map != null && map.localChannelId > 0) {
                long sourceId = map.sourceId;
                if (sourceId <= 0L) {
                    continue;
                }
                PlaylistEpgSourceEntity source = (PlaylistEpgSourceEntity) sourcesById.get(sourceId);
                if (source != null && source.enabled) {
                    Set sourceIds = (Set) manualSourcesByChannel.get(map.localChannelId);
                    if (sourceIds == null) {
                        sourceIds = new HashSet<>();
                        manualSourcesByChannel.put(map.localChannelId, sourceIds);
                    }
                    sourceIds.add(map.sourceId);
                }
            }
        }
        // Overrides are kept only when their preferred source is known and enabled; a later
        // override for the same channel replaces an earlier one.
        ArrayList overrides = channelOverrideDao.listOverrides(playlistId, userId);
        HashMap overridesByChannel = new HashMap<>();
        for (EpgChannelSourceOverrideEntity override : (ArrayList<EpgChannelSourceOverrideEntity>) overrides) {
            if (override != null && override.localChannelId > 0) {
                long preferredSourceId = override.preferredSourceId;
                if (preferredSourceId <= 0L) {
                    continue;
                }
                PlaylistEpgSourceEntity source = (PlaylistEpgSourceEntity) sourcesById.get(preferredSourceId);
                if (source != null && source.enabled) {
                    overridesByChannel.put(override.localChannelId, override);
                }
            }
        }
        ArrayList overviews = new ArrayList<>(channels.size());
        for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
            if (channel != null && channel.channelId > 0) {
                String name = trimToNull(channel.getDisplayName());
                if (name == null) {
                    name = trimToNull(channel.name);
                }
                if (name == null) {
                    name = Integer.toString(channel.channelId);
                }
                String tvgId = AppUtils.cleanValue(channel.tvgId);
                UserPrefs overview = new UserPrefs();
                int id = overview.channelId = channel.channelId;
                overview.groupId = channel.groupId;
                overview.channelName = name;
                overview.tvgId = tvgId;
                Set sourceIds = (Set) manualSourcesByChannel.get(id);
                overview.mappingCount = sourceIds != null ? sourceIds.size() : 0;
                EpgChannelSourceOverrideEntity override =
                        (EpgChannelSourceOverrideEntity) overridesByChannel.get(channel.channelId);
                if (override != null) {
                    long preferredSourceId = override.preferredSourceId;
                    if (preferredSourceId > 0L) {
                        overview.sourceId = preferredSourceId;
                        overview.strict = override.strictMode;
                        overview.preferredSourceName =
                                getSourceLabel((PlaylistEpgSourceEntity) sourcesById.get(override.preferredSourceId));
                    }
                }
                overviews.add(overview);
            }
        }
        return overviews;
    }

    /**
     * Ids of sources that are enabled and have a positive id; an empty result means manual maps
     * and overrides are all ignored by the callers.
     */
    public final HashSet getEnabledSourceIds(long userId, long playlistId) {
        HashSet ids = new HashSet<>();
        ArrayList sources = epgSourceDao.listForPlaylist(userId, playlistId);
        if (sources.isEmpty()) {
            return ids;
        }
        for (PlaylistEpgSourceEntity source : (ArrayList<PlaylistEpgSourceEntity>) sources) {
            if (source != null) {
                long sourceId = source.sourceId;
                if (sourceId > 0L && source.enabled) {
                    ids.add(sourceId);
                }
            }
        }
        return ids;
    }

    /**
     * Returns the enabled, valid sources as specs. The fallback url is used only when the playlist
     * has no source rows at all, so a playlist whose sources are all disabled gets an empty list
     * rather than the default; nothing is written here.
     */
    public final ArrayList getEnabledSources(long userId, long playlistId, String fallbackUrl) {
        PlaylistEpgSourceDao sourceDao = this.epgSourceDao;
        ArrayList specs = toSourceSpecs(sourceDao.listForPlaylist(userId, playlistId), true);
        if (!specs.isEmpty()) {
            return specs;
        }
        if (sourceDao.countSources(userId, playlistId) > 0) {
            return new ArrayList<>();
        }
        FilterOptions spec = createDefaultSource(fallbackUrl);
        if (spec == null) {
            return new ArrayList<>();
        }
        ArrayList result = new ArrayList<>(1);
        result.add(spec);
        return result;
    }

    /**
     * Returns one EpgEntry per selected channel, best confidence first; channel selection follows
     * the same category rules as autoMapChannelToEpg. Manual maps are grouped per local channel,
     * keeping only those tied to enabled sources.
     */
    public final ArrayList matchChannels(long userId, long playlistId, long categoryId) {
        if (userId > 0L && playlistId > 0L) {
            AppDatabase database = this.database;
            ArrayList channels;
            if (categoryId > 0L) {
                channels = database.chaineTVDao().listByIds(userId, playlistId, categoryId);
            } else {
                channels = database.chaineTVDao().listByPair(userId, playlistId);
                if (categoryId == Long.MIN_VALUE && !channels.isEmpty()) {
                    ArrayList missingOnly = new ArrayList<>();
                    for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
                        if (channel != null && channel.channelId > 0 && channel.tvgId == null) {
                            missingOnly.add(channel);
                        }
                    }
                    channels = missingOnly;
                }
            }
            if (channels.isEmpty()) {
                return new ArrayList<>();
            }
            IndexCache cache = getOrBuildIndex(userId, playlistId);
            HashMap hintScores = cache.hintScores;
            IndexMaps index = cache.index;
            HashSet enabledIds = getEnabledSourceIds(userId, playlistId);
            ArrayList manualMaps = this.manualChannelMapDao.listForPlaylist(playlistId, userId);
            HashMap manualByChannel = new HashMap<>();
            for (EpgManualChannelMapEntity map : (ArrayList<EpgManualChannelMapEntity>) manualMaps) {
                if (map != null && map.localChannelId > 0) {
                    long sourceId = map.sourceId;
                    if (sourceId > 0L && enabledIds.contains(sourceId)) {
                        List channelMaps = (List) manualByChannel.get(map.localChannelId);
                        if (channelMaps == null) {
                            channelMaps = new ArrayList<>();
                            manualByChannel.put(map.localChannelId, channelMaps);
                        }
                        channelMaps.add(map);
                    }
                }
            }
            // This evaluates to 8 suggestions per channel.
            int suggestionSize = Math.max(2, Math.min(8, 24));
            ArrayList results = new ArrayList<>(channels.size());
            // Uses between one and four worker threads, bounded by the processor count, and only
            // for twelve or more channels; smaller runs, or a single processor, use the loop
            // below.
            int threads = Math.min(4, Math.max(1, Runtime.getRuntime().availableProcessors()));
            if (channels.size() >= 12 && threads > 1) {
                ExecutorService service = Executors.newFixedThreadPool(threads);
                try {
                    ArrayList futures = new ArrayList<>(channels.size());
                    for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
                        futures.add(service.submit(new ChannelMatchTask(this, channel, manualByChannel, hintScores,
                                index, suggestionSize)));
                    }
                    // Futures are read in submission order, so results keep channel order until
                    // the final sort.
                    for (Future future : (ArrayList<Future>) futures) {
                        try {
                            EpgEntry result = (EpgEntry) future.get();
                            if (result != null) {
                                results.add(result);
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new CancellationException("EPG candidate search cancelled");
                        } catch (ExecutionException e) {
                            // A runtime failure in a worker, including its CancellationException,
                            // is rethrown as is; a checked cause is wrapped.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                } finally {
                    // On success every future has completed; after a failure, tasks still
                    // pending are stopped.
                    service.shutdownNow();
                }
            } else {
                for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
                    EpgEntry result = buildChannelMatch(channel, manualByChannel, hintScores, index,
                            suggestionSize);
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
            // Sorted by confidence, then score, then source count, all descending, then channel
            // name case-insensitively with null names last.
            results.sort(Comparator.comparingInt((EpgEntry r) -> r.episode).reversed()
                    .thenComparing(Comparator.comparingInt((EpgEntry r) -> r.season).reversed())
                    .thenComparing(Comparator.comparingInt((EpgEntry r) -> r.sourceCount).reversed())
                    .thenComparing((EpgEntry r) -> r.title,
                            Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
            return results;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the cached index for this user/playlist when it is younger than five minutes, else
     * rebuilds it. Only enabled sources with positive ids feed the key tables; if there are none,
     * the index holds only the local-channel grouping, and findCandidates then returns nothing.
     */
    public final IndexCache getOrBuildIndex(long userId, long playlistId) {
        IndexCache cached;
        synchronized (cacheLock) {
            cached = indexCache;
            if (cached != null && cached.userId == userId && cached.playlistId == playlistId) {
                if (System.currentTimeMillis() - cached.createdAt > CACHE_TTL_MS) {
                    indexCache = null;
                    cached = null;
                }
            } else {
                cached = null;
            }
        }
        if (cached != null) {
            return cached;
        }
        IndexCache cache = new IndexCache();
        cache.hintScores = new HashMap<>();
        cache.index = new IndexMaps();
        cache.userId = userId;
        cache.playlistId = playlistId;
        cache.createdAt = System.currentTimeMillis();
        cache.hintScores = new HashMap<>();
        ArrayList channels = this.database.chaineTVDao().listByPair(userId, playlistId);
        ArrayList epgChannels = this.epgDao.getEpgChannels(playlistId);
        ArrayList sources = this.epgSourceDao.listForPlaylist(userId, playlistId);
        IndexMaps index = new IndexMaps();
        HashMap channelsByTvgId = new HashMap<>();
        // Groups local channels by cleaned tvg id; scoreCandidate uses this to find channels that
        // already carry a key.
        if (!channels.isEmpty()) {
            for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
                checkCancelled();
                if (channel != null && channel.channelId > 0) {
                    String tvgId = AppUtils.cleanValue(channel.tvgId);
                    if (TextUtils.isEmpty(tvgId)) {
                        continue;
                    }
                    List sameId = (List) channelsByTvgId.get(tvgId);
                    if (sameId == null) {
                        sameId = new ArrayList<>();
                        channelsByTvgId.put(tvgId, sameId);
                    }
                    sameId.add(channel);
                }
            }
        }
        index.channelsByTvgId = channelsByTvgId;
        HashSet seenKeys = new HashSet<>();
        HashMap priorityBySource = new HashMap<>();
        HashMap labelBySource = new HashMap<>();
        for (PlaylistEpgSourceEntity source : (ArrayList<PlaylistEpgSourceEntity>) sources) {
            int priority = Integer.MAX_VALUE;
            if (source != null) {
                long sourceId = source.sourceId;
                if (sourceId > 0L && source.enabled) {
                    // Zero or negative priorities become Integer.MAX_VALUE, so unprioritized
                    // sources sort after all numbered ones.
                    if (source.priority > 0) {
                        priority = source.priority;
                    }
                    priorityBySource.put(sourceId, priority);
                    String label = trimToNull(getSourceLabel(source));
                    if (!TextUtils.isEmpty(label)) {
                        labelBySource.put(source.sourceId, label);
                    }
                }
            }
        }
        if (!priorityBySource.isEmpty()) {
            // Keys that appear under an enabled source; rows without a source are skipped for them.
            HashSet keysWithSource = new HashSet<>();
            // First pass: record which keys appear under at least one enabled source, so the
            // second pass can drop sourceless duplicates of them.
            for (EpgChannelRow row : (ArrayList<EpgChannelRow>) epgChannels) {
                checkCancelled();
                if (row != null) {
                    Long rowSourceId = row.sourceId;
                    if (rowSourceId != null && rowSourceId > 0L && priorityBySource.containsKey(row.sourceId)) {
                        String key = AppUtils.cleanValue(row.channelId);
                        if (!TextUtils.isEmpty(key)) {
                            keysWithSource.add(key);
                        }
                    }
                }
            }
            for (EpgChannelRow row : (ArrayList<EpgChannelRow>) epgChannels) {
                checkCancelled();
                if (row == null) {
                    continue;
                }
                String key = AppUtils.cleanValue(row.channelId);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Long rowSourceId = row.sourceId;
                Long sourceId;
                if (rowSourceId != null && rowSourceId > 0L) {
                    sourceId = row.sourceId;
                } else {
                    sourceId = null;
                }
                // Rows from unknown or disabled sources are skipped, as are sourceless rows whose
                // key also appears under an enabled source; sourceless rows for other keys are
                // still indexed.
                if (sourceId != null && !priorityBySource.containsKey(sourceId)
                        || sourceId == null && keysWithSource.contains(key)) {
                    continue;
                }
                if (seenKeys.add(key)) {
                    ((ArrayList) index.channelKeys).add(key);
                }
                String displayName = trimToNull(row.displayName);
                if (displayName == null) {
                    displayName = trimToNull(row.channelId);
                }
                // The first non-blank display name seen for a key is kept; later rows do not
                // replace it.
                if (!TextUtils.isEmpty(displayName) && !((HashMap) index.displayNames).containsKey(key)) {
                    ((HashMap) index.displayNames).put(key, displayName);
                }
                if (sourceId != null && sourceId > 0L) {
                    Integer priority = (Integer) priorityBySource.getOrDefault(sourceId, Integer.MAX_VALUE);
                    int priorityValue = priority;
                    String sourceLabel = (String) labelBySource.get(sourceId);
                    long sourceIdValue = sourceId;
                    if (!TextUtils.isEmpty(key) && sourceIdValue > 0L) {
                        Integer knownPriority = (Integer) ((HashMap) index.sourcePriorities).get(sourceId);
                        // sourcePriorities keeps the lowest priority seen per source id.
                        if (knownPriority == null || priorityValue < knownPriority.intValue()) {
                            ((HashMap) index.sourcePriorities).put(sourceId, priority);
                        }
                        String label = trimToNull(sourceLabel);
                        if (!TextUtils.isEmpty(label)) {
                            HashMap sourceLabels = (HashMap) index.sourceLabels;
                            if (!sourceLabels.containsKey(sourceId)) {
                                sourceLabels.put(sourceId, label);
                            }
                        }
                        HashMap sourcesByKey = (HashMap) index.sourcesByKey;
                        Set keySources = (Set) sourcesByKey.get(key);
                        if (keySources == null) {
                            keySources = new HashSet<>();
                            sourcesByKey.put(key, keySources);
                        }
                        keySources.add(sourceId);
                    }
                }
            }
            ((ArrayList) index.channelKeys).isEmpty();
            ((ArrayList<String>) index.channelKeys).sort(String.CASE_INSENSITIVE_ORDER);
            // Keys are sorted case-insensitively first, which fixes the insertion order of every
            // index set and the order of the last-resort slice.
            for (String key : (ArrayList<String>) index.channelKeys) {
                checkCancelled();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Name fallback: the EPG display name, then the name of the first local channel
                // using this key, then the key itself; the chosen name is written back as the
                // display name.
                String name = trimToNull((String) ((HashMap) index.displayNames).get(key));
                if (TextUtils.isEmpty(name)) {
                    String channelName = null;
                    List sameId = (List) ((HashMap) index.channelsByTvgId).get(key);
                    if (sameId != null) {
                        for (ChaineTVEntity channel : (List<ChaineTVEntity>) sameId) {
                            channelName = getChannelName(channel);
                            if (!TextUtils.isEmpty(channelName)) {
                                break;
                            }
                        }
                    }
                    name = !TextUtils.isEmpty(channelName) ? channelName : key;
                }
                // Match key fallback: the normalized name, then the normalized key, then the raw
                // key, so every key has a non-empty match key.
                String matchKey = toMatchKey(name);
                if (TextUtils.isEmpty(matchKey)) {
                    matchKey = toMatchKey(key);
                }
                if (TextUtils.isEmpty(matchKey)) {
                    matchKey = key;
                }
                ((HashMap) index.displayNames).put(key, name);
                HashMap lowerNames = (HashMap) index.lowerNames;
                Locale locale = Locale.ROOT;
                lowerNames.put(key, name.toLowerCase(locale));
                ((HashMap) index.matchKeys).put(key, matchKey);
                ((HashMap) index.lowerKeys).put(key, key.toLowerCase(locale));
                addToIndex(matchKey, key, (HashMap) index.matchKeyIndex);
                // Tokens come from both the name and the raw key, so a search by either finds the
                // key.
                for (String token : (HashSet<String>) tokenize(name)) {
                    addToIndex(token, key, (HashMap) index.tokenIndex);
                }
                for (String token : (HashSet<String>) tokenize(key)) {
                    addToIndex(token, key, (HashMap) index.tokenIndex);
                }
            }
            if (!((HashMap) index.sourcesByKey).isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) index.sourcesByKey).entrySet()) {
                    String key = (String) entry.getKey();
                    Set keySources = (Set) entry.getValue();
                    if (!TextUtils.isEmpty(key) && keySources != null && !keySources.isEmpty()) {
                        // Lowest priority value wins; ties go to the smaller source id.
                        int bestPriority = Integer.MAX_VALUE;
                        long bestSourceId = 0L;
                        for (Long sourceId : (Set<Long>) keySources) {
                            if (sourceId != null && sourceId > 0L) {
                                int priority = (Integer) ((HashMap) index.sourcePriorities)
                                        .getOrDefault(sourceId, Integer.MAX_VALUE);
                                // Skips a source unless it has a lower priority, or equal priority
                                // and a smaller id. Sources 7 and 3 at priority 2 and source 5 at
                                // priority 1 give best source 5.
                                if (bestSourceId > 0L && priority >= bestPriority
                                        && (priority != bestPriority || sourceId >= bestSourceId)) {
                                    continue;
                                }
                                bestSourceId = sourceId;
                                bestPriority = priority;
                            }
                        }
                        if (bestSourceId > 0L) {
                            ((HashMap) index.bestSourceByKey).put(key, bestSourceId);
                            String label = trimToNull((String) ((HashMap) index.sourceLabels).get(bestSourceId));
                            if (!TextUtils.isEmpty(label)) {
                                ((HashMap) index.bestSourceLabelByKey).put(key, label);
                            }
                        }
                        ((HashMap) index.sourceCountByKey).put(key, keySources.size());
                    }
                }
            }
        }
        cache.index = index;
        synchronized (cacheLock) {
            indexCache = cache;
        }
        return cache;
    }

    /**
     * Returns the stored sources; when there are none and the fallback url is usable, it first
     * creates the default source, which also clears the caches, and then reads the list again.
     */
    public final List getSourcesOrDefault(long userId, long playlistId, String fallbackUrl) {
        PlaylistEpgSourceDao sourceDao = this.epgSourceDao;
        ArrayList sources = sourceDao.listForPlaylist(userId, playlistId);
        if (!sources.isEmpty()) {
            return sources;
        }
        if (createDefaultSource(fallbackUrl) == null) {
            return new ArrayList<>();
        }
        ensureDefaultSource(userId, playlistId, fallbackUrl);
        return sourceDao.listForPlaylist(userId, playlistId);
    }

    /**
     * Unlike getEnabledSources, disabled sources are included, and the fallback spec is returned
     * whenever no stored source has a usable url; nothing is written.
     */
    public final ArrayList getSourceSpecs(long userId, long playlistId, String fallbackUrl) {
        ArrayList specs = toSourceSpecs(epgSourceDao.listForPlaylist(userId, playlistId), false);
        if (!specs.isEmpty()) {
            return specs;
        }
        FilterOptions spec = createDefaultSource(fallbackUrl);
        if (spec == null) {
            return new ArrayList<>();
        }
        ArrayList result = new ArrayList<>(1);
        result.add(spec);
        return result;
    }

    /**
     * Only for a playlist owned by this user: copies the normalized url of the source findSource
     * returns, or null when there is none, into the playlist's EPG url, writing only when the
     * trimmed stored value differs.
     */
    public final void syncPlaylistEpgUrl(long userId, long playlistId) {
        PlaylistDao playlistDao = this.playlistDao;
        PlaylistEntity playlist = playlistDao.getById(playlistId);
        if (playlist != null && playlist.userOwnerId == userId) {
            PlaylistEpgSourceEntity primary = epgSourceDao.findSource(userId, playlistId);
            String url;
            if (primary != null) {
                url = normalizeSourceUrl(primary.url);
            } else {
                url = null;
            }
            if (TextUtils.equals(trimToNull(playlist.getEpgUrl()), url)) {
                return;
            }
            playlist.setEpgUrl(url);
            playlistDao.updatePlaylist(playlist);
        }
    }

    /**
     * A failed schema check is logged and saving continues. Specs are normalized, blank urls
     * dropped and the fallback used when none remain; the rest are sorted by sortOrder then url,
     * deduplicated by url keeping the first, capped at five and renumbered 1..n. A positive
     * profileId keeps the existing source id.
     */
    public final void saveSources(long userId, long playlistId, ArrayList specs, String fallbackUrl) {
        try {
            AppDatabase.ensureEpgSchema(database.getOpenHelper().getWritableDatabase());
        } catch (Exception e) {
            Log.w(TAG, "Impossible de verifier le schema EPG multi-sources a chaud", e);
        }
        long now = System.currentTimeMillis();
        ArrayList normalized = new ArrayList<>();
        for (FilterOptions spec : (ArrayList<FilterOptions>) specs) {
            if (spec == null) {
                continue;
            }
            String url = normalizeSourceUrl(spec.filter);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            FilterOptions copy = new FilterOptions();
            copy.profileId = spec.profileId;
            copy.filter = url;
            copy.sortOrder = spec.sortOrder;
            copy.enabled = spec.enabled;
            copy.query = trimToNull(spec.query);
            normalized.add(copy);
        }
        if (normalized.isEmpty()) {
            FilterOptions spec = createDefaultSource(fallbackUrl);
            if (spec != null) {
                normalized.add(spec);
            }
        }
        // Specs (1,A), (1,B), (3,A) sort to that order; deduplication below keeps A with priority
        // 1 and B with priority 2, and the second A is dropped.
        normalized.sort(Comparator.comparingInt((FilterOptions o) -> o.sortOrder).thenComparing((FilterOptions o) -> o.filter));
        ArrayList entities = new ArrayList<>();
        HashSet seenUrls = new HashSet<>();
        int priority = 1;
        for (FilterOptions spec : (ArrayList<FilterOptions>) normalized) {
            if (entities.size() >= MAX_PLAYLIST_EPG_SOURCES) {
                break;
            }
            if (spec != null && !TextUtils.isEmpty(spec.filter)) {
                String url = spec.filter.trim();
                if (!url.isEmpty() && seenUrls.add(url)) {
                    PlaylistEpgSourceEntity entity = new PlaylistEpgSourceEntity();
                    Long sourceId = spec.profileId;
                    if (sourceId != null && sourceId > 0L) {
                        entity.sourceId = spec.profileId;
                    }
                    entity.userId = userId;
                    entity.playlistId = playlistId;
                    entity.url = spec.filter;
                    entity.priority = priority;
                    entity.enabled = spec.enabled;
                    entity.label = spec.query;
                    entity.createdAt = now;
                    entity.updatedAt = now;
                    entities.add(entity);
                    priority++;
                }
            }
        }
        // Every kept entity shares the same timestamp, which is also passed to the sync task;
        // caches are cleared after the transaction.
        database.runInTransaction(new app.epg.SearchSyncTask(this, userId, playlistId, entities, now));
        clearCaches();
    }

    /**
     * Points the playlist's primary EPG source at a newly edited URL, seeding the default source
     * when the playlist has none. An empty URL leaves the stored sources as they are.
     */
    public final void updateEpgUrl(long userId, long playlistId, String url) {
        String normalized = normalizeSourceUrl(url);
        if (TextUtils.isEmpty(normalized)) {
            return;
        }
        PlaylistEpgSourceEntity primary = epgSourceDao.findSource(userId, playlistId);
        if (primary == null) {
            // ensureDefaultSource normalizes the url itself and clears the caches.
            ensureDefaultSource(userId, playlistId, url);
            return;
        }
        // Normalized forms are compared, so a url differing only in surrounding whitespace causes
        // no write; caches are cleared only when a write happens.
        if (!TextUtils.equals(normalizeSourceUrl(primary.url), normalized)) {
            primary.url = normalized;
            primary.updatedAt = System.currentTimeMillis();
            epgSourceDao.updateSource(primary);
            clearCaches();
        }
    }
}
