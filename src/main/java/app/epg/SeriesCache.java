package app.epg;

import android.content.Context;
import android.util.Log;

import app.session.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton Cache for Series data (Series Info and Episodes)
 * <p>
 * Session-aware: The cache is invalidated if the playlist or user changes,
 * ensuring that data from different playlists is not mixed.
 * <p>
 * Memory-aware: Cache limits are proportional to the available heap, within fixed bounds.
 */
public final class SeriesCache {
    /**
     * Keys are scoped as "playlist:user:series", so equal series ids from different playlists or
     * users never collide.
     */
    private static final String TAG = "SeriesCache";

    // --- Helpers the caches key ---

    public static String seriesKey(int seriesId, long playlistId, long userId) {
        return playlistId + ":" + userId + ":" + seriesId;
    }

    public static String imageKey(String type, long playlistId, int seriesId, long userId) {
        return type + ":" + seriesKey(seriesId, playlistId, userId);
    }

    // Dynamic cache sizes based on available JVM memory (in KB)
    public final int seriesCacheKb;
    public final int imageCacheKb;

    // Session tracking
    public volatile long lastPlaylistId = -1;
    public volatile long lastUserId = -1;

    // Cache stores
    public final SizedLruCache seriesInfoCache;
    public final SizedLruCache imageUrlCache;

    public static SeriesCache instance;

    public final Context context;
    public final SessionManager session;
    public final Object lock = new Object();


    public SeriesCache(Context context) {
        this.context = context.getApplicationContext();
        this.session = SessionManager.getInstance(this.context);

        // Compute cache limits based on available JVM heap memory.
        int maxHeapKb = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Series info cache: proportional to heap, clamped
        int computedSeriesKb = maxHeapKb / 24;
        int minSeriesKb = 2 * 1024;  // 2 MB floor
        int maxSeriesKb = 12 * 1024; // 12 MB ceiling
        this.seriesCacheKb = Math.max(minSeriesKb, Math.min(maxSeriesKb, computedSeriesKb));

        // Image URLs cache: proportional to heap, clamped
        int computedImageKb = maxHeapKb / 96;
        int minImageKb = 256; // 256 KB floor
        int maxImageKb = 2 * 1024; // 2 MB ceiling
        this.imageCacheKb = Math.max(minImageKb, Math.min(maxImageKb, computedImageKb));

        // Initialize caches
        seriesInfoCache = new SizedLruCache(seriesCacheKb, 0);
        imageUrlCache = new SizedLruCache(imageCacheKb, 1);

        Log.i(TAG, "SeriesCache initialized (heapKb=" + maxHeapKb + ", seriesCacheKb=" + seriesCacheKb + ", imageCacheKb=" + imageCacheKb + ")");
    }

