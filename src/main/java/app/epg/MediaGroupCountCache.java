/*
 * Holds process-wide per-group film and serie counts, plus totals, in static fields. The rebuild
 * methods fill them on a worker thread, and the getters read them without locking. Each rebuild
 * reads standard and custom group counts from the database and merges them into one local map.
 * Then, holding the target map's monitor, it prunes and refills the global map and sets the
 * totals, the sum and the flags. Getters treat some negative ids as selectors: -1000 for the sum,
 * -2 for the total and -1 for unassigned items.
 */
package app.epg;

import android.util.Log;

import androidx.annotation.NonNull;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Compteurs de groupes de films et séries.
 * Cache en mémoire globale (static ConcurrentHashMap) par groupe.
 */
public abstract class MediaGroupCountCache {

    // =====================================================
    // CACHE GLOBAL THREAD-SAFE
    // =====================================================
    public static final ConcurrentHashMap<Long, Integer> filmCounts = new ConcurrentHashMap<>();
    /**
     * Serie counterpart of filmCounts, mapping positive group ids to counts. Its monitor
     * serializes rebuildSerieCache's writes.
     */
    public static final ConcurrentHashMap<Long, Integer> serieCounts = new ConcurrentHashMap<>();

    /**
     * Set true by a successful rebuild and false by a reset. Together with the stale flag, it
     * gates the -1000 sum in the getters.
     */
    public static volatile boolean filmsCached = false;
    public static volatile boolean seriesCached = false;

    /**
     * Set by markStale and cleared by every rebuild; the getters keep returning cached values
     * while it is set.
     */
    public static volatile boolean filmsStale = false;
    public static volatile boolean seriesStale = false;

    /**
     * Start at -1 and are clamped to 0 by the getters, so reads before any rebuild yield 0.
     */
    public static volatile int filmTotal = -1;
    public static volatile int serieTotal = -1;

    public static volatile int filmUnassigned = -1;
    public static volatile int serieUnassigned = -1;

    /**
     * Sum of every value in the count map, standard and custom groups alike. A negative value
     * makes the getter recompute it from the map.
     */
    public static volatile int filmCustomSum = -1;
    public static volatile int serieCustomSum = -1;

    // =====================================================
    // API Publique - Accesseurs
    // =====================================================

    /**
     * Récupère le nombre de films (Synchrone).
     * Utilise le cache interne.
     */
    public static int getFilmCount(long groupId) {

        // Example: with counts {5→10, 7→3} after a rebuild, -1000 returns 13.
        if (groupId == -1000L) {
            // Before any rebuild, or after a reset caused by invalid ids, both flags are false and
            // 0 is reported.
            if (!filmsCached && !filmsStale) return 0;
            // Recomputed only while the field is negative, as it is initially.
            if (filmCustomSum < 0) {
                filmCustomSum = filmCounts.values()
                        .stream()
                        .mapToInt(Integer::intValue)
                        .sum();
            }
            return filmCustomSum;
        }

        // Math.max turns the initial -1 into 0.
        if (groupId == -2L) return Math.max(0, filmTotal);
        if (groupId == -1L) return Math.max(0, filmUnassigned);

        // Any other zero or negative id is not a group and yields 0; unknown positive ids also
        // yield 0.
        if (groupId <= 0) return 0;

        return filmCounts.getOrDefault(groupId, 0);
    }

    /**
     * Récupère le nombre de séries (Synchrone).
     * Utilise le cache interne.
     */
    public static int getSerieCount(long groupId) {

        // Same selector scheme as getFilmCount, applied to the serie fields.
        if (groupId == -1000L) {
            if (!seriesCached && !seriesStale) return 0;
            if (serieCustomSum < 0) {
                serieCustomSum = serieCounts.values()
                        .stream()
                        .mapToInt(Integer::intValue)
                        .sum();
            }
            return serieCustomSum;
        }

        if (groupId == -2L) return Math.max(0, serieTotal);
        if (groupId == -1L) return Math.max(0, serieUnassigned);

        if (groupId <= 0) return 0;

        return serieCounts.getOrDefault(groupId, 0);
    }

    /**
     * Marque tous les caches comme périmés.
     */
    public static void markStale() {
        // Only the flags change; the maps and totals stay as they are until the next rebuild
        // replaces them.
        filmsStale = true;
        seriesStale = true;
    }

    // =====================================================
    // Chargement BDD
    // =====================================================

