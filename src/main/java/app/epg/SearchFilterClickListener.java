/*
 * Handles clicks on GlobalSearchActivity's search filter buttons, where kind picks one of six
 * modes: 0 all, 1 movies, 2 series, 3 channels, 4 programs, and any other kind actors. Each branch
 * runs the same steps. It ignores a click on the mode already active, stores the new searchMode,
 * gives that mode's button to the selector and refreshes the activity. Then it reruns the current
 * query, clearing lastQuery and searchInProgress before calling startSearch.
 */
package app.epg;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchFilterClickListener implements View.OnClickListener {
    public final int kind;
    public final GlobalSearchActivity activity;
    /**
     * Called with the button of the newly chosen mode, only when the mode actually changes.
     */
    public final ActionConsumer selector;

    public SearchFilterClickListener(GlobalSearchActivity globalSearchActivity, ActionConsumer actionConsumer, int kind) {
        this.kind = kind;
        this.activity = globalSearchActivity;
        this.selector = actionConsumer;
    }

    @Override
    public final void onClick(View view) {
        String query;
        switch (this.kind) {
            case 0: {
                // A click on the mode that is already active does nothing, so no search restarts.
                if (this.activity.searchMode.equals("all")) break;
                this.activity.searchMode = "all";
                Button button = this.activity.filterAllButton;
                this.selector.accept(button);
                this.activity.refreshSearchMode();
                query = this.activity.getQueryText();
                // Queries under 3 characters are not searched. For example, "ab" only switches the
                // mode and its button.
                if (query.isEmpty() || query.length() < 3) break;
                // lastQuery and searchInProgress are reset before the query is handed to
                // startSearch for the new mode.
                this.activity.lastQuery = "";
                this.activity.searchInProgress = false;
                this.activity.startSearch(query);
                break;
            }
            case 1: {
                if (this.activity.searchMode.equals("movies")) break;
                this.activity.searchMode = "movies";
                Button button = this.activity.filterMoviesButton;
                this.selector.accept(button);
                this.activity.refreshSearchMode();
                query = this.activity.getQueryText();
                if (query.isEmpty() || query.length() < 3) break;
                this.activity.lastQuery = "";
                this.activity.searchInProgress = false;
                this.activity.startSearch(query);
                break;
            }
            case 2: {
                if (this.activity.searchMode.equals("series")) break;
                this.activity.searchMode = "series";
                Button button = this.activity.filterSeriesButton;
                this.selector.accept(button);
                this.activity.refreshSearchMode();
                query = this.activity.getQueryText();
                if (query.isEmpty() || query.length() < 3) break;
                this.activity.lastQuery = "";
                this.activity.searchInProgress = false;
                this.activity.startSearch(query);
                break;
            }
            case 3: {
                if (this.activity.searchMode.equals("channels")) break;
                this.activity.searchMode = "channels";
                // The channels mode is selected through filterEpgButton.
                Button button = this.activity.filterEpgButton;
                this.selector.accept(button);
                this.activity.refreshSearchMode();
                query = this.activity.getQueryText();
                if (query.isEmpty() || query.length() < 3) break;
                this.activity.lastQuery = "";
                this.activity.searchInProgress = false;
                this.activity.startSearch(query);
                break;
            }
            case 4: {
                if (this.activity.searchMode.equals("programs")) break;
                this.activity.searchMode = "programs";
                Button button = this.activity.filterProgramsButton;
                this.selector.accept(button);
                this.activity.refreshSearchMode();
                query = this.activity.getQueryText();
                if (query.isEmpty() || query.length() < 3) break;
                this.activity.lastQuery = "";
                this.activity.searchInProgress = false;
                this.activity.startSearch(query);
                break;
            }
            // Any kind above 4, or a negative one, lands here as actors mode.
            default: {
                if (this.activity.searchMode.equals("actors")) break;
                this.activity.searchMode = "actors";
                Button button = this.activity.filterActorsButton;
                this.selector.accept(button);
                this.activity.refreshSearchMode();
                query = this.activity.getQueryText();
                if (query.isEmpty() || query.length() < 3) break;
                this.activity.lastQuery = "";
                this.activity.searchInProgress = false;
                this.activity.startSearch(query);
            }
        }
    }
}
