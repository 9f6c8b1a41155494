/*
 * Keeps trying to move focus to a settings navigation item until the item's view exists, within a
 * bounded number of attempts. Each run first checks that its token still equals the activity's
 * navRequestCounter, so a newer request ends older ones. It also checks that the activity is
 * available and that the nav view is attached and shown. The int array passed as extra holds the
 * attempt count, and reposting this same runnable keeps that count and the token across attempts.
 */
package app.epg;

import android.content.ContextWrapper;
import android.view.View;

import app.view.ViewTracker;

import com.albevo.wave_iptv.SettingsActivity;

import java.util.WeakHashMap;

/**
 * Runnable whose action is picked by kind: 0 moves focus to a settings nav item (the only kind
 * the app creates).
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final ContextWrapper context;
    public final int firstArg;
    public final Object extra;
    public final int secondArg;

    public DelayedAction(ContextWrapper contextWrapper, int i, Object obj, int i2, int i3) {
        this.kind = i3;
        this.context = contextWrapper;
        this.firstArg = i;
        this.extra = obj;
        this.secondArg = i2;
    }

    public final void run() {
        ContextWrapper contextWrapper = this.context;
        int i = this.firstArg;
        Object obj = this.extra;
        int i2 = this.secondArg;
        switch (this.kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) contextWrapper;
                // firstArg is the token taken when the action was scheduled. Once
                // navRequestCounter has moved on, or the activity is unavailable, the run ends
                // with no retry.
                if (i == settingsActivity.navRequestCounter && !settingsActivity.isActivityUnavailable()) {
                    View view = settingsActivity.navView;
                    WeakHashMap weakHashMap = ViewTracker.trackedViews;
                    if (view.isAttachedToWindow() && settingsActivity.navView.isShown()) {
                        // secondArg identifies the nav item to focus, and is also the item that
                        // scrollToNavItem scrolls to.
                        View view2 = settingsActivity.findNavItemView(i2);
                        if (view2 != null) {
                            SettingsActivity.ensureFocusable(view2);
                            view2.requestFocus();
                        } else {
                            // Scrolling toward the item gives the list a chance to create its view
                            // before the next attempt.
                            settingsActivity.scrollToNavItem(i2);
                            // retry up to 6 times with a growing delay
                            int[] iArr = (int[]) obj;
                            // iArr[0] counts attempts from 0. The delays grow as 80, 160, 240,
                            // 320, 400 and 480 ms, so the longest total wait is 1680 ms.
                            if (iArr[0] < 6) {
                                int i3 = iArr[0] + 1;
                                iArr[0] = i3;
                                settingsActivity.navView.postDelayed(this, ((long) i3) * 80);
                                return;
                            }
                            return;
                        }
                    } else {
                        // A detached or hidden nav view draws from the same counter, so both kinds
                        // of retry share one budget of six attempts.
                        int[] iArr2 = (int[]) obj;
                        if (iArr2[0] < 6) {
                            int i4 = iArr2[0] + 1;
                            iArr2[0] = i4;
                            settingsActivity.navView.postDelayed(this, ((long) i4) * 80);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