    /**
     * Charge tous les compteurs de films :
     * - groupes standards via le DAO des films,
     * - puis les groupes personnalisés.
     */
    @androidx.annotation.WorkerThread
    @NonNull
    public static ConcurrentHashMap<Long, Integer> rebuildFilmCache(
            long userId,
            long playlistId,
            @NonNull AppDatabase database
    ) {
        // Built without the lock, so the database queries never hold the cache monitor.
        final ConcurrentHashMap<Long, Integer> merged = new ConcurrentHashMap<>();

        // Non-positive user or playlist ids reset the cache instead of querying: the map is
        // cleared, totals are zeroed, both flags are false, and an empty copy is returned.
        if (userId <= 0 || playlistId <= 0) {
            synchronized (filmCounts) {
                filmCounts.clear();
                filmTotal = 0;
                filmUnassigned = 0;
                filmCustomSum = 0;
                filmsCached = false;
                filmsStale = false;
                return new ConcurrentHashMap<>(filmCounts);
            }
        }

        // 1) Groupes standards
        java.util.List<com.albevo.wave_iptv.FilmDao.GroupIdCount> rows = database.filmDao().getGroupCountsById(userId, playlistId);

        for (com.albevo.wave_iptv.FilmDao.GroupIdCount r : rows) {
            // groupId non nul et positif
            if (r.groupId != null && r.groupId > 0L) {
                // A custom group with the same id, merged later, overwrites this count.
                merged.put(r.groupId, r.count);
            } else {
                // Rows with null or non-positive ids never enter the map or the sum.
                Log.w(MediaGroupCountCache.class.getSimpleName(), "rebuildFilmCache: Ignored null or invalid groupId (" + r.groupId + ") returned from DAO.");
            }
        }

        // 2) Groupes personnalisés
        try {
            // Custom groups are fetched by type "VOD" and counted with one query per group.
            ArrayList<GroupEntity> customGroups = database.groupDao().getCustomGroups(userId, "VOD");
            for (GroupEntity g : customGroups) {
                if (g != null && g.id > 0L) {
                    int count = database.filmDao().countForCustomGroup(userId, g.id);
                    merged.put(g.id, count);
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so the standard counts, plus any custom counts
            // merged before the failure, are still published.
            Log.w(MediaGroupCountCache.class.getSimpleName(), "rebuildFilmCache: unable to merge custom groups", e);
        }

        // These queries sit outside the try, so a failure here propagates and leaves the global
        // cache unchanged.
        final int total = database.filmDao().countAll(userId, playlistId);
        final int unassigned = database.filmDao().countUnassigned(userId, playlistId);

        // 3) Mise à jour atomique du cache global
        //    somme recalculée à partir de la map réelle
        final int customSum = merged.values().stream().mapToInt(Integer::intValue).sum();

        synchronized (filmCounts) {
            // Keys missing from merged are dropped, then putAll overwrites the rest, so the map
            // ends equal to merged.
            filmCounts.keySet().retainAll(merged.keySet());
            filmCounts.putAll(merged);
            filmTotal = total;
            filmUnassigned = unassigned;
            filmCustomSum = customSum;
            filmsCached = true;
            filmsStale = false;

            Log.d(MediaGroupCountCache.class.getSimpleName(), "Film counts loaded (by ID): " + filmCounts);
            // getFilmCount does not lock; old keys are dropped before the new values are put, so it never sees an emptied map.
            return new ConcurrentHashMap<>(filmCounts);
        }
    }

    /**
     * Charge tous les compteurs de séries :
     * - groupes standards via le DAO des séries,
     * - puis les groupes personnalisés.
     */
    @androidx.annotation.WorkerThread
    @NonNull
    public static ConcurrentHashMap<Long, Integer> rebuildSerieCache(
            long userId,
            long playlistId,
            @NonNull AppDatabase database
    ) {
        // Mirrors rebuildFilmCache, using the serie DAO, the "SERIE" custom group type and
        // countForPlaylist for the total.
        final ConcurrentHashMap<Long, Integer> merged = new ConcurrentHashMap<>();

        // Same reset as for films: cleared map, zero totals, both flags false, empty copy
        // returned.
        if (userId <= 0 || playlistId <= 0) {
            synchronized (serieCounts) {
                serieCounts.clear();
                serieTotal = 0;
                serieUnassigned = 0;
                serieCustomSum = 0;
                seriesCached = false;
                seriesStale = false;
                return new ConcurrentHashMap<>(serieCounts);
            }
        }

        // 1) Groupes standards
        java.util.List<com.albevo.wave_iptv.SerieDao.GroupIdCount> rows = database.serieDao().getGroupCountsById(userId, playlistId);

        for (com.albevo.wave_iptv.SerieDao.GroupIdCount r : rows) {
            // groupId non nul et positif
            if (r.groupId != null && r.groupId > 0L) {
                merged.put(r.groupId, r.count);
            } else {
                Log.w(MediaGroupCountCache.class.getSimpleName(), "rebuildSerieCache: Ignored null or invalid groupId (" + r.groupId + ") returned from DAO.");
            }
        }

        // 2) Groupes personnalisés
        try {
            ArrayList<GroupEntity> customGroups = database.groupDao().getCustomGroups(userId, "SERIE");
            for (GroupEntity g : customGroups) {
                if (g != null && g.id > 0L) {
                    int count = database.serieDao().countForCustomGroup(userId, g.id);
                    merged.put(g.id, count);
                }
            }
        } catch (Exception e) {
            Log.w(MediaGroupCountCache.class.getSimpleName(), "rebuildSerieCache: unable to merge custom groups", e);
        }

        // Outside the try, so a failure here propagates before the global cache is touched.
        final int total = database.serieDao().countForPlaylist(userId, playlistId);
        final int unassigned = database.serieDao().countUnassigned(userId, playlistId);

        // 3) Mise à jour atomique du cache global
        //    somme recalculée à partir de la map réelle
        final int customSum = merged.values().stream().mapToInt(Integer::intValue).sum();

        synchronized (serieCounts) {
            // Keys present in merged are never removed on the way, so unlocked readers keep seeing
            // them.
            serieCounts.keySet().retainAll(merged.keySet());
            serieCounts.putAll(merged);
            serieTotal = total;
            serieUnassigned = unassigned;
            serieCustomSum = customSum;
            seriesCached = true;
            seriesStale = false;

            Log.d(MediaGroupCountCache.class.getSimpleName(), "Serie counts loaded (by ID): " + serieCounts);
            // A copy is returned, so changes the caller makes do not reach the shared map.
            return new ConcurrentHashMap<>(serieCounts);
        }
    }
}
