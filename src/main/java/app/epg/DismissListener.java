/*
 * One dismiss listener shared by several screens: kind selects both the type that target is cast
 * to and the cleanup that runs. The target must match its kind, or the cast throws
 * ClassCastException.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.ZalriRixFragment;

import app.dialog.AlertDialogConfig;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                FilmDetailsActivity a = (FilmDetailsActivity) this.target;
                // The summary's auto-scroll, paused while the popup was open, goes on.
                if (a.summaryView != null && a.summaryView.getVisibility() == View.VISIBLE) a.summaryView.resumeScroll();
                // Marks the summary as no longer expanded, whether or not the summary view was
                // visible.
                a.summaryExpandedFlag = false;
                return;
            case 1:
                FilmsActivity fa = (FilmsActivity) this.target;
                // Dropping the reference lets the activity tell that no error dialog is showing.
                fa.errorDialog = null;
                return;
            case 2:
                GroupListFragment fa2 = (GroupListFragment) this.target;
                fa2.focusActionButtons();
                return;
            case 3:
                final M3uLoadTask t = (M3uLoadTask) this.target;
                // Releases whatever is waiting on the load task's latch, because the dialog it
                // waited for is gone.
                t.readyLatch.countDown();
                return;
            case 4:
                ZalriRixFragment k = (ZalriRixFragment) this.target;
                k.applyPendingUpdate();
                // The follow-up UiTask (mode 25) is posted only while the fragment is unfinished
                // and still attached.
                if (!k.finished && k.isAdded()) k.handler.post(new UiTask(k, null, 25));
                break;
            case 5:
                ((androidx.media3.exoplayer.audio.i_2) this.target).run();
                return;
            default:
                AlertDialogConfig config = (AlertDialogConfig) this.target;
                config.getClass();
                return;
        }
    }
}
