/*
 * Runs one of three focus actions on a films screen for a given view, picked by the action code.
 * Code 0 checks that the view still holds focus and logs what does instead. Code 1 restores focus
 * to the list's stored column or to the view. Any other code opens the settings screen, stores the
 * view as menuFocusView and focuses it.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SettingsActivity;

public final class FilmsFocusTask2 implements Runnable {

    public final int action;

    public final FilmsActivity activity;
    public final View view;

    public FilmsFocusTask2(FilmsActivity filmsActivity, View view, int i) {
        this.action = i;
        this.activity = filmsActivity;
        this.view = view;
    }

    @Override
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        View view = this.view;
        switch (this.action) {
            case 0:
                View currentFocus = filmsActivity.getCurrentFocus();
                // The check is by identity, and a null current focus also counts as lost; it is
                // then reported as "null".
                if (currentFocus != view) {
                    String str2 = "null";
                    if (currentFocus != null) {
                        str2 = currentFocus.getClass().getSimpleName() + " (ID: " + currentFocus.getId() + ")";
                    }
                    Log.e("FilmsActivity", "\u00c3\u00b0\u00c5\u00b8\u00c5\u00a1\u00c2\u00a8 ALERTE BACK - Focus perdu ! Actuel: " + str2);
                }
                break;
            case 1:
                RecyclerView recyclerView = filmsActivity.recyclerView;
                if (view == recyclerView) {
                    // The stored position is used only when it lies in 0..itemCount-1, so a stale
                    // index left from older data is skipped rather than passed to
                    // scrollToPosition.
                    if (filmsActivity.columnCount2 >= 0 && recyclerView.getAdapter() != null && filmsActivity.columnCount2 < filmsActivity.recyclerView.getAdapter().getItemCount()) {
                        filmsActivity.recyclerView.scrollToPosition(filmsActivity.columnCount2);
                    }
                    filmsActivity.recyclerView.post(new FilmsActionRunnable(filmsActivity, 8));
                } else if (view != null) {
                    view.requestFocus();
                }
                break;
            default:
                // The view must be non-null here, since getId and requestFocus are called on it
                // unguarded.
                filmsActivity.showMainContent();
                int id = view.getId();
                // -1 equals View.NO_ID, so a view without an id leaves lastKeyCode unchanged.
                if (id != -1) {
                    filmsActivity.lastKeyCode = id;
                }
                filmsActivity.startActivity(new Intent(filmsActivity, (Class<?>) SettingsActivity.class));
                filmsActivity.menuFocusView = view;
                view.requestFocus();
                break;
        }
    }
}
