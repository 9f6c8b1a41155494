/*
 * Starts a search for one profile, either across every playlist id given or against only the first
 * one. The work goes to activeSearchTask with a page size of 20. Results go to
 * ActivityResultConsumer and failures to GlobalSearchFunction, both tagged with sourceId. When no
 * profile or playlist is given it posts an empty-result task, and exceptions thrown while starting
 * the search go to ErrorMessageTask.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * Starts a global search for the given playlists and delivers the result to the activity.
 */
public final class GlobalSearchRunnable implements Runnable{

    public final GlobalSearchActivity activity;
    public final long profileId;
    /**
     * Playlist ids as Long values. Only the first is used when fullSearch is false.
     */
    public final ArrayList ids;
    public final boolean fullSearch;
    public final long sourceId;
    public final String query;
    public final String category;
    public final int page;
    public final String sortOrder;

    public GlobalSearchRunnable(GlobalSearchActivity activity, long profileId, ArrayList ids, boolean fullSearch, long sourceId, String query, String category, int page, String sortOrder) {
        this.activity = activity;
        this.profileId = profileId;
        this.ids = ids;
        this.fullSearch = fullSearch;
        this.sourceId = sourceId;
        this.query = query;
        this.category = category;
        this.page = page;
        this.sortOrder = sortOrder;
    }

    @Override
    public final void run() {
        try {
            // The current time in milliseconds is passed to both search paths with the same value.
            long interactionId = System.currentTimeMillis();

            // profileId -1 means no profile. An empty ids list also skips the search and posts
            // SearchActionTask 3.
            if (profileId != -1 && !ids.isEmpty()) {

                CompletableFuture future;
                if (fullSearch) {
                    future = activity.activeSearchTask.searchAcrossPlaylists(sourceId, profileId, ids, query, category, page, 20, interactionId, sortOrder);
                } else {
                    // single playlist: direct call
                    long pid = (Long) ids.get(0);
                    // A non-Long first element makes the cast above throw, and that is handled by
                    // the catch below.
                    future = activity.activeSearchTask.searchAsync(sourceId, profileId, pid, query, category, page, 20, interactionId, sortOrder);
                }

                future.thenAccept(new ActivityResultConsumer(activity,sourceId,0))
                .exceptionally(new GlobalSearchFunction(activity,sourceId,1));
            } else {
                // No results without a profile or playlist
                activity.runOnUiThread(new SearchActionTask(activity, 3));
            }
        } catch (Exception e) {
            // Only exceptions thrown while building the future land here. Failures inside the
            // future go to GlobalSearchFunction.
            activity.runOnUiThread(new ErrorMessageTask(activity,e,1));
        }
    }
}
