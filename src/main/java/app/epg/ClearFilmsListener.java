/*
 * Click handler for a confirmation dialog on the films screen: it closes the dialog, shows a
 * toast, then runs a ScopeActionTask off the calling thread. Kind 0 uses the favourites toast and
 * task mode 0; every other kind uses the history toast and mode 2. Both branches only pick the
 * executor and task, and the shared line after the switch starts them.
 */
package app.epg;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.util.AppUtils;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClearFilmsListener implements View.OnClickListener {
    public final int kind;

    public final FilmsActivity activity;

    public final AlertDialog dialog;

    public ClearFilmsListener(FilmsActivity filmsActivity, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        ExecutorService executor;
        Runnable task;
        AlertDialog alertDialog = this.dialog;
        FilmsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.getClass();
                alertDialog.dismiss();
                AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_removing_favorites), 0).show();
                // A new single-thread executor is made on every click, and it is both handed to
                // the task and used to run it.
                executor = Executors.newSingleThreadExecutor();
                task = new ScopeActionTask(activity, executor, 0);
                break;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.getClass();
                alertDialog.dismiss();
                AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_removing_history), 0).show();
                executor = Executors.newSingleThreadExecutor();
                task = new ScopeActionTask(activity, executor, 2);
                break;
            }
        }
        // runAsync returns at once, so onClick never waits on the task.
        CompletableFuture.runAsync(task, executor);
    }
}
