/*
 * Applies a group selection on the films screen. Action 0 hands the group id, name and content
 * type to loadGroup. Any other action does the switch inline: it updates the activity's group
 * fields and cache key, resets search and paging state, and stores the group as the last one used.
 * Then it either shows the grouped view for supported content types or empties the list and starts
 * a background FilmsLoadTask for the group.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import app.history.FilmsHistoryAdapter;
import app.session.SessionManager;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GroupSelectTask implements Runnable {

    public final int action;

    public final FilmsActivity activity;

    public final GroupEntity group;

    public final String groupName;

    public final String contentType;

    public GroupSelectTask(FilmsActivity activity, GroupEntity group, String groupName, String contentType, int action) {
        this.action = action;
        this.activity = activity;
        this.group = group;
        this.groupName = groupName;
        this.contentType = contentType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches read the group's id, so the group must not be null.
        GroupEntity groupEntity = this.group;
        switch (this.action) {
            case 0: {
                FilmsActivity filmsActivity = this.activity;
                filmsActivity.loadGroup(groupEntity.getId(), this.groupName, this.contentType);
                break;
            }
            default: {
                FilmsActivity filmsActivity = this.activity;
                long id = groupEntity.getId();
                String groupName = this.groupName;
                String contentType = this.contentType;
                // The group name, type and id are set before the cache key is built, because
                // buildCacheKey is given these same values.
                filmsActivity.groupName = groupName;
                filmsActivity.contentType = contentType;
                filmsActivity.currentGroupId = id;
                filmsActivity.cacheKey = filmsActivity.buildCacheKey(id, groupName, contentType);
                filmsActivity.refreshPlaylistHeader();
                filmsActivity.updateGroupVisibility(true);
                // A new request number and the cache key are captured here and passed to the load
                // task, so it carries the values of this selection.
                final long requestId = filmsActivity.requestCounter.incrementAndGet();
                final String cacheKey = filmsActivity.cacheKey;
                filmsActivity.currentLabel = filmsActivity.groupName;
                filmsActivity.contentIndex = 0;
                filmsActivity.lastSearchLength = 0;
                filmsActivity.loadFailed = false;
                filmsActivity.isSearching = false;
                filmsActivity.updateViewModeButton();
                long activePlaylistId = SessionManager.getInstance(filmsActivity).getActivePlaylistId();
                // -1 means no active playlist, and then the last live group is not saved.
                if (activePlaylistId != -1) {
                    SessionManager.getInstance(filmsActivity).saveLastLiveGroupId(activePlaylistId, id);
                }
                filmsActivity.persistLastGroup(groupName, contentType);
                final boolean supportedType = filmsActivity.isSupportedType(contentType);
                final boolean favoritesGroup = filmsActivity.isFavoritesName(groupName);
                final boolean historyGroup = filmsActivity.isHistoryGroup(groupName);
                // For the favorites group favoritesMode is set, and for the history group
                // fromFavorites is set. Any other group clears both flags.
                if (favoritesGroup || historyGroup) {
                    filmsActivity.favoritesMode = favoritesGroup;
                    filmsActivity.fromFavorites = historyGroup;
                } else {
                    filmsActivity.favoritesMode = false;
                    filmsActivity.fromFavorites = false;
                    // Content types that are not supported are shown through the main films
                    // adapter. If another adapter is installed, it is swapped back and its focus,
                    // extra and click listeners are pointed at the activity again.
                    if (!supportedType && filmsActivity.recyclerView.getAdapter() != filmsActivity.adapter) {
                        filmsActivity.recyclerView.setAdapter(filmsActivity.adapter);
                        filmsActivity.adapter.setOnFocusChangeListener(filmsActivity);
                        filmsActivity.adapter.extraListener = filmsActivity;
                        filmsActivity.adapter.clickHandler = filmsActivity;
                    }
                    filmsActivity.updateGroupVisibility(false);
                }
                filmsActivity.updateClearButton();
                // Supported content types are shown in the grouped view, and no load task is
                // started for them.
                if (supportedType) {
                    filmsActivity.allEntities.clear();
                    filmsActivity.clearFilmDetails();
                    filmsActivity.showGroupedView();
                } else {
                    if (filmsActivity.groupedMode) {
                        filmsActivity.exitGroupedMode();
                    }
                    RecyclerView.Adapter adapter = filmsActivity.recyclerView.getAdapter();
                    if (adapter instanceof FilmsAdapter) {
                        // The visible list is emptied on the UI thread with whichever adapter is
                        // installed. Other adapter types are left as they are.
                        filmsActivity.runOnUiThread(new ClearListTask((FilmsAdapter) adapter, 2));
                    } else if (adapter instanceof FilmsHistoryAdapter) {
                        filmsActivity.runOnUiThread(new EmptyListRunnable((FilmsHistoryAdapter) adapter, 2));
                    }
                    // Each selection gets its own one-off executor. Calling shutdown right after
                    // execute still lets the submitted load run to the end, and then its thread
                    // stops.
                    final ExecutorService service = Executors.newSingleThreadExecutor();
                    service.execute(new FilmsLoadTask(filmsActivity, activePlaylistId, service, favoritesGroup, contentType, historyGroup, id, requestId, id, cacheKey, groupName, 1));
                    service.shutdown();
                }
                break;
            }
        }
    }
}
