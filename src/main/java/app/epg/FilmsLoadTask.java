/*
 * Loads the films or series for the films screen off the UI thread and passes the result to it.
 * run picks a single source in priority order: favorites when reload is set, global history when
 * skipGroups is set, the whole category when groupId is -1000, and otherwise one group, which may
 * be custom. Both modes share this logic. They differ in the UI task posted when the user or
 * category is missing, the code given to LoadErrorTask, the argument order given to LoadResultTask
 * and a warning logged for a missing group. A result is dropped when the activity's
 * isCurrentRequest no longer matches start, end and keyword.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Runnable de chargement des films et séries selon le groupe/mode
 */
public final class FilmsLoadTask implements Runnable {
    /**
     * 0 selects the first branch of run. Every other value selects the default branch.
     */
    public final int mode;
    public final FilmsActivity activity;
    public final long categoryId;
    /**
     * run shuts this executor down only when the user or category id is -1.
     */
    public final ExecutorService executor;
    /**
     * When true, favorites are loaded and every other field that picks a source is ignored.
     */
    public final boolean reload;
    public final String type;
    /**
     * When true and reload is false, the global watch history is loaded instead of a group.
     */
    public final boolean skipGroups;
    /**
     * The value -1000 stands for all content of the category. Any other value is looked up as a
     * group.
     */
    public final long groupId;
    /**
     * start, end and keyword identify the request. They are checked against the activity before
     * delivery and passed to both the result task and the error task.
     */
    public final long start;
    public final long end;
    public final String keyword;
    public final String label;

    public FilmsLoadTask(FilmsActivity activity, long categoryId, ExecutorService executor, boolean reload, String type, boolean skipGroups, long groupId, long start, long end, String keyword, String label, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.categoryId = categoryId;
        this.executor = executor;
        this.reload = reload;
        this.type = type;
        this.skipGroups = skipGroups;
        this.groupId = groupId;
        this.start = start;
        this.end = end;
        this.keyword = keyword;
        this.label = label;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Both collections are filled in place, either by the FilmsActivity collectors or
                // by the DAO results added below.
                ArrayList items = new ArrayList<>();
                HashMap watchTimes = new HashMap<>();

                long currentUserId = SessionManager.getInstance(activity).getActiveUserId();
                AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());

