/*
 * Keeps static, process-wide item counts per group for films and series, loaded once from the
 * database and then read synchronously. loadFilmCounts and loadSerieCounts return a Single whose
 * first run after a reset fills the map with positive group ids, reads the watched and favorite
 * totals, sums the map into the "all" total and sets the initialized flag; later runs return the
 * same map without querying. getFilmCount and getSerieCount route the sentinel ids to those totals
 * and other positive ids to the map, giving 0 for anything not loaded. Counts are not keyed by
 * user or playlist, so only invalidateCache makes a later load query again.
 */
package com.albevo.wave_iptv;

import android.util.Log;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.core.Single;

public class MediaGroupCountCache {
    /**
     * Sentinel ids are tested before the generic groupId <= 0 rejection in the getters, which is
     * why they can be negative.
     */
    public static final long ALL_GROUP_ID = -1000;
    public static final long FAVORITES_GROUP_ID = -1;
    public static final long HISTORY_GROUP_ID = -2;
    private static final String TAG = "MediaGroupCountCache";

    // Cache pour les compteurs de films et séries (par ID de groupe)
    private static final ConcurrentHashMap<Long, Integer> filmCache = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, Integer> serieCache = new ConcurrentHashMap<>();

    // Drapeaux d'initialisation (par type de média)
    private static boolean isFilmInitialized = false;
    /**
     * These flags decide whether a subscription to a loader hits the database or returns the
     * current map.
     */
    private static boolean isSerieInitialized = false;

    // Compteurs spéciaux (si applicables aux deux)
    private static int watchedFilmsCount = -1;
    /**
     * -1 means not loaded yet; the getters report that as 0 rather than a negative count.
     */
    private static int watchedSeriesCount = -1;
    private static int favoriteFilmsCount = -1;
    private static int favoriteSeriesCount = -1;
    // Compteurs pour "Tous les films" / "Toutes les séries"
    private static int allFilmsCount = -1;
    private static int allSeriesCount = -1;

    /**
     * Clearing both flags makes the next subscription to either loader query again, even for a
     * Single built before this call, because the flag is read inside call().
     */
    public static void invalidateCache() {
        filmCache.clear();
        serieCache.clear();
        isFilmInitialized = false;
        isSerieInitialized = false;
        watchedFilmsCount = -1;
        watchedSeriesCount = -1;
        favoriteFilmsCount = -1;
        favoriteSeriesCount = -1;
        allFilmsCount = -1;
        allSeriesCount = -1;
    }

    public static boolean isFilmInitialized() {
        return isFilmInitialized;
    }

    public static boolean isSerieInitialized() {
        return isSerieInitialized;
    }

