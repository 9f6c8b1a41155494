/*
 * Runs the page query on the io scheduler and delivers it on the main thread, to one
 * ResultConsumer2 for the list and another for an error. Both consumers get the request id, group
 * id and cache key read when the load started, so they can compare them with the screen's state
 * when the result arrives.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the next page (20 items) of a grouped section of the films screen, the way GroupLoadTask3
 * loads the first one, and hands it to ResultConsumer2 (kind 0 the page, kind 1 an error).
 * section.exhausted is the in-flight flag; the request is tied to the screen's current request.
 */
public final class SectionPageLoader {
    public static final int PAGE_SIZE = 20;

    public final FilmsListAdapter adapter;

    public SectionPageLoader(FilmsListAdapter adapter) {
        this.adapter = adapter;
    }

    public void loadNextPage(GroupScrollState section) {
        // A null section, or one whose load is still running, starts nothing. The flag is set
        // before the query, so repeated scroll callbacks start no second load.
        if (section == null || section.exhausted) return;
        section.exhausted = true;
        FilmsActivity activity = adapter.activity;
        // These values are read on the calling thread before the background step, so the query and
        // the consumers see the request as it was when it started.
        long requestId = activity.requestCounter.get();
        long groupId = activity.currentGroupId;
        String key = activity.cacheKey;
        long userId = activity.sessionManager.getActiveUserId();
        long playlistId = activity.sessionManager.getActivePlaylistId();
        // The offset is the number of items already loaded; with 40 items the next page holds
        // items 40 to 59.
        int offset = section.items.size();
        Single.fromCallable(() -> loadPage(activity, section, userId, playlistId, offset))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultConsumer2(activity, section, requestId, groupId, key, 0),
                        new ResultConsumer2(activity, section, requestId, groupId, key, 1));
    }

    private static List loadPage(FilmsActivity activity, GroupScrollState section, long userId, long playlistId, int offset) {
        AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
        GroupEntity group = database.groupDao().findById(section.id);
        // A group missing from the database counts as not custom.
        boolean custom = group != null && group.isCustom();
        // A section key of "films", in any letter case, selects the film queries; any other key
        // selects the series queries.
        boolean films = "films".equalsIgnoreCase(section.key);
        ArrayList items;
        HashMap addedAt = null;
        if (custom) {
            List all = films ? database.filmDao().findCustomGroupFilms(userId, section.id)
                    : database.serieDao().findCustomGroupSeries(userId, section.id);
            // Custom groups are fetched whole and sliced by pageOf, while categories are paged in
            // the query itself with limit and offset.
            items = FilmsActivity.pageOf(PAGE_SIZE, offset, all);
            addedAt = FilmsActivity.categoryFilter(section.id, userId, database);
        } else if (films) {
            items = new ArrayList(database.filmDao().findPage(userId, playlistId, section.id, PAGE_SIZE, offset));
        } else {
            items = new ArrayList(database.serieDao().findSeriesByCategory(userId, playlistId, section.id, PAGE_SIZE, offset));
        }
        // Only custom groups pass an addedAt map to sortItems; every other section passes null.
        activity.sortItems(items, addedAt);
        return items;
    }
}
