/*
 * Handles the Back key on the EPG screen by taking the first case that applies, in order. Nothing
 * happens while an animation is running or pending. After that it restores a deferred grid state,
 * hides a visible menu, or handles an open channels drawer. Otherwise a focused top menu item arms
 * a one-second double-press exit. If no menu item has focus, the press either opens the integrated
 * menu or is passed on to the activity's dispatcher.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.R;

public final class EpgBackPressCallback extends androidx.activity.OnBackPressedCallback {
    /**
     * Wall-clock time in ms of the last single press on a menu item. It starts at 0, so the first
     * press can never count as the second of a pair.
     */
    public long lastBackPressTime;
    public final EpgFragment fragment;

    public EpgBackPressCallback(EpgFragment fragment) {
        // Registered enabled, so the dispatcher sends Back presses here from the start.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        long now = System.currentTimeMillis();
        EpgFragment f = this.fragment;

        // Presses that arrive during a transition are swallowed, so they cannot stack menu or grid
        // changes.
        if (EpgFragment.isAnimatingOrPending(f)) {
            return;
        }

        if (f.deferDataUpdate) {
            f.restoreGridState(true);
        } else if (f.isMenuVisible) {
            f.hideMenu();
        } else if (f.getEpgChannelsDrawer().isOpen()) {
            // When the drawer is open, this branch does not close it. It sets hasFavorites,
            // requests focus for the channels list and turns on hardware layers.
            f.hasFavorites = true;
            f.requestChannelsFocus();
            f.enableHardwareLayers();
        } else {
            boolean onMenuItem = false;
            View root = f.getView();
            if (root != null) {
                int[] menuIds = {
                        R.id.menuFilmsClickable, R.id.menuSeriesClickable,
                        R.id.menuZalriRixClickable, R.id.menuChainesClickable,
                        R.id.menuFavorisClickableEpg, R.id.menuSearchClickable,
                        R.id.menuSettingsClickable, R.id.menuProfileClickableEpg
                };
                // Stops at the first of the eight menu views that holds focus. A view missing from
                // the layout is skipped.
                for (int id : menuIds) {
                    View v = root.findViewById(id);
                    if (v != null && v.hasFocus()) {
                        onMenuItem = true;
                        break;
                    }
                }
            }

            if (onMenuItem) {
                // A second back press within one second on a menu item opens the exit dialog.
                if (now - this.lastBackPressTime <= 1000) {
                    f.showExitDialog();
                } else {
                    // Example: a press at 5000 ms stores 5000, and a press at 5800 ms is 800 ≤
                    // 1000, so the exit dialog opens. A press at 6200 ms instead restarts the
                    // window.
                    this.lastBackPressTime = now;
                }
            } else {
                if (f.hasRecordingSource) {
                    f.showIntegratedMenu(true);
                } else if (f.hasRecordingSource || f.channelRecycler == null || f.channelRecycler.hasFocus()) {
                    // Disabling this callback before re-dispatching makes the dispatcher skip it
                    // and run the next handler or the activity's default Back action. Re-enabling
                    // it afterwards lets later presses reach this class again.
                    if (this.isEnabled()) {
                        this.setEnabled(false);
                        f.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                        this.setEnabled(true);
                    }
                } else {
                    f.showIntegratedMenu(true);
                }
            }
        }
    }
}
