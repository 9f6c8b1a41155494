/*
 * Deferred action on SettingsActivity, chosen by the step fixed at construction. Step 0 starts an
 * update, or shows a toast when there is no update model. Step 1 exits the app, steps 2 and 5
 * restore navigation focus, step 3 sets up the settings list's layout manager, and step 4 clears
 * backBlocked. Any other value asks the subscription manager to restore its active SKU. Each step
 * reads and writes activity fields directly, so it must run after the activity has set them.
 */
package app.epg;

import android.util.Log;

import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SubscriptionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;


public final class SettingsTask implements Runnable {
    public final int step;
    public final SettingsActivity activity;

    public SettingsTask(final SettingsActivity activity, final int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        switch (this.step) {
            case 0: {
                UpdateViewModel updateViewModel = activity.updateViewModel;
                if (updateViewModel != null) {
                    updateViewModel.startUpdate();
                } else {
                    // A missing update model only produces a toast, and nothing is retried.
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_update_system_unavailable), 0).show();
                }
                return;
            }
            case 1:
                activity.exitApp();
                return;
            case 2:
                Log.d("FadeMove", "Focus initial demandé après création");
                activity.restoreNavSelection();
                return;
            case 3: {
                // Nothing happens while isActivityUnavailable() returns true.
                if (!activity.isActivityUnavailable()) {
                    RecyclerView view = SettingsActivity.findRecyclerView(activity.settingsContainer);
                    // The lookup result is stored even when it is null, so the field always
                    // matches the current container.
                    activity.settingsRecyclerView = view;
                    if (view != null) {
                        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                        // An existing StickyFocusLinearLayoutManager is set up in place. Any other
                        // manager, or none, is replaced by a new one with the same edge count of 4
                        // and anchor fraction of 0.33.
                        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                            StickyFocusLinearLayoutManager manager = (StickyFocusLinearLayoutManager) layoutManager;
                            manager.setEdgeCount(4);
                            manager.setAnchorFraction(0.33F);
                        } else {
                            StickyFocusLinearLayoutManager manager = new StickyFocusLinearLayoutManager();
                            manager.setEdgeCount(4);
                            manager.setAnchorFraction(0.33F);
                            activity.settingsRecyclerView.setLayoutManager(manager);
                        }
                    }
                }
                return;
            }
            case 4:
                activity.backBlocked = false;
                return;
            case 5:
                if (activity.focusRestorePending) {
                    // The flag is cleared before the restore, so the pending restore happens only
                    // once.
                    activity.focusRestorePending = false;
                    // The nav item of the current page wins, then the last nav item; if both are
                    // -1, the nav selection is restored.
                    int position = activity.resolveCheckedNavId();
                    if (position == -1) {
                        position = activity.lastNavItemId;
                    }
                    if (position != -1) {
                        activity.scrollToNavItem(position);
                        activity.highlightNavItem(position);
                    } else {
                        activity.restoreNavSelection();
                    }
                } else {
                    // Without a pending restore, this step does the same as step 2 but without the
                    // log line.
                    activity.restoreNavSelection();
                }
                return;
            default: {
                SubscriptionManager subscriptionManager = activity.premiumManager;
                // The subscription manager may be null, and then nothing is restored.
                if (subscriptionManager != null) {
                    subscriptionManager.restoreActiveSku();
                }
                return;
            }
        }
    }
}
