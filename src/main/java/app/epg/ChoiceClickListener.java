/*
 * Handles a click on a dialog list row. Once an optional uptime deadline has passed, the chosen
 * item goes to the callback and a shared flag is raised.
 */
package app.epg;

import android.content.DialogInterface;
import android.os.SystemClock;

import com.albevo.wave_iptv.ZalriRixFragment;

import java.util.List;

// Lambdas extracted from ZalriRixFragment
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final ZalriRixFragment fragment;
    public final long deadlineMillis;
    public final List items;
    public final boolean[] checked;
    public final ResultCallback3 listener;

    public ChoiceClickListener(ZalriRixFragment fragment, long deadlineMillis, List items, boolean[] checked, ResultCallback3 listener) {
        this.fragment = fragment;
        this.deadlineMillis = deadlineMillis;
        this.items = items;
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // A deadline of zero or less turns the time guard off. Otherwise, clicks before that
        // uptime instant are dropped: with a deadline of 5000, a click at uptime 4990 is ignored.
        long deadlineMs = deadlineMillis;
        long now = SystemClock.uptimeMillis();
        if ((deadlineMs <= 0 || now >= deadlineMs) && i >= 0 && i < items.size()) {
            // checked is a one-element array shared with the creator, so setting slot 0 tells it
            // that a choice was made.
            checked[0] = true;
            Object item = items.get(i);
            listener.onResult(item);
        }
    }
}
