/*
 * Reacts to every focus change in the settings window, using state held on SettingsActivity. When
 * focus enters the content container, it either restores the navigation selection, if a restore is
 * pending, or is remembered as lastFocusedView. When focus leaves the container for the navigation
 * view within 200 ms of a key press, a visible content view is handed to a posted task.
 */
package app.epg;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.SettingsActivity;

/**
 * Tracks global focus moves between the settings navigation and its content container.
 */
public final class SettingsFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public SettingsFocusListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalFocusChanged(View view, View view2) {
        com.albevo.wave_iptv.SettingsActivity activity = this.activity;
        // Both flags block re-entry. isFocusLocked is set below and cleared on a later pass of the
        // message loop, so focus changes caused by the restore itself are ignored.
        if (activity.isNavPending || activity.isFocusLocked) return;
        android.widget.FrameLayout container = activity.settingsContainer;
        com.google.android.material.navigation.NavigationView navigationView = activity.navView;
        if (container == null || navigationView == null) return;
        if (activity.focusRestorePending && view2 != null && com.albevo.wave_iptv.SettingsActivity.isDescendantOf(view2, container)) {
            if (activity.navView == null || activity.isActivityUnavailable()) return;
            activity.isFocusLocked = true;
            // When resolveCheckedNavId gives -1, no id resolved, and restoreNavSelection is used
            // instead.
            int checkedNavId = activity.resolveCheckedNavId();
            if (checkedNavId != -1) {
                activity.setNavCheckedItem(checkedNavId);
                activity.highlightNavItem(checkedNavId);
            } else {
                activity.restoreNavSelection();
            }
            activity.navView.post(() -> activity.isFocusLocked = false);
            return;
        }
        if (view2 != null && com.albevo.wave_iptv.SettingsActivity.isDescendantOf(view2, container)) {
            activity.lastFocusedView = view2;
            return;
        }
        if (view == null || view2 == null) return;
        if (!com.albevo.wave_iptv.SettingsActivity.isDescendantOf(view, container)) return;
        if (!com.albevo.wave_iptv.SettingsActivity.isDescendantOf(view2, navigationView)) return;
        // A zero lastKeyTime means no key press is recorded, so the move is not treated as
        // key-driven.
        if (activity.lastKeyTime == 0L) return;
        long elapsed = SystemClock.uptimeMillis() - activity.lastKeyTime;
        // Only moves from 0 to 200 ms after the key press count. With a key at 10000 ms and a
        // focus change at 10150 ms, the elapsed 150 passes; 250 would not. Clearing lastKeyTime on
        // the next line means one key press can trigger this at most once.
        if (elapsed < 0 || elapsed > 200L) return;
        activity.lastKeyTime = 0L;
        // When the view that lost focus is not visible and focusable, lastFocusedView is tried
        // next, then a target found in the fragment. If none of them qualifies, nothing is
        // dispatched.
        if (!com.albevo.wave_iptv.SettingsActivity.isVisibleFocusable(view)) {
            if (com.albevo.wave_iptv.SettingsActivity.isVisibleFocusable(activity.lastFocusedView)) {
                view = activity.lastFocusedView;
            } else {
                view = activity.findFocusTargetInFragment();
                if (!com.albevo.wave_iptv.SettingsActivity.isVisibleFocusable(view)) view = null;
            }
        }
        if (view == null) return;
        // This listener never clears isNavPending itself, so it ignores every later focus change
        // until the flag is reset.
        activity.isNavPending = true;
        View finalView = view;
        view.post(new DispatchTask2(this, finalView, 14));
    }
    public final SettingsActivity activity;
}
