/*
 * Key listener that forwards every key event on its view to the focus tracker's navigation
 * handler, passing along the group view holder it was built with. The tracker's return value
 * decides whether the event is consumed. The stored variant does not change the call that is made.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

public final class KeyEventRouter implements View.OnKeyListener {
    public final FocusTracker tracker;
    public final int variant;
    public final GroupViewHolder2 holder;

    public KeyEventRouter(FocusTracker focusTracker, GroupViewHolder2 groupViewHolder2, int i) {
        this.variant = i;
        this.tracker = focusTracker;
        this.holder = groupViewHolder2;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.variant) {
            case 0:
                return this.tracker.onNavigationKey(this.holder, i, keyEvent);
            default:
                return this.tracker.onNavigationKey(this.holder, i, keyEvent);
        }
    }
}
