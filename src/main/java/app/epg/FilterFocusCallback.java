/*
 * Handles a filter entry in FilmsActivity's menu. resume() picks one of three private methods by
 * kind. Each method writes straight into the activity's shared fields (menuFocusView,
 * favoritesMode, fromFavorites and the two indicator views) around its calls to the activity's
 * screen methods. pause() does nothing, so all the work happens on resume. Every path stores the
 * given view as menuFocusView and gives it focus, so focus comes back to the entry that was
 * picked.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import app.util.StateListener;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Kind 0 leaves history and favorites modes and returns to the full list; kind 2 opens the
 * favorites; any other kind opens the history view.
 */
public final class FilterFocusCallback implements StateListener {
    public final int kind;
    public final FilmsActivity activity;
    public final View view;

    public FilterFocusCallback(FilmsActivity filmsActivity, View view, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
        this.view = view;
    }

    /**
     * Returns to the full list. Both mode flags are cleared and both indicators hidden, and each
     * indicator is null-checked because either view may be absent. runAfterDrawerClose(true) is
     * called last, once the flags and indicators are already reset.
     */
    private void resetState() {
        FilmsActivity filmsActivity = this.activity;
        filmsActivity.menuFocusView = this.view;
        filmsActivity.menuFocusView.requestFocus();
        this.activity.updateGroupVisibility(false);
        this.activity.favoritesMode = false;
        this.activity.fromFavorites = false;
        if (this.activity.favorisIndicator != null) {
            this.activity.favorisIndicator.setVisibility(View.GONE);
        }
        if (this.activity.historyIndicator != null) {
            this.activity.historyIndicator.setVisibility(View.GONE);
        }
        this.activity.runAfterDrawerClose(true);
    }

    /**
     * The debug log names the adapter the RecyclerView holds before the switch, found by comparing
     * it with adapter and historyAdapter. The last screen is saved as "films" before showHistory()
     * runs.
     */
    private void releaseState() {
        Log.d("FadeMove", "\u00f0\u0178\u201d\u201e Click sur Historique - Acc\u00c3\u00a8s accord\u00c3\u00a9 - Adaptateur actuel: " + (this.activity.recyclerView.getAdapter() == this.activity.adapter ? "adapter principal" : (this.activity.recyclerView.getAdapter() == this.activity.historyAdapter ? "historyAdapter" : "inconnu")));
        this.activity.saveLastScreen("films");
        this.activity.showHistory();
        this.activity.menuFocusView = this.view;
        this.activity.menuFocusView.requestFocus();
        // fromFavorites is set to true on the history path too, while favoritesMode stays false.
        // Only the history indicator is shown.
        this.activity.fromFavorites = true;
        this.activity.favoritesMode = false;
        this.activity.updateGroupVisibility(true);
        if (this.activity.favorisIndicator != null) {
            this.activity.favorisIndicator.setVisibility(View.GONE);
        }
        if (this.activity.historyIndicator != null) {
            this.activity.historyIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No work on pause; every action runs from resume().
     */
    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
        // Kind 2 opens the favorites; any other kind than 0 and 2 is treated as the history action.
        switch (this.kind) {
            case 0: {
                this.resetState();
                return;
            }
            case 2: {
                this.showFavoritesState();
                return;
            }
        }
        this.releaseState();
    }

    // ---- w3-3: kind 2, the favorites menu entry once premium access is granted (FilmsClickListener)
    private void showFavoritesState() {
        this.activity.saveLastScreen("films");
        this.activity.showFavorites();
        this.activity.menuFocusView = this.view;
        this.activity.menuFocusView.requestFocus();
    }
}
