/*
 * Reacts inside FilmsActivity to LiveData changes in favorites, playlist data, watch history and
 * the active playlist id, with kind picking the reaction. Kinds 0 and 1 look up the changed film
 * or series in the adapter and post a refresh of that row, or restore the group scroll when an
 * item is unfavorited while the favorites group is shown. Kinds 4 and 5 reload the history group
 * on the activity's executor, kinds 3 and 6 clear caches and reload preferences or the playlist,
 * and the default resets every list and cache and reloads for a newly active playlist. LiveData
 * calls onChanged on the main thread, so the direct view and adapter work here runs there.
 */
package app.epg;

import androidx.lifecycle.Observer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

public final class FilmsObserver implements Observer<Object> {
    /**
     * 0 favorite change for films, 1 for series, 2 playlist entity, 3 and 6 playlist id, 4 and 5
     * history change flags; any other value is the active playlist handler.
     */
    public final int kind;
    public final FilmsActivity activity;

    public FilmsObserver(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                FilmsActivity activity = this.activity;
                FavoriteChange change = (FavoriteChange) value;
                // A null change is ignored.
                if (change == null) {
                    DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                    return;
                }
                boolean inFavoritesMode = activity.isFavoritesName(activity.groupName);
                boolean isFavorite = change.flagged;
                // With nothing listed, only an unfavorite seen while the favorites group is open
                // needs action: the group scroll is restored.
                if (activity.adapter == null || activity.adapter.items.size() == 0) {
                    if (inFavoritesMode && !isFavorite) {
                        activity.restoreGroupScroll();
                        return;
                    }
                    return;
                }
                boolean itemFound = false;
                int index = 0;
                // Linear scan that stops at the first item matchesFilm accepts; only that one row
                // is acted on.
                while (true) {
                    if (index >= activity.adapter.items.size()) {
                        break;
                    }
                    Object entity = activity.adapter.getItem(index);
                    long playlistId = change.secondaryId;

                    long updateId = change.kind;

                    if (FilmsActivity.matchesFilm((int) updateId, change.primaryId, playlistId, entity)) {
                        itemFound = true;
                        // Unfavoriting while the favorites group is shown restores the group
                        // scroll instead of refreshing the row.
                        if (inFavoritesMode && !isFavorite) {
                            activity.restoreGroupScroll();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFavorite", isFavorite);
                            // The row index and a Bundle holding isFavorite are handed to
                            // FilmsItemChangeRunnable on the UI thread.
                            activity.runOnUiThread(new FilmsItemChangeRunnable(activity, index, bundle, 0));
                        }
                        break;
                    }
                    else
                    {
                        index++;
                    }
                }
                // An unfavorite of an item missing from the current list still restores the group
                // scroll when favorites are shown.
                if (inFavoritesMode && !isFavorite && !itemFound) {
                    activity.restoreGroupScroll();
                    return;
                }
                return;
            }
            // Same steps as kind 0, but matching uses matchesSerie and the row refresh is posted
            // with FilmsItemChangeRunnable kind 1.
            case 1: {
                FilmsActivity activity = this.activity;
                FavoriteChange change = (FavoriteChange) value;
                if (change == null) {
                    DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                    return;
                }
                boolean inFavoritesMode = activity.isFavoritesName(activity.groupName);
                boolean isFavorite = change.flagged;
                if (activity.adapter == null || activity.adapter.items.size() == 0) {
                    if (inFavoritesMode && !isFavorite) {
                        activity.restoreGroupScroll();
                        return;
                    }
                    return;
                }
                boolean itemFound = false;
                int itemCount = 0;
                while (itemCount < activity.adapter.items.size()) {
                    Object entity = activity.adapter.getItem(itemCount);
                    if (FilmsActivity.matchesSerie(
                            change.kind,
                            change.primaryId,
                            change.secondaryId,
                            entity)
                            ) {
                        if (inFavoritesMode && !isFavorite) {
                            activity.restoreGroupScroll();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFavorite", isFavorite);
                            activity.runOnUiThread(new FilmsItemChangeRunnable(activity, itemCount, bundle, 1));
                        }
                        itemFound = true;
                        break;
                    } else {
                        itemCount++;
                    }
                }
                if (inFavoritesMode && !isFavorite && !itemFound) {
                    activity.restoreGroupScroll();
                    return;
                }
                return;
            }
            case 2: {
                FilmsActivity activity = this.activity;
                PlaylistEntity entity = (PlaylistEntity) value;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // The emitted entity is passed as is to updatePlaylistTitle, including null.
                activity.updatePlaylistTitle(entity);
                return;
            }
            case 3: {
                FilmsActivity activity = this.activity;
                Long playlistId = (Long) value;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // Any emitted value clears the favorites and group count caches and resets the
                // count flags, so counts are loaded again, then sort preferences are reloaded.
                FavoritesManager.getInstance(activity).clearCache();
                MediaGroupCountCache.markStale();
                activity.countsLoaded = false;
                activity.countsLoading = false;
                activity.pendingReload = false;
                activity.loadSortPreferences();
                return;
            }
            case 4: {
                FilmsActivity activity = this.activity;
                Boolean changed = (Boolean) value;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // Null or false is ignored; the history group reloads only while it is the open
                // group and the content type is films or all.
                if (changed != null && changed) {
                    String groupName = activity.groupName;
                    if (groupName != null && groupName.equals(activity.getString(R.string.text_historique_de_lecture)) && (activity.contentType.equals("films") || activity.contentType.equals("all")))
                        CompletableFuture.runAsync(new FilmsActionRunnable(activity, 0), activity.executor);
                }
                return;
            }
            case 5: {
                FilmsActivity activity = this.activity;
                Boolean changed = (Boolean) value;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // Same rule as kind 4 but for content types series or all, using
                // FilmsActionRunnable kind 2.
                if (changed != null && changed) {
                    String groupName = activity.groupName;
                    if (groupName != null && groupName.equals(activity.getString(R.string.text_historique_de_lecture)) && (activity.contentType.equals("series") || activity.contentType.equals("all")))
                        CompletableFuture.runAsync(new FilmsActionRunnable(activity, 2), activity.executor);
                }
                return;
            }
            case 6: {
                FilmsActivity activity = this.activity;
                Long playlistId = (Long) value;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                FavoritesManager.getInstance(activity).clearCache();
                // Null or -1 means no active playlist: the profile view is reset and groups hidden
                // instead of loading.
                if (playlistId != null && playlistId != -1) {
                    activity.loadVodSpecialSectionPreferences();
                    activity.nextLoadingInBackground(playlistId);
                    activity.updateGroupVisibility(activity.isSpecialList(activity.groupName));

                    activity.refreshPlaylistHeader();
                    // A filter in effect forces a full reset and reload with no follow-up task.
                    if (activity.isFilterActive) {
                        activity.resetAndReload(null);
                    }
                } else {
                    activity.resetProfileView();
                    activity.updateGroupVisibility(false);
                }
                // Set on both paths, after the load or reset has started.
                activity.suppressFocus = true;
                return;
            }
            default: {
                FilmsActivity activity = this.activity;
                Long playlistId = (Long) value;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                activity.updatePlaylistName();
                Long activePlaylistId = activity.playlistProvider.activePlaylistIdData.getValue();
                // Both the provider's active playlist id and the emitted id must be present and
                // not -1; otherwise, when no filter is active, the app restarts at
                // AppIntroActivity.
                if (activePlaylistId == null || activePlaylistId == -1 || playlistId == null || playlistId == -1)
                {
                    if (!activity.isFilterActive)
                    {
                        Intent intent = new Intent(activity, AppIntroActivity.class);
                        // These flags start AppIntroActivity as the root of a cleared task, and
                        // finish() then removes this activity too.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    return;
                }
                activity.clearPreload();
                String overlayType = null;
                // The first valid emission only marks isFilterActive and hands loading to
                // DispatchTask kind 5 on the executor; later emissions take the full reset below.
                if (!activity.isFilterActive) {
                    activity.isFilterActive = true;
                    activity.executor.execute(new DispatchTask(activity, playlistId, activePlaylistId, 5));
                    return;
                }
                // overlayType is films or series from pendingGroup's section key; a non-empty
                // pendingGroup whose key is neither falls back to contentType's key, and otherwise
                // it stays null.
                if (!TextUtils.isEmpty(activity.pendingGroup)) {
                    String view = FilmsActivity.toSectionKey(activity.pendingGroup);
                    if ("films".equalsIgnoreCase(view) || "series".equalsIgnoreCase(view))
                        overlayType = view;
                    else if (!TextUtils.isEmpty(activity.contentType)) {
                        view = FilmsActivity.toSectionKey(activity.contentType);
                        if ("films".equalsIgnoreCase(view) || "series".equalsIgnoreCase(view))
                            overlayType = view;
                    }
                } else if (!TextUtils.isEmpty(activity.contentType)) {
                    String view2 = FilmsActivity.toSectionKey(activity.contentType);
                    if ("films".equalsIgnoreCase(view2) || "series".equalsIgnoreCase(view2))
                        overlayType = view2;
                }
                // Cached lists, counts and the cache key are dropped and requestCounter is
                // incremented before the adapters are emptied, so nothing from the previous
                // playlist stays in memory or on screen.
                activity.cachedListsByType.clear();
                activity.mediaCountCache.clear();
                activity.cacheKey = null;
                activity.requestCounter.incrementAndGet();
                activity.allEntities.clear();
                activity.groupedItems.clear();
                activity.currentSection = null;
                activity.focusedIndex = 0;
                androidx.recyclerview.widget.RecyclerView.Adapter filmsListAdapter = activity.filmsListAdapter;
                if (filmsListAdapter != null) {
                    filmsListAdapter.notifyDataSetChanged();
                }
                FilmsGroupsAdapter groupAdapter = activity.groupAdapter;
                if (groupAdapter != null) {
                    groupAdapter.updateGroups(new ArrayList<>());
                    activity.groupAdapter.updateCounts(null, null);
                }
                activity.clearFilmDetails();
                String groupName = activity.groupName;
                String string = activity.getString(R.string.text_historique_de_lecture);
                // The reload task is chosen in order: favorites group or favoritesMode, then
                // history group or fromFavorites, then a films or series content type, else
                // FilmsActionRunnable kind 21.
                boolean favoritesMode =
                        activity.isFavoritesName(groupName) || activity.favoritesMode;
                boolean fromFavorites =
                        string.equalsIgnoreCase(groupName) || activity.fromFavorites;
                String currentOverlay =
                        FilmsActivity.toSectionKey(activity.contentType);
                Runnable filmsFilterTask;
                if (favoritesMode) {
                    filmsFilterTask = new FilmsActionRunnable(activity, 5);
                } else if (fromFavorites) {
                    filmsFilterTask = new FilmsActionRunnable(activity, 6);
                } else if ("films".equalsIgnoreCase(currentOverlay)
                        || "series".equalsIgnoreCase(currentOverlay)) {
                    filmsFilterTask =
                            new FilmsUiAction(activity, currentOverlay, 1);
                } else {
                    filmsFilterTask = new FilmsActionRunnable(activity, 21);
                }
                activity.resetAndReload(filmsFilterTask);
                // When focus is on the menu and an overlay type was found, that type's content is
                // also loaded, with 0L and false.
                if (activity.focusOnMenu && !TextUtils.isEmpty(overlayType)) {
                    activity.loadContentForType(overlayType, 0L, false, null);
                }
                return;
            }
        }
    }
}
