/*
 * Handles a pick in a dialog's list. Once the debounce time has passed and the position is in
 * range, it sets the shared selected flag, reports the item to the callback and dismisses the
 * dialog, in that order.
 */
package app.epg;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.albevo.wave_iptv.ZalriRixFragment;

import java.util.List;

public final class ItemPickClickListener implements AdapterView.OnItemClickListener {
    public final ZalriRixFragment fragment;
    public final long debounceTime;
    public final List items;
    public final boolean[] selected;
    public final ResultCallback3 callback;
    public final AlertDialog dialog;

    public ItemPickClickListener(ZalriRixFragment fragment, long debounceTime, List items, boolean[] selected, ResultCallback3 callback, AlertDialog dialog) {
        this.fragment = fragment;
        this.debounceTime = debounceTime;
        this.items = items;
        this.selected = selected;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // debounceTime is compared with SystemClock.uptimeMillis(), so it is an absolute uptime
        // deadline, not a duration. For example, 5000 ignores clicks made before 5000 ms of
        // uptime. Zero or a negative value disables the check.
        if (this.debounceTime <= 0 || SystemClock.uptimeMillis() >= this.debounceTime) {
            if (i >= 0 && i < this.items.size()) {
                // selected is a one-element array, so this write is visible to any holder of the
                // same array.
                this.selected[0] = true;
                Object selectedItem = this.items.get(i);
                this.callback.onResult(selectedItem);
                this.dialog.dismiss();
            }
        }
    }
}
