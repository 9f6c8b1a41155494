/*
 * Routes the result of an asynchronous call to the screen or adapter that asked for it, with kind
 * choosing both the handler and how target, arg1 and arg2 are cast. Kinds 0, 1, 3, 4 and 5 receive
 * a Boolean saying whether an item is already a favorite. They queue a removal on the
 * FavoritesManager's executor when it is and an addition when it is not, then update the search
 * adapters and show a toast. Kinds 6 and 7 receive a JSON metadata object, write it into a series
 * or film entity, persist it and post a UI refresh on the main looper. Kind 8 joins two futures
 * for the series details screen, while kind 2 and every unlisted kind forward the result to a
 * UI-thread task of their activity.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Consumer for asynchronous results: favorite toggles, search metadata responses
 * and screen updates. The {@code kind} field selects the handler.
 */
public final class ResultConsumer implements Consumer {
    /**
     * Values 0 to 8 select a handler. Any other value falls to the intro-screen handler, which
     * casts the result to String.
     */
    public final int kind;
    public final Object target;
    /**
     * Its type depends on kind: the FavoritesManager for the favorite toggles, a String for kinds
     * 2 and 7 and the default, a SerieEntity for kind 6, and a future for kind 8.
     */
    public final Object arg1;
    /**
     * Its type also depends on kind: the entity for the favorite toggles and kind 7, a String for
     * kinds 2 and 6 and the default, and the episodes future for kind 8.
     */
    public final Object arg2;

    /**
     * Handles a film metadata response for the search adapter.
     *
     * @param target  the adapter that requested the metadata
     * @param entity  the film being updated
     * @param itemKey the key of the pending request
     */
    public ResultConsumer(SearchResultAdapter target, FilmEntity entity, String itemKey) {
        // Stores the key in arg1 and the film in arg2, which is the reverse of the order kind 6
        // reads for its series and key.
        this.kind = 7;
        this.target = target;
        this.arg2 = entity;
        this.arg1 = itemKey;
    }