                // A -1 in either id means there is nothing to load. The UI is told through
                // FilmsUiTask, and the executor is shut down so that it accepts no further tasks.
                if (currentUserId == -1 || categoryId == -1) {
                    activity.runOnUiThread(new FilmsUiTask(activity, 8));
                    executor.shutdown();
                    return;
                }
                try {
                    if (reload) {
                        // === LOGIQUE FAVORIS ===
                        items.clear();

                        // The default media type is the activity's categoryName. Only an exact,
                        // case-sensitive "films" or "series" replaces it. For example, a type of
                        // "Films" keeps categoryName here, yet matches films in the branches that
                        // use equalsIgnoreCase.
                        String targetMediaType = this.activity.categoryName;

                        if (this.type != null) {
                            if (this.type.equals("films") || this.type.equals("series")) {
                                targetMediaType = this.type;
                            }
                        }

                        // collectFavorites fills items and watchTimes directly and is limited to
                        // the playlists returned by getPlaylistsToDisplay.
                        FilmsActivity.collectFavorites(db, currentUserId, this.activity.getPlaylistsToDisplay(db, currentUserId), targetMediaType, items, watchTimes);

                        // favoritesMode is written from this worker thread. Only the favorites
                        // branch sets it to true, and each other branch resets it to false.
                        this.activity.favoritesMode = true;

                    } else if (skipGroups) {
                        // === LOGIQUE HISTORIQUE GLOBAL ===
                        items.clear();

                        // History falls back to lastPersistedFilter, not categoryName, when type
                        // is neither films nor series.
                        String targetMediaType = this.activity.lastPersistedFilter;
                        if (this.type != null && (this.type.equals("films") || this.type.equals("series"))) {
                            targetMediaType = this.type;
                        }

                        FilmsActivity.collectHistory(db, currentUserId, this.activity.getPlaylistsToDisplay(db, currentUserId), targetMediaType, items, watchTimes);

                        this.activity.favoritesMode = false;

                    } else if (groupId == -1000L) {
                        // Groupe -1000 : tout le contenu de la catégorie
                        this.activity.favoritesMode = false;

                        // If type is neither films nor series, nothing is added, and an empty list
                        // is still delivered to the UI.
                        if ("films".equalsIgnoreCase(type)) {
                            items.addAll(db.filmDao().findByPlaylist(currentUserId, categoryId));
                        } else if ("series".equalsIgnoreCase(type)) {
                            items.addAll(db.serieDao().listSeries(currentUserId, categoryId));
                        }
                    } else {
                        // === LOGIQUE CLASSIQUE : GROUPE SPÉCIFIQUE ===
                        this.activity.favoritesMode = false;

                        // If no group has this id, items stays empty and an empty result is still
                        // delivered.
                        GroupEntity group = db.groupDao().findById(groupId);
                        if (group != null) {
                            if (group.isCustom()) {
                                // A custom group keeps its own watch times, which are merged into
                                // the map before its items are loaded.
                                watchTimes.putAll(FilmsActivity.loadCustomGroupTimes(groupId, currentUserId, db));
                            }
                            if ("films".equalsIgnoreCase(type)) {
                                // Custom groups use the custom-group query. Otherwise films are
                                // taken by group, and series by category plus group.
                                GroupEntity currentGroup = db.groupDao().findById(groupId);
                                ArrayList films;
                                if (currentGroup != null && currentGroup.isCustom()) {
                                    films = db.filmDao().findCustomGroupFilms(currentUserId, groupId);
                                } else {
                                    films = db.filmDao().getByGroup(currentUserId, groupId);
                                }
                                items.addAll(films);
                            } else if ("series".equalsIgnoreCase(type)) {
                                GroupEntity currentGroup = db.groupDao().findById(groupId);
                                ArrayList series;
                                if (currentGroup != null && currentGroup.isCustom()) {
                                    series = db.serieDao().findCustomGroupSeries(currentUserId, groupId);
                                } else {
                                    series = db.serieDao().findSeriesByCategory(currentUserId, categoryId, groupId);
                                }
                                items.addAll(series);
                            }
                        }
                    }

                    // The UI task receives a copy, not the map the collectors wrote into.
                    HashMap safeMap = new HashMap<>(watchTimes);

                    // This check runs after loading. If a newer request has replaced this one, the
                    // result is dropped silently, with no error posted.
                    if (!this.activity.isCurrentRequest(start, end, keyword)) {
                        return;
                    }

                    // Mode 0 passes the items before the watch-time map.
                    activity.runOnUiThread(new LoadResultTask(activity, start, end, keyword, items, safeMap, label));

                } catch (Exception e) {
                    // Any exception during loading posts an error task with code 1. That task gets
                    // the same request identifiers, and no staleness check runs first.
                    activity.runOnUiThread(new LoadErrorTask(activity, start, end, keyword, 1));
                }
                return;
            }
            default: {
                ArrayList items = new ArrayList<>();
                HashMap watchTimes = new HashMap<>();

                long currentUserId = SessionManager.getInstance(activity).getActiveUserId();
                AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());

                if (currentUserId == -1 || categoryId == -1) {
                    // Same early exit as mode 0, but a different code is posted to FilmsUiTask.
                    activity.runOnUiThread(new FilmsUiTask(activity, 23));
                    executor.shutdown();
                    return;
                }
                try {
                    if (reload) {
                        // === LOGIQUE FAVORIS ===
                        String targetMediaType = this.activity.categoryName;

                        // Unlike mode 0, type is compared here without a null check, using the
                        // same exact, case-sensitive match.
                        if (this.type.equals("films") || this.type.equals("series")) {
                            targetMediaType = this.type;
                        }

                        FilmsActivity.collectFavorites(db, currentUserId, this.activity.getPlaylistsToDisplay(db, currentUserId), targetMediaType, items, watchTimes);

                        this.activity.favoritesMode = true;

                    } else if (skipGroups) {
                        // === LOGIQUE HISTORIQUE GLOBAL ===
                        String targetMediaType = this.activity.lastPersistedFilter;
                        if (this.type.equals("films") || this.type.equals("series")) {
                            targetMediaType = this.type;
                        }

                        FilmsActivity.collectHistory(db, currentUserId, this.activity.getPlaylistsToDisplay(db, currentUserId), targetMediaType, items, watchTimes);

                        this.activity.favoritesMode = false;

                    } else if (groupId == -1000L) {
                        // Groupe -1000 : tout le contenu de la catégorie
                        this.activity.favoritesMode = false;

                        if ("films".equalsIgnoreCase(type)) {
                            items.addAll(db.filmDao().findByPlaylist(currentUserId, categoryId));
                        } else if ("series".equalsIgnoreCase(type)) {
                            items.addAll(db.serieDao().listSeries(currentUserId, categoryId));
                        }
                    } else {
                        // === LOGIQUE CLASSIQUE : GROUPE SPÉCIFIQUE ===
                        this.activity.favoritesMode = false;

                        GroupEntity group = db.groupDao().findById(groupId);
                        if (group != null) {
                            if (group.isCustom()) {
                                watchTimes.putAll(FilmsActivity.loadCustomGroupTimes(groupId, currentUserId, db));
                            }
                            if ("films".equalsIgnoreCase(type)) {
                                GroupEntity currentGroup = db.groupDao().findById(groupId);
                                ArrayList films;
                                if (currentGroup != null && currentGroup.isCustom()) {
                                    films = db.filmDao().findCustomGroupFilms(currentUserId, groupId);
                                } else {
                                    films = db.filmDao().getByGroup(currentUserId, groupId);
                                }
                                items.addAll(films);
                            } else if ("series".equalsIgnoreCase(type)) {
                                GroupEntity currentGroup = db.groupDao().findById(groupId);
                                ArrayList series;
                                if (currentGroup != null && currentGroup.isCustom()) {
                                    series = db.serieDao().findCustomGroupSeries(currentUserId, groupId);
                                } else {
                                    series = db.serieDao().findSeriesByCategory(currentUserId, categoryId, groupId);
                                }
                                items.addAll(series);
                            }
                        } else {
                            // Only this mode logs a missing group. The empty result is still
                            // delivered.
                            Log.w("FadeMove", "onGroupSelected: groupe " + groupId + " introuvable.");
                        }
                    }

                    HashMap safeMap = new HashMap<>(watchTimes);

                    if (!this.activity.isCurrentRequest(start, end, keyword)) {
                        return;
                    }

                    // This mode passes the watch-time map before the items.
                    activity.runOnUiThread(new LoadResultTask(activity, start, end, keyword, safeMap, items, label));

                } catch (Exception e) {
                    // Failures in this mode are reported with error code 2.
                    activity.runOnUiThread(new LoadErrorTask(activity, start, end, keyword, 2));
                }
                return;
            }
        }
    }

}
