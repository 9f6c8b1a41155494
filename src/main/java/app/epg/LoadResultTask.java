package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The films screen's group load finished (FilmsLoadTask, on the UI thread): a result still
 * current is kept in allEntities, sorted with its watch times and shown, or the group's empty message is shown.
 */
public final class LoadResultTask implements Runnable {
    public final FilmsActivity activity;
    public final long requestId;
    public final long groupId;
    public final String cacheKey;
    public final ArrayList items;
    public final HashMap watchTimes;
    public final String label;
    /** False for the menu's group-focus load (FilmsLoadTask mode 1), whose focus stays in the menu. */
    public boolean restoreFocus = true;

    public LoadResultTask(FilmsActivity activity, long requestId, long groupId, String cacheKey, ArrayList items, HashMap watchTimes, String label) {
        this.activity = activity;
        this.requestId = requestId;
        this.groupId = groupId;
        this.cacheKey = cacheKey;
        this.items = items;
        this.watchTimes = watchTimes;
        this.label = label;
    }

    /** The form of a group focused in the integrated menu (FilmsLoadTask mode 1), watch times before the items. */
    public LoadResultTask(FilmsActivity activity, long requestId, long groupId, String cacheKey, HashMap watchTimes, ArrayList items, String label) {
        this(activity, requestId, groupId, cacheKey, items, watchTimes, label);
        restoreFocus = false;
    }

    @Override
    public void run() {
        if (activity.isDestroyed() || !activity.isCurrentRequest(requestId, groupId, cacheKey)) return;
        activity.isLoading = false;
        activity.hideLoadingIndicator();
        // The shown group is kept in allEntities, the list the sort dialog (applySort) re-sorts, as FilmsCallback 0 keeps its pages.
        activity.applyItemMap(watchTimes);
        activity.allEntities.clear();
        activity.allEntities.addAll(items);
        activity.sortItems(activity.allEntities, watchTimes);
        activity.applyItems(new ArrayList<>(activity.allEntities), restoreFocus);
        if (items.isEmpty()) {
            activity.showEmptyMessage(label);
        } else {
            activity.showContentList();
        }
        // The favourites list focuses a TV-home link's item (activeFilterId), else its first row.
        if (activity.favoritesMode && activity.recyclerView != null) activity.recyclerView.post(new FilmsActivityTask(activity, 16));
        activity.updateClearButton();
        // The favourites header counts the delivered list, as the history delivery does (FilmsActivityTask 13); an empty
        // group has no tile whose focus would count it.
        if (activity.favoritesMode || items.isEmpty()) activity.updateCountIndicator(0);
    }
}