    /**
     * @param target the activity or adapter that receives the result
     * @param arg1   first argument of the handler
     * @param arg2   second argument of the handler
     * @param kind   the handler to run
     */
    public ResultConsumer(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void accept(Object result) {
        Object first = this.arg1;
        Object second = this.arg2;
        Object owner = this.target;

        // Casts are unchecked. A target or argument of another type throws ClassCastException
        // outside any try block, and a null Boolean result in the favorite kinds throws
        // NullPointerException on unboxing.
        switch (this.kind) {
            case 0: {
                // Film favorite toggle; the result tells whether the film is currently a favorite
                Boolean isFavorite = (Boolean) result;
                ActorDetailsActivity activity = (ActorDetailsActivity) owner;
                // When the activity cannot update its UI, nothing happens at all, not even the
                // favorite change.
                if (activity.canUpdateUi()) {
                    FilmEntity film = (FilmEntity) second;
                    FavoritesManager manager = (FavoritesManager) first;
                    // True means the film is already a favorite, so code 3 is queued with the
                    // removal toast; false queues code 1 with the added toast. The flag passed to
                    // focusItem matches the new state.
                    if (isFavorite) {
                        int id = film.id;
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 3));
                        GlobalSearchAdapter adapter = activity.searchAdapter;
                        if (adapter != null) {
                            adapter.focusItem(film.id, false);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_removed_from_favorites, film.name), 0).show();
                    } else {
                        int id = film.id;
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 1));
                        GlobalSearchAdapter adapter = activity.searchAdapter;
                        if (adapter != null) {
                            adapter.focusItem(film.id, true);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_added_to_favorites, film.name), 0).show();
                    }
                }
                return;
            }
            case 1: {
                // Series favorite toggle
                Boolean isFavorite = (Boolean) result;
                ActorDetailsActivity activity = (ActorDetailsActivity) owner;
                if (activity.canUpdateUi()) {
                    SerieEntity serie = (SerieEntity) second;
                    FavoritesManager manager = (FavoritesManager) first;
                    // Series are keyed by localId. Code 5 is queued for a removal and code 0 for
                    // an addition, and highlightItem marks the grid item with the new state.
                    if (isFavorite) {
                        int id = serie.localId;
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 5));
                        GlobalSearchAdapter adapter = activity.searchAdapter;
                        if (adapter != null) {
                            adapter.highlightItem(serie.localId, false);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_removed_from_favorites, serie.name), 0).show();
                    } else {
                        int id = serie.localId;
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 0));
                        GlobalSearchAdapter adapter = activity.searchAdapter;
                        if (adapter != null) {
                            adapter.highlightItem(serie.localId, true);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_added_to_favorites, serie.name), 0).show();
                    }
                }
                return;
            }
            case 2: {
                Long value = (Long) result;
                FilmsActivity activity = (FilmsActivity) owner;
                // The Long result and both strings go to a UI-thread task, and no canUpdateUi
                // check is made on this path.
                activity.runOnUiThread(new androidx.media3.exoplayer.audio.i_2(15, activity, value,
                        (String) first, (String) second));
                return;
            }
            case 3: {
                // Channel favorite toggle
                Boolean isFavorite = (Boolean) result;
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                ChaineTVEntity channel = (ChaineTVEntity) second;
                FavoritesManager manager = (FavoritesManager) first;
                // Here the favorite branch is chosen before canUpdateUi is checked, unlike kinds 0
                // and 1, but the result is the same: without UI nothing is queued. Channels use
                // code 4 to remove and code 2 to add.
                if (isFavorite) {
                    if (activity.canUpdateUi()) {
                        int id = channel.channelId;
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 4));
                        SearchResultAdapter searchAdapter = activity.resultAdapter;
                        if (searchAdapter != null) {
                            // The search list and the group grid are updated independently, so
                            // either one may be absent.
                            searchAdapter.updateChannelFavorite(-1L, channel.channelId, -1L, false);
                        }
                        GlobalSearchAdapter gridAdapter = activity.groupAdapter;
                        if (gridAdapter != null) {
                            gridAdapter.selectItem(channel.channelId, false);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_removed_from_favorites, channel.getDisplayName()), 0)
                                .show();
                    }
                } else if (activity.canUpdateUi()) {
                    int id = channel.channelId;
                    manager.executor.execute(new FavoriteUpdateTask(manager, id, 2));
                    SearchResultAdapter searchAdapter = activity.resultAdapter;
                    if (searchAdapter != null) {
                        searchAdapter.updateChannelFavorite(-1L, channel.channelId, -1L, true);
                    }
                    GlobalSearchAdapter gridAdapter = activity.groupAdapter;
                    if (gridAdapter != null) {
                        gridAdapter.selectItem(channel.channelId, true);
                    }
                    AppUtils.makeCustomToast(activity,
                            activity.getString(R.string.item_added_to_favorites, channel.getDisplayName()), 0).show();
                }
                return;
            }
            case 4: {
                // Film favorite toggle from the global search
                Boolean isFavorite = (Boolean) result;
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                FilmEntity film = (FilmEntity) second;
                FavoritesManager manager = (FavoritesManager) first;
                if (isFavorite) {
                    if (activity.canUpdateUi()) {
                        int id = film.id;
                        // Films use the same codes as kind 0, 3 to remove and 1 to add, and here
                        // they also refresh the search list through updateFilmFavorite.
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 3));
                        SearchResultAdapter searchAdapter = activity.resultAdapter;
                        if (searchAdapter != null) {
                            searchAdapter.updateFilmFavorite(-1L, film.id, -1L, false);
                        }
                        GlobalSearchAdapter gridAdapter = activity.groupAdapter;
                        if (gridAdapter != null) {
                            gridAdapter.focusItem(film.id, false);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_removed_from_favorites, film.name), 0).show();
                    }
                } else if (activity.canUpdateUi()) {
                    int id = film.id;
                    manager.executor.execute(new FavoriteUpdateTask(manager, id, 1));
                    SearchResultAdapter searchAdapter = activity.resultAdapter;
                    if (searchAdapter != null) {
                        searchAdapter.updateFilmFavorite(-1L, film.id, -1L, true);
                    }
                    GlobalSearchAdapter gridAdapter = activity.groupAdapter;
                    if (gridAdapter != null) {
                        gridAdapter.focusItem(film.id, true);
                    }
                    AppUtils.makeCustomToast(activity,
                            activity.getString(R.string.item_added_to_favorites, film.name), 0).show();
                }
                return;
            }
            case 5: {
                // Series favorite toggle from the global search
                Boolean isFavorite = (Boolean) result;
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                SerieEntity serie = (SerieEntity) second;
                FavoritesManager manager = (FavoritesManager) first;
                if (isFavorite) {
                    if (activity.canUpdateUi()) {
                        int id = serie.localId;
                        // Series use codes 5 and 0 here, the same as in kind 1.
                        manager.executor.execute(new FavoriteUpdateTask(manager, id, 5));
                        SearchResultAdapter searchAdapter = activity.resultAdapter;
                        if (searchAdapter != null) {
                            searchAdapter.updateSerieFavorite(-1L, serie.localId, -1L, false);
                        }
                        GlobalSearchAdapter gridAdapter = activity.groupAdapter;
                        if (gridAdapter != null) {
                            gridAdapter.highlightItem(serie.localId, false);
                        }
                        AppUtils.makeCustomToast(activity,
                                activity.getString(R.string.item_removed_from_favorites, serie.name), 0).show();
                    }
                } else if (activity.canUpdateUi()) {
                    int id = serie.localId;
                    manager.executor.execute(new FavoriteUpdateTask(manager, id, 0));
                    SearchResultAdapter searchAdapter = activity.resultAdapter;
                    if (searchAdapter != null) {
                        searchAdapter.updateSerieFavorite(-1L, serie.localId, -1L, true);
                    }
                    GlobalSearchAdapter gridAdapter = activity.groupAdapter;
                    if (gridAdapter != null) {
                        gridAdapter.highlightItem(serie.localId, true);
                    }
                    AppUtils.makeCustomToast(activity,
                            activity.getString(R.string.item_added_to_favorites, serie.name), 0).show();
                }
                return;
            }
            case 6: {
                SerieEntity serie = (SerieEntity) first;
                String key = (String) second;
                JSONObject info = (JSONObject) result;
                SearchResultAdapter adapter = (SearchResultAdapter) owner;
                // pendingKeys marks requests in flight, and both the success path and the failure
                // path below remove the key from it.
                HashSet pending = adapter.pendingKeys;

                try {
                    // The order matters: the entity is filled and written to the database before
                    // it is cached and marked loaded, so a failing update leaves metadataCache and
                    // loadedKeys untouched.
                    SearchResultAdapter.applySerieInfo(serie, info);
                    adapter.database.serieDao().update(serie);
                    adapter.metadataCache.put(key, serie);
                    adapter.loadedKeys.add(key);
                    pending.remove(key);
                    new Handler(Looper.getMainLooper()).post(new UiTask(adapter, key, 14));
                } catch (Exception e) {
                    pending.remove(key);
                    // Any failure among the steps above frees the key and asks the adapter to
                    // schedule a retry.
                    adapter.scheduleRetry();
                }
                return;
            }
            case 7: {
                FilmEntity film = (FilmEntity) second;
                String key = (String) first;
                JSONObject info = (JSONObject) result;
                // Unlike kind 6, this handler does not clear pendingKeys or touch the cache on
                // success; the key and film are handed to the posted runnable instead.
                SearchResultAdapter adapter = (SearchResultAdapter) owner;

                try {
                    Log.d("GlobalSearchAdapter", "R\u00c3\u00a9ponse API re\u00c3\u00a7ue pour le film " + film.name);
                    adapter.applyFilmInfo(film, info);
                    adapter.database.filmDao().update(film);
                    new Handler(Looper.getMainLooper()).post(new GlobalSearchAdapterRunnable(adapter, key, film));
                } catch (Exception e) {
                    Log.e("GlobalSearchAdapter",
                            "Erreur de traitement des donn\u00c3\u00a9es pour le film " + film.name, e);
                    // On failure the key is freed and a retry is scheduled, the same as in kind 6.
                    adapter.pendingKeys.remove(key);
                    adapter.scheduleRetry();
                }
                return;
            }
            case 8: {
                CompletableFuture favoriteFuture = (CompletableFuture) first;
                CompletableFuture episodesFuture = (CompletableFuture) second;
                SerieDetailsActivity activity = (SerieDetailsActivity) owner;
                // A finishing or destroyed activity drops the results without reading either
                // future.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                Log.d("SerieDetailsActivity",
                        "loadEpisodesAndProgressAsync (UI) - R\u00c3\u00a9sultats combin\u00c3\u00a9s pr\u00c3\u00aats. Mise \u00c3\u00a0 jour UI...");

                try {
                    // get() blocks until each future completes and rethrows its failure as an
                    // exception, which the catch below turns into the error task.
                    activity.startResumeRefreshing = (Boolean) favoriteFuture.get();
                    activity.episodesBySeason = (Map) episodesFuture.get();
                    StringBuilder builder = new StringBuilder("loadEpisodesAndProgressAsync (UI) - Favori: ")
                            .append(activity.startResumeRefreshing).append(", Nb \u00c3\u2030pisodes: ");
                    Map episodes = activity.episodesBySeason;
                    int episodeCount;
                    // The episode count only feeds the log line. It sums one int mapped from each
                    // map value, and a null map counts as 0.
                    if (episodes != null) {
                        episodeCount = episodes.values().stream().mapToInt(new SortKeyExtractor(5)).sum();
                    } else {
                        episodeCount = 0;
                    }

                    builder.append(episodeCount).append(", Nb Progressions charg\u00c3\u00a9es: ")
                            .append(activity.episodeProgressMap.size());
                    Log.d("SerieDetailsActivity", builder.toString());
                    activity.updateFavoriteButton(activity.startResumeRefreshing, false);
                    // The season adapter is reused only when it exists and is still the recycler's
                    // adapter, and then it just gets a copy of the progress map. In the other
                    // three cases setupSeasonAdapter builds it again.
                    if (activity.seasonAdapter != null) {
                        RecyclerView recycler = activity.seasonRecycler;
                        if (recycler != null) {
                            RecyclerView.Adapter current = recycler.getAdapter();
                            SeasonAdapter seasonAdapter = activity.seasonAdapter;
                            if (current == seasonAdapter) {
                                seasonAdapter.setExtraInfo(new HashMap<>(activity.episodeProgressMap));
                            } else {
                                activity.setupSeasonAdapter();
                            }
                        } else {
                            activity.setupSeasonAdapter();
                        }
                    } else {
                        activity.setupSeasonAdapter();
                    }

                    Log.d("SerieDetailsActivity",
                            "loadEpisodesAndProgressAsync (UI) - Appel final \u00c3\u00a0 setupStartResumeButton");
                    activity.setupStartResumeButton();
                    // The trailer button appears only once the combined results have been applied
                    // without an exception.
                    activity.trailerButton.setVisibility(View.VISIBLE);
                    activity.loadTmdbDetailsIfNeeded();
                } catch (Exception e) {
                    Log.e("SerieDetailsActivity",
                            "loadEpisodesAndProgressAsync (UI) - Erreur combinaison r\u00c3\u00a9sultats / Mise \u00c3\u00a0 jour UI",
                            e);
                    // Any failure, including one from get(), hands off to SerieDetailsTask kind 8
                    // on the UI thread. Activity fields set before the failure keep their new
                    // values.
                    activity.runOnUiThread(new SerieDetailsTask(activity, 8));
                }
                return;
            }
            default: {
                // The String result and both string arguments go to the intro screen's UI-thread
                // task.
                String value = (String) result;
                AppIntroActivity introActivity = (AppIntroActivity) owner;
                introActivity.runOnUiThread(new AppIntroTask(introActivity, value, (String) first, (String) second));
                return;
            }
        }
    }
}
