/*
 * Keeps recently loaded series details and their image URLs in two in-memory LRU caches, and
 * builds per-season episode lists from those details. putCompleteSeriesInfo stores a series JSON
 * and extracts its cover and first backdrop into the image cache. The other getters read these
 * caches back, so they return null or empty results for a series that was never stored or was
 * evicted. getEpisodesMap first reads episodes already stored in the Room database. Otherwise it
 * parses the cached JSON and syncs each episode with Room on background threads, carrying saved
 * progress and watched state into the returned entities.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesCache {
    private static final String TAG = "SeriesCache";
    private final LruCache<String, String> imageCache;
    private final Context context;

    private final LruCache<Integer, JSONObject> seriesInfoCache;

    
    /**
     * Lazily created shared instance; creation is serialized by the synchronized getInstance, and
     * the context of the first caller is used.
     */
    private static SeriesCache instance;

    public static synchronized SeriesCache getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesCache(context);
        }
        return instance;
    }

    private SeriesCache(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        // Taille max 1/8 de la mémoire dispo
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 256 MB heap gives maxMemory 262144 KB, a series cache of 32768 KB and an
        // image cache of 16384 KB.
        final int cacheSize = maxMemory / 8;

        this.seriesInfoCache = new LruCache<Integer, JSONObject>(cacheSize) {
            @Override
            public int sizeOf(Integer key, JSONObject value) {
                // The JSON text length divided by 1024 is used as its approximate size in KB; a
                // 5000-character object counts as 4.
                return value.toString().length() / 1024;
            }
        };

        final int imageCacheSize = maxMemory / 16;
        imageCache = new LruCache<String, String>(imageCacheSize) {
            @Override
            public int sizeOf(String key, String value) {
                return value.length() / 1024;
            }
        };
    }


    /**
     * Returns the cover URL extracted by putCompleteSeriesInfo, or null if none was cached or it
     * was evicted.
     */
    public String getPosterUrl(int seriesId) {
            return imageCache.get("poster_" + seriesId);
    }



    public void saveSeriesInfo(int seriesId, JSONObject data) {
        putCompleteSeriesInfo(seriesId, data);
    }

    public JSONObject getSeriesInfo(int seriesId) {
        return seriesInfoCache.get(seriesId);
    }

    
    public void putCompleteSeriesInfo(int seriesId, JSONObject data) {
        // Non-positive ids and null data are ignored, so nothing is cached for them.
        if (seriesId <= 0 || data == null) {
            return;
        }
        
        try {
            // The whole JSON is cached even when it has no "info" object; only the image
            // extraction below depends on it.
            seriesInfoCache.put(seriesId, data);
            
            JSONObject info = data.optJSONObject("info");
            if (info != null) {
                String posterUrl = info.optString("cover", "");
                if (!posterUrl.isEmpty()) {
                    imageCache.put("poster_" + seriesId, posterUrl);
                }
                // backdrop_path may be a JSON array, in which case only its first entry is cached,
                // or a plain string, which is cached as is.
                JSONArray backdropPaths = info.optJSONArray("backdrop_path");
                if (backdropPaths != null && backdropPaths.length() > 0) {
                    imageCache.put("backdrop_" + seriesId, backdropPaths.getString(0));
                } else {
                    String backdropUrl = info.optString("backdrop_path", "");
                    if (!backdropUrl.isEmpty()) {
                        imageCache.put("backdrop_" + seriesId, backdropUrl);
                    }
                }
            }
        } catch (Exception e) {
            // Ignorer les erreurs
        }
    }

    public SerieEntity getBasicSerieInfo(int seriesId) {
        try {
            JSONObject data = getSeriesInfo(seriesId);
            if (data == null) {
                return null;
            }

            // getJSONObject throws when "info" is missing, and the catch below turns that into a
            // null result.
            JSONObject info = data.getJSONObject("info");
            if (info == null) {
                return null;
            }

            SerieEntity serie = new SerieEntity();
            serie.setId(seriesId);
            serie.setNomSerie(info.optString("name", ""));
            serie.setDescription(info.optString("plot", ""));
            serie.setNote(info.optString("rating", ""));
            serie.setDateSortie(info.optString("releaseDate", ""));
            serie.setGenres(info.optString("genre", ""));
            serie.setActeurs(info.optString("cast", ""));
            serie.setRealisateur(info.optString("director", ""));
            serie.setLogoUrl(info.optString("cover", ""));
            String trailerUrl = info.optString("youtube_trailer", "");
            Log.d(TAG, "URL de la bande-annonce trouvée dans la base: " + trailerUrl);
            serie.setTrailerUrl(trailerUrl);
            
            // An array with entries yields its first URL, an empty array yields "", and a
            // non-array value is read as a string.
            JSONArray backdropPaths = info.optJSONArray("backdrop_path");
            if (backdropPaths != null && backdropPaths.length() > 0) {
                serie.setBackdropUrl(backdropPaths.getString(0));
            } else {
                serie.setBackdropUrl(backdropPaths != null ? "" : info.optString("backdrop_path", ""));
            }

            return serie;

        } catch (Exception e) {
            return null;
        }
    }

    public Map<Integer, List<EpisodeEntity>> getEpisodesMap(int seriesId) {
        // Vérifier si l'on est sur le thread UI
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                // Créer un CompletableFuture pour gérer l'opération asynchrone
                CompletableFuture<Map<Integer, List<EpisodeEntity>>> future = 
                    CompletableFuture.supplyAsync(() -> getEpisodesMapInternal(seriesId));
                
                // Attendre le résultat de manière synchrone
                return future.get();
            } catch (Exception e) {
                return new HashMap<>();
            }
        } else {
            // Si déjà sur un thread de fond, exécuter directement
            return getEpisodesMapInternal(seriesId);
        }
    }
    
    /**
     * Returns episodes grouped by season number, or an empty map when the series is not cached,
     * has no episodes, or any required JSON field is missing or malformed.
     */
    private Map<Integer, List<EpisodeEntity>> getEpisodesMapInternal(int seriesId) {
        try {
            JSONObject data = getSeriesInfo(seriesId);
            if (data == null) {
                Log.e(TAG, "getEpisodesMap: seriesInfo est null pour seriesId=" + seriesId);
                return new HashMap<>();
            }

            // Utiliser les épisodes déjà enregistrés dans Room s'il y en a
            AppDatabase db = AppDatabase.getDatabase(context);
            // Episodes already persisted for this series take priority over the cached JSON, so
            // the JSON is parsed only the first time.
            List<EpisodeEntity> persistedEpisodes = db.episodeDao().getEpisodesBySerie(String.valueOf(seriesId));
            if (persistedEpisodes != null && !persistedEpisodes.isEmpty()) {
                Map<Integer, List<EpisodeEntity>> persistedBySeason = new HashMap<>();
                for (EpisodeEntity episode : persistedEpisodes) {
                    List<EpisodeEntity> seasonEpisodes = persistedBySeason
                        .computeIfAbsent(episode.getSeason(), SeriesCache::newEmptyEpisodeList);
                    seasonEpisodes.add(episode);
                }
                return persistedBySeason;
            }

            JSONObject episodes = data.optJSONObject("episodes");
            if (episodes == null) {
                Log.e(TAG, "getEpisodesMap: episodes est null pour seriesId=" + seriesId);
                return new HashMap<>();
            }

            Map<Integer, List<EpisodeEntity>> episodesMap = new HashMap<>();
            // Each key of "episodes" holds the JSON array of one season.
            Iterator<String> seasonKeys = episodes.keys();
            List<CompletableFuture<EpisodeEntity>> episodeFutures = new ArrayList<>();
            AppDatabase dbInstance = AppDatabase.getDatabase(context);

            while (seasonKeys.hasNext()) {
                String seasonKey = seasonKeys.next();
                JSONArray seasonEpisodes = episodes.getJSONArray(seasonKey);
                List<EpisodeEntity> episodeList = new ArrayList<>();

                for (int i = 0; i < seasonEpisodes.length(); i++) {
                    JSONObject ep = seasonEpisodes.getJSONObject(i);

                    EpisodeEntity episode = new EpisodeEntity();
                    // id, episode_num, title, season and added are required; getString and getInt
                    // throw if one is missing, which makes the whole call return an empty map.
                    String episodeId = ep.getString("id");
                    String containerExt = ep.optString("container_extension");

                    Log.d("SeriesCache", "Episode " + episodeId + " - Extension: " + containerExt);

                    episode.setId(episodeId);
                    episode.setSerieId(String.valueOf(seriesId));
                    episode.setEpisodeNum(ep.getInt("episode_num"));
                    episode.setTitle(ep.getString("title"));
                    episode.setSeason(ep.getInt("season"));
                    episode.setContainerExtension(containerExt);
                    episode.setAdded(ep.getString("added"));
                    episode.setDirectSource(ep.optString("direct_source", ""));
                    JSONObject info = ep.optJSONObject("info");
                    if (info != null) {
                        int durationSecs = info.optInt("duration_secs", 0);
                        episode.setDurationSecs(durationSecs);
                        // Duration is kept both in seconds and in milliseconds, for example 1500 s
                        // becomes 1500000 ms.
                        episode.setEpisodeDuration(durationSecs * 1000L);
                        episode.setDuration(info.optString("duration", ""));
                        episode.setBitrate(info.optInt("bitrate", 0));
                    }
                    // Synchroniser l'épisode avec Room en arrière-plan
                    episodeFutures.add(CompletableFuture.supplyAsync(() -> restoreEpisodeStateInternal(dbInstance, episode)));
                    
                    episodeList.add(episode);
                }

                if (!episodeList.isEmpty()) {
                    // The map key is the "season" field of the first episode, not the JSON key, so
                    // two keys whose episodes carry the same season number leave only the later
                    // list.
                    episodesMap.put(episodeList.get(0).getSeason(), episodeList);
                }
            }

            // Wait for all episode fetch operations to complete
            CompletableFuture.allOf(episodeFutures.toArray(new CompletableFuture[0])).join();

            // Now populate a results map
            for (CompletableFuture<EpisodeEntity> futureInstance : episodeFutures) {
                EpisodeEntity processedEpisode = futureInstance.get();
                // Each processed episode replaces the first entry with the same id in whichever
                // season list holds it.
                for (List<EpisodeEntity> seasonList : episodesMap.values()) {
                    // Find and update the episode in the original list structure
                    for (int i = 0; i < seasonList.size(); i++) {
                        if (seasonList.get(i).getId().equals(processedEpisode.getId())) {
                            seasonList.set(i, processedEpisode); // Replace with the processed version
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
     * Only the in-memory caches are emptied; episodes stored in Room are kept.
     */
    public void clear() {
        seriesInfoCache.evictAll();
        imageCache.evictAll();
    }

    public String getBackdropUrl(int seriesId) {
        // D'abord chercher dans le cache d'images
        String backdropUrl = imageCache.get("backdrop_" + seriesId);
        
        // Si l'URL n'est pas trouvée ou est vide ou est "[]", chercher dans les infos de la série en cache
        if (backdropUrl == null || backdropUrl.isEmpty() || backdropUrl.equals("[]")) {
            try {
                JSONObject seriesInfo = getSeriesInfo(seriesId);
                if (seriesInfo != null) {
                    JSONObject info = seriesInfo.getJSONObject("info");
                    if (info != null) {
                        // Season covers are read from the top-level "seasons" array, and the first
                        // non-empty cover_big wins; otherwise the series cover is used, possibly
                        // "".
                        JSONArray seasons = seriesInfo.optJSONArray("seasons");
                        if (seasons != null && seasons.length() > 0) {
                            // Parcourir les saisons pour trouver une image
                            for (int i = 0; i < seasons.length(); i++) {
                                JSONObject season = seasons.getJSONObject(i);
                                String coverBig = season.optString("cover_big");
                                if (coverBig != null && !coverBig.isEmpty()) {
                                    return coverBig;
                                }
                            }
                        }
                        // Sinon, utiliser le cover de la série
                        return info.optString("cover", "");
                    }
                }
            } catch (Exception e) {
                // En cas d'erreur, retourner l'URL existante
            }
        }
        
        return backdropUrl;
    }

    /**
     * Used as the computeIfAbsent mapping function; the season key is not needed to create the
     * list.
     */
    private static List newEmptyEpisodeList(Integer ignored) {
        return new ArrayList<>();
    }

    /**
     * Runs on a worker thread and blocks on Room queries.
     */
    private static EpisodeEntity restoreEpisodeStateInternal(AppDatabase db, EpisodeEntity episode) {
        // Récupérer l'épisode existant depuis Room pour préserver la progression
        EpisodeEntity existingEpisode = db.episodeDao().getEpisodeById(episode.getId());
        
        // Si l'épisode existe déjà dans Room, copier les données importantes
        if (existingEpisode != null) {
            // An existing row keeps its saved playback progress and watched flag on the freshly
            // parsed entity; the stored row itself is not updated.
            episode.setEpisodeProgress(existingEpisode.getEpisodeProgress());
            episode.setWatched(existingEpisode.isWatched());
        } else {
            // Si l'épisode n'existe pas, l'insérer dans Room
            db.episodeDao().insertEpisode(episode);
        }

        return episode;
    }
}