    public static synchronized SeriesCache getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesCache(context);
        }
        return instance;
    }

    // --- Session management ---

    /**
     * Check if the session (playlist/user) has changed and invalidate cache if needed.
     *
     * <p>Thread-safe via lock presence.</p>
     */
    public final void validateSession() {
        // Session ids are read outside the lock; only the compare-and-purge runs under it.
        long currentUserId = session.getActiveUserId();
        long currentPlaylistId = session.getActivePlaylistId();

        synchronized (lock) {
            // Losing a valid session purges once and resets the tracked ids, so later calls with
            // no session do nothing.
            if (currentUserId == -1 || currentPlaylistId == -1) {
                // Pas de session valide => cache invalide => purge
                if (lastUserId != -1 || lastPlaylistId != -1) {
                    // Last status was set with a valid session => purge the cache to prevent mixing when there is no active session.
                    seriesInfoCache.evictAll();
                    imageUrlCache.evictAll();
                    lastUserId = -1;
                    lastPlaylistId = -1;
                }
                return;
            }

            // The first valid session after startup or a purge is just recorded and not purged.
            if (lastUserId == -1 || lastPlaylistId == -1) {
                // First valid session: initialize.
                lastUserId = currentUserId;
                lastPlaylistId = currentPlaylistId;
                return;
            }

            if (lastUserId != currentUserId || lastPlaylistId != currentPlaylistId) {
                // Changement de session (utilisateur ou playlist) => invalider tout
                seriesInfoCache.evictAll();
                imageUrlCache.evictAll();
                lastUserId = currentUserId;
                lastPlaylistId = currentPlaylistId;
                Log.d(TAG, "Session changed, cache invalidated (user=" + currentUserId + ", playlist=" + currentPlaylistId + ")");
            }
        }
    }

    /**
     * Vide entirely le cache.
     * Thread-safe via presence lock.
     */
    public final void clear() {
        synchronized (lock) {
            seriesInfoCache.evictAll();
            imageUrlCache.evictAll();
            lastPlaylistId = lastUserId = -1;
        }
    }
    /**
     * Gets the backdrop image URL (cover_big) for a series.
     * Session-aware: automatically invalidates cache if playlist/user changed.
     */
    public final String getBackdropUrl(int seriesId) {
        validateSession();
        // The key is scoped to the current session, like the backdrop key that putSeries writes.
        String cacheKey = imageKey("backdrop", lastPlaylistId, seriesId, lastUserId);

        String cachedUrl;
        synchronized (lock) {
            cachedUrl = (String) imageUrlCache.get(cacheKey);
        }
        // An empty string or "[]" counts as no cached URL.
        if (cachedUrl != null && !cachedUrl.isEmpty() && !cachedUrl.equals("[]")) {
            return cachedUrl;
        }

        // Si pas en cache, récupérer depuis seriesInfo
        try {
            // Looks up the series info that putSeries stored for the current session.
            JSONObject seriesInfo = getSeriesInfoById(seriesId);
            if (seriesInfo != null) {
                JSONObject infoObj = seriesInfo.getJSONObject("info");
                if (infoObj != null) {
                    JSONArray seasonsArray = seriesInfo.optJSONArray("seasons");
                    if (seasonsArray != null && seasonsArray.length() > 0) {
                        // On parcourt les saisons jusqu'à trouver le premier cover_big non vide
                        for (int i = 0; i < seasonsArray.length(); i++) {
                            // The first season with a non-empty cover_big wins over the series
                            // cover.
                            String coverBig = seasonsArray.getJSONObject(i).optString("cover_big");
                            if (coverBig != null && !coverBig.isEmpty()) {
                                return coverBig;
                            }
                        }
                    }
                    // Returns "" when the info object has no cover.
                    return infoObj.optString("cover", "");
                }
            }
        } catch (Exception ignored) {
        }

        return cachedUrl;
    }

    /**
     * Gets episodes of a series grouped by season: from the database if present,
     * otherwise parsed from the cached seriesInfo JSON and upserted into the database.
     */
    public final HashMap getEpisodesMap2(int seriesId, long userId, long playlistId) {
        Context appContext = context;
        try {
            JSONObject seriesInfo = getSeriesInfo(seriesId, userId, playlistId);
            AppDatabase db = AppDatabase.getInstance(appContext);
            String seriesIdStr = String.valueOf(seriesId);
            
            // Try to get episodes from database first
            ArrayList<EpisodeEntity> dbEpisodes = (ArrayList<EpisodeEntity>) 
                    db.episodeDao().findForPlaylist(userId, playlistId, seriesIdStr);
            
            // Episodes already stored for this scope are returned grouped by season, without
            // reading the JSON.
            if (!dbEpisodes.isEmpty()) {
                // Return episodes from database
                HashMap<Integer, List<EpisodeEntity>> episodesMap = new HashMap<>();
                for (EpisodeEntity episode : dbEpisodes) {
                    // The keys are each episode's own season field.
                    episodesMap.computeIfAbsent(episode.season, k -> new ArrayList<>()).add(episode);
                }
                return episodesMap;
            }
            
            if (seriesInfo == null) {
                Log.e(TAG, "getEpisodesMap(scope): seriesInfo est null pour seriesId=" + seriesId);
                return new HashMap<>();
            }
            // Database is empty, parse JSON and upsert episodes
            JSONObject episodesObj = seriesInfo.optJSONObject("episodes");
            if (episodesObj == null) {
                Log.e(TAG, "getEpisodesMap(scope): episodes est null pour seriesId=" + seriesId);
                return new HashMap<>();
            }
            HashMap<Integer, List<EpisodeEntity>> episodesMap = new HashMap<>();
            Iterator<String> seasons = episodesObj.keys();
            
            // Parallelize episode upserts
            java.util.ArrayList<java.util.concurrent.CompletableFuture<EpisodeEntity>> futures = new java.util.ArrayList<>();
            // Get the database once outside the loop
            AppDatabase db2 = AppDatabase.getInstance(appContext);
            while (seasons.hasNext()) {
                String seasonKey = seasons.next();
                // Each season key maps to an array of episodes; a non-array value throws and the
                // whole method returns an empty map.
                JSONArray seasonEpisodes = episodesObj.getJSONArray(seasonKey);
                ArrayList<EpisodeEntity> episodes = new ArrayList<>();
                for (int i = 0; i < seasonEpisodes.length(); i++) {
                    JSONObject epJson = seasonEpisodes.getJSONObject(i);
                    EpisodeEntity episode = new EpisodeEntity();
                    episode.id = epJson.getString("id");
                    episode.remoteId = episode.id;
                    episode.playlistId = playlistId;
                    episode.userId = userId;
                    episode.seriesId = (long) seriesId;
                    episode.setSerie_id(String.valueOf(seriesId));
                    episode.setEpisodeNum(epJson.getInt("episode_num"));
                    episode.setTitle(epJson.getString("title"));
                    episode.setSeason(epJson.getInt("season"));
                    episode.setContainerExtension(epJson.optString("container_extension"));
                    episode.setAdded(epJson.getString("added"));
                    episode.setDirectSource(epJson.optString("direct_source", ""));
                    JSONObject infoObj = epJson.optJSONObject("info");
                    if (infoObj != null) {
                        episode.durationSecs = infoObj.optInt("duration_secs", 0);
                        episode.durationSec = episode.durationSecs;
                        episode.setDuration(infoObj.optString("duration", ""));
                        episode.setBitrate(infoObj.optInt("bitrate", 0));
                    }
                    // Start asynchronous upsert using same DB instance
                    java.util.concurrent.CompletableFuture<EpisodeEntity> future = java.util.concurrent.CompletableFuture.supplyAsync(
                        new EpisodeUpsertSupplier(db2, playlistId, userId, episode)
                    );
                    futures.add(future);
                    // The unsaved entity is kept so the map has every episode, and is swapped for
                    // the upsert result below by matching id.
                    episodes.add(episode); // Temporarily add the object before the upsert result
                }
                if (!episodes.isEmpty()) {
                    // The map key comes from the first episode's season field and not from the
                    // JSON key.
                    episodesMap.put(episodes.get(0).season, episodes);
                }
            }
            // Wait for all episode upserts to complete and collect results
            java.util.concurrent.CompletableFuture.allOf(futures.toArray(new java.util.concurrent.CompletableFuture[0])).join();
            for (java.util.concurrent.CompletableFuture<EpisodeEntity> future : futures) {
                EpisodeEntity ep = future.get();
                // Find the object by matching ID in the map
                for (List<EpisodeEntity> list : episodesMap.values()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).id.equals(ep.id)) {
                            list.set(i, ep);
                            break;
                        }
                    }
                }
            }
            return episodesMap;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Gets cached series info by series id.
     * Session-aware: automatically invalidates cache if playlist/user changed.
     */
    public final JSONObject getSeriesInfoById(int seriesId) {
        validateSession();

        synchronized (lock) {
            // Read under the shared lock, like every other cache access.
            return (JSONObject) seriesInfoCache.get(seriesKey(seriesId, lastPlaylistId, lastUserId));
        }
    }

    // API publique "scopée" (playlist/user imposés par l'appelant, idéalement via SessionManager)
    public final JSONObject getSeriesInfo(int seriesId, long userId, long playlistId) {
        if (!isValidScope(seriesId, playlistId, userId)) {
            return null;
        }

        synchronized (lock) {
            return (JSONObject) seriesInfoCache.get(seriesKey(seriesId, playlistId, userId));
        }
    }


    /**
     * Store the essential series data (JSON brut)
     *
     * @param playlistId playlist id (scope)
     * @param userId     user id (scope)
     * @param seriesId   series id
     * @param seriesInfo JSONObject retourné par l'API
     */
    public final void putSeries(long userId, long playlistId, int seriesId, JSONObject seriesInfo) {
        // Only a scoped entry is kept: playlist and user must not be -1, and the series id must be
        // positive.
        if (!isValidScope(seriesId, playlistId, userId)) return;

        try {
            synchronized (lock) {
                seriesInfoCache.put(seriesKey(seriesId, playlistId, userId), seriesInfo);
            }

            JSONObject info = seriesInfo.optJSONObject("info");
            if (info == null) return;

            // Poster / cover
            String cover = info.optString("cover", "");
            if (!cover.isEmpty()) {
                synchronized (lock) {
                    imageUrlCache.put(imageKey("poster", playlistId, seriesId, userId), cover);
                }
            }


            // backdrop_path (array ou string)
            JSONArray backdropArray = info.optJSONArray("backdrop_path");
            if (backdropArray != null && backdropArray.length() > 0) {
                synchronized (lock) {
                    imageUrlCache.put(imageKey("backdrop", playlistId, seriesId, userId), backdropArray.optString(0));
                }
            } else {
                String backdrop = info.optString("backdrop_path", "");
                if (!backdrop.isEmpty()) {
                    synchronized (lock) {
                        imageUrlCache.put(imageKey("backdrop", playlistId, seriesId, userId), backdrop);
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Trims both caches to half their capacity to free memory.
     */
    public final void trimCaches() {
        validateSession();

        synchronized (lock) {
            // Reduce to half capacity
            seriesInfoCache.trimToSize(Math.max(1, seriesCacheKb / 2));
            imageUrlCache.trimToSize(Math.max(1, imageCacheKb / 2));
        }
    }

    public static boolean isValidScope(int seriesId, long playlistId, long userId) {
        return playlistId != -1 && userId != -1 && seriesId > 0;
    }
}