    public static Single<Map<Long, Integer>> loadFilmCounts(AppDatabase db, long userId, long playlistId) {
        Callable<Map<Long, Integer>> callable = new Callable<Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> call() throws Exception {
                // The check sits inside the callable, so it is evaluated on each subscription, not
                // when the Single is created.
                if (!isFilmInitialized) {
                    // Clearing first drops groups from an earlier load that the new query no
                    // longer returns.
                    filmCache.clear();
                    List<FilmDao.GroupIdCount> counts = db.filmDao().getGroupCountsById(userId, playlistId);
                    for (FilmDao.GroupIdCount gic : counts) {
                        // Only positive ids are kept, e.g. rows {3:10, 5:4, null:2} give the map
                        // {3:10, 5:4}, and the 2 items without a group are left out of every later
                        // total.
                        if (gic.groupId != null && gic.groupId > 0) {
                            filmCache.put(gic.groupId, gic.count);
                        } else {
                            Log.w(TAG, "loadFilmCounts: Ignored null or invalid groupId (" + gic.groupId + ") returned from DAO.");
                        }
                    }
                    watchedFilmsCount = db.filmDao().countWatched(userId, playlistId);
                    Log.d(TAG, "Nombre de films visionnés (User: " + userId + ", Playlist: " + playlistId + "): " + watchedFilmsCount);
                    favoriteFilmsCount = db.filmDao().countFavorites(userId, playlistId);
                    Log.d(TAG, "Nombre de films favoris (User: " + userId + ", Playlist: " + playlistId + "): " + favoriteFilmsCount);
                    // With the example above this is 10 + 4 = 14, the sum over mapped groups only.
                    allFilmsCount = filmCache.values().stream().mapToInt(Integer::intValue).sum();
                    // Set after all counters are written, so getFilmCount(ALL_GROUP_ID) in the
                    // same thread sees a complete total.
                    isFilmInitialized = true;
                    Log.d(TAG, "Film counts loaded (by ID): " + filmCache.toString()); // Utiliser toString qui est lisible pour Map
                    Log.d(TAG, "loadFilmCounts: " + filmCache.toString());
                }
                // The cache object itself is returned, so a later clear or reload changes the map
                // the caller holds.
                return filmCache;
            }
        };
        return Single.fromCallable(callable);
    }

    /**
     * Same steps as loadFilmCounts, using the series queries and the series fields.
     */
    public static Single<Map<Long, Integer>> loadSerieCounts(AppDatabase db, long userId, long playlistId) {
        Callable<Map<Long, Integer>> callable = new Callable<Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> call() throws Exception {
                if (!isSerieInitialized) {
                    serieCache.clear();
                    List<SerieDao.GroupIdCount> counts = db.serieDao().getGroupCountsById(userId, playlistId);
                    for (SerieDao.GroupIdCount gic : counts) {
                        if (gic.groupId != null && gic.groupId > 0) {
                            serieCache.put(gic.groupId, gic.count);
                        } else {
                            Log.w(TAG, "loadSerieCounts: Ignored null or invalid groupId (" + gic.groupId + ") returned from DAO.");
                        }
                    }
                    watchedSeriesCount = db.serieDao().getWatchedSeriesCount(userId, playlistId);
                    Log.d(TAG, "Nombre de séries visionnées (User: " + userId + ", Playlist: " + playlistId + "): " + watchedSeriesCount);
                    favoriteSeriesCount = db.serieDao().getFavoriteSeriesCount(userId, playlistId);
                    Log.d(TAG, "Nombre de séries favorites (User: " + userId + ", Playlist: " + playlistId + "): " + favoriteSeriesCount);
                    allSeriesCount = serieCache.values().stream().mapToInt(Integer::intValue).sum();
                    isSerieInitialized = true;
                    Log.d(TAG, "Serie counts loaded (by ID): " + serieCache.toString()); // Utiliser toString
                    Log.d(TAG, "loadSerieCounts: " + serieCache.toString());
                }
                return serieCache;
            }
        };
        return Single.fromCallable(callable);
    }


    /**
     * Only logs; counts are keyed by group id, so a new group order leaves them valid.
     */
    public static void orderChanged() {
        Log.d(TAG, "Modification de l'ordre des groupes - Préservation des compteurs");
    }

    /**
     * Example: -1 returns the favorite total, -1000 returns 14 after the load above, 5 returns 4,
     * 7 returns 0, and -3 returns 0.
     */
    public static int getFilmCount(long groupId) {
        if (groupId == FAVORITES_GROUP_ID) {
            return favoriteFilmsCount >= 0 ? favoriteFilmsCount : 0;
        }
        if (groupId == HISTORY_GROUP_ID) {
            return watchedFilmsCount >= 0 ? watchedFilmsCount : 0;
        }
        if (groupId == ALL_GROUP_ID) {
            if (!isFilmInitialized) return 0;
            // Recomputes from the map only if the total is still -1 while the flag says loaded.
            if (allFilmsCount < 0) {
                allFilmsCount = filmCache.values().stream().mapToInt(Integer::intValue).sum();
            }
            return allFilmsCount;
        }
        // Any other non-positive id has no map entry and no special counter.
        if (groupId <= 0) {
            return 0;
        }
        return filmCache.getOrDefault(groupId, 0);
    }

    /**
     * Same routing as getFilmCount, over the series fields and map.
     */
    public static int getSerieCount(long groupId) {
        if (groupId == FAVORITES_GROUP_ID) {
            return favoriteSeriesCount >= 0 ? favoriteSeriesCount : 0;
        }
        if (groupId == HISTORY_GROUP_ID) {
            return watchedSeriesCount >= 0 ? watchedSeriesCount : 0;
        }
        if (groupId == ALL_GROUP_ID) {
            if (!isSerieInitialized) return 0;
            if (allSeriesCount < 0) {
                allSeriesCount = serieCache.values().stream().mapToInt(Integer::intValue).sum();
            }
            return allSeriesCount;
        }
        if (groupId <= 0) {
            return 0;
        }
        return serieCache.getOrDefault(groupId, 0);
    }

    /**
     * The set is a live view of the map's keys, so it follows later loads and clears instead of
     * being a snapshot.
     */
    public static Set<Long> getFilmCacheKeySet() {
        return ((AbstractMap<Long, Integer>) filmCache).keySet();
    }

    public static Set<Long> getSerieCacheKeySet() {
        return ((AbstractMap<Long, Integer>) serieCache).keySet();
    }
}
