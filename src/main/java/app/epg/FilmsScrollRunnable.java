/*
 * Runnable that moves focus to a row of a films list. Action 0 delegates to requestFocusAt with
 * the manager and position. Any other action focuses the row's view directly and falls back to the
 * hero list when that row is not laid out.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsScrollRunnable implements Runnable {
    public final int action;

    public final FilmsActivity activity;
    public final LinearLayoutManager manager;
    public final int position;

    public FilmsScrollRunnable(FilmsActivity filmsActivity, LinearLayoutManager linearLayoutManager, int i, int i2) {
        this.action = i2;
        this.activity = filmsActivity;
        this.manager = linearLayoutManager;
        this.position = i;
    }

    @Override
    public final void run() {
        int i = this.position;
        LinearLayoutManager linearLayoutManager = this.manager;
        FilmsActivity filmsActivity = this.activity;
        switch (this.action) {
            case 0:

                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.requestFocusAt(linearLayoutManager, i);
                return;
            default:

                DecelerateInterpolator sharedInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                // findViewByPosition returns null for positions that are not currently laid out,
                // such as rows scrolled off screen.
                android.view.View viewAtPosition = linearLayoutManager.findViewByPosition(i);
                if (viewAtPosition != null) {
                    viewAtPosition.requestFocus();
                    return;
                }
                filmsActivity.heroRecyclerView.requestFocus();
                return;
        }
    }
}
