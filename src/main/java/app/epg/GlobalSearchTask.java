/*
 * Starts the first page of a search, page 0 with 20 results, for GlobalSearchActivity through its
 * active search task. With singleSelection set, it searches across playlists using the whole id
 * list; otherwise it searches a single group, taken from the first id. Any exception is reported
 * on the UI thread through ErrorMessageTask.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

/**
 * Starts the first page of a global search for GlobalSearchActivity.
 */
public final class GlobalSearchTask implements Runnable {
    public final GlobalSearchActivity activity;
    public final boolean singleSelection;
    public final long userId;
    public final long playlistId;
    public final ArrayList ids;
    public final String query;
    public final String categoryName;
    public final String tagName;

    public GlobalSearchTask(GlobalSearchActivity activity, boolean singleSelection, long userId, long playlistId, ArrayList ids, String query, String categoryName, String tagName) {
        this.activity = activity;
        this.singleSelection = singleSelection;
        this.userId = userId;
        this.playlistId = playlistId;
        this.ids = ids;
        this.query = query;
        this.categoryName = categoryName;
        this.tagName = tagName;
    }


    @Override
    public final void run() {
        try {
            // Each run takes a new id from the clock, so two runs in the same millisecond share
            // one id.
            final long searchId = System.currentTimeMillis();
            if (this.singleSelection) {
                this.activity.activeSearchTask.searchAcrossPlaylists(this.userId, this.playlistId, this.ids, this.query, this.categoryName, 0, 20, searchId, this.tagName);
            } else {
                // ids must be non-empty with a Long as its first element; otherwise the resulting
                // exception reaches the catch below.
                long groupId = ((Long)this.ids.get(0)).longValue();
                this.activity.activeSearchTask.searchAsync(this.userId, this.playlistId, groupId, this.query, this.categoryName, 0, 20, searchId, this.tagName);
            }

        } catch (Exception e) {
            this.activity.runOnUiThread(new ErrorMessageTask(this.activity, e, 0));
        }

    }
}
