/*
 * Runs one of four actions for an M3uLoadTask, chosen by mode: 0 schedules navigation with fixed
 * default arguments, 1 refreshes the page controller, 2 hides the loading modal and enables the
 * load button again, and any other value shows a confirmation dialog. Each case ends with a
 * return, so exactly one action runs per call.
 */
package app.epg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import app.dialog.AlertBuilder;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

public final class ModalActionRunnable implements Runnable {
    public final int mode;
    public final M3uLoadTask owner;

    public ModalActionRunnable(M3uLoadTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.mode;
        M3uLoadTask owner = this.owner;
        switch (i) {
            case 0:
                owner.scheduleNavigation(false, false, null, -1, false);
                return;
            case 1:
                M3ULoadingActivity loadingActivity = owner.hostActivity;
                // The refresh happens only when a page controller exists and the view pager is on
                // its first page. Otherwise this case does nothing.
                if (loadingActivity.pageController != null && loadingActivity.viewPager.getCurrentItem() == 0) {
                    loadingActivity.pageController.refresh();
                }
                return;
            case 2:
                M3ULoadingActivity m3ULoadingActivity = owner.hostActivity;
                m3ULoadingActivity.findViewById(R.id.loadingModal).setVisibility(View.GONE);
                m3ULoadingActivity.findViewById(R.id.btnLoad).setEnabled(true);
                return;
            default:
                Activity context = owner.hostActivity;
                AlertBuilder builder = new AlertBuilder(context);
                builder.setView(context.getLayoutInflater().inflate(R.layout.dialog_epg_confirmation, null));
                // Its OK closes it, which releases the waiting load (DismissListener kind 3).
                builder.setPositiveAction(R.string.btn_ok, null);
                Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // The window background is made transparent so only the inflated layout's own
                    // look shows. A dialog without a window skips this step.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.setOnDismissListener(new DismissListener(owner, 3));
                // The back key cannot cancel the dialog, so the user closes it by pressing OK.
                dialog.setCancelable(false);
                dialog.show();
                return;
        }
    }
}
