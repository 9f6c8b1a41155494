/*
 * Runnable that starts an activity for a result from the films screen, picking the request code by
 * mode and, in mode 0, saving focus state first.
 */
package app.epg;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class ActivityLaunchTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final Intent intent;

    public ActivityLaunchTask(FilmsActivity filmsActivity, Intent intent, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Intent intent = this.intent;
        FilmsActivity filmsActivity = this.activity;
        switch (this.mode) {
            case 0:
                View focusedChild = filmsActivity.recyclerView.getFocusedChild();
                if (focusedChild != null) {
                    // Stores the adapter position of the focused row, which RecyclerView reports
                    // as NO_POSITION (-1) for a row no longer in the adapter. If no row has focus,
                    // the earlier columnCount2 is kept.
                    filmsActivity.columnCount2 = filmsActivity.recyclerView.getChildAdapterPosition(focusedChild);
                }

                filmsActivity.menuFocusView = null;

                filmsActivity.pendingRefresh = true;
                // Mode 0 raises pendingRefresh and uses request code 1. Mode 1 and every other
                // value use request code 3.
                filmsActivity.startActivityForResult(intent, 1);
                break;
            case 1:
                filmsActivity.startActivityForResult(intent, 3);
                break;
            default:
                filmsActivity.startActivityForResult(intent, 3);
                break;
        }
    }
}
