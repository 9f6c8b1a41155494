/*
 * Receives search results and sends them to the search activity's UI thread, along with the
 * request id and deep-search flag fixed when this consumer was built.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.List;
import java.util.function.Consumer;

/**
 * Consumer<List> — réceptionne les résultats de la recherche.
 */
public final class SearchResultConsumer implements Consumer<List> {
    public final GlobalSearchActivity activity;
    public final long requestId;

    public final boolean deepSearch;

    public SearchResultConsumer(GlobalSearchActivity activity, long requestId, boolean deepSearch) {
        this.activity = activity;
        this.requestId = requestId;
        this.deepSearch = deepSearch;
    }

    @Override
    public final void accept(List results) {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so accept can be called from any thread.
        activity.runOnUiThread(new DispatchRunnable2(activity, requestId, deepSearch, results, 3));
    }
}
