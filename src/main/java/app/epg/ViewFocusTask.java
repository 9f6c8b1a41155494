/*
 * Runnable posted for a mini EPG adapter. Mode 0 syncs the adapter's focus flag with its
 * RecyclerView. Any other mode triggers a long click on the view that last held focus.
 */
package app.epg;

import android.view.View;

public final class ViewFocusTask implements Runnable {
    public final int mode;
    public final MiniEpgAdapter holder;

    public ViewFocusTask(MiniEpgAdapter holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MiniEpgAdapter h = holder;
                View v = h.recyclerView;
                // With no RecyclerView attached, the adapter is treated as unfocused.
                if (v == null) {
                    h.setHasFocus(false);
                } else {
                    h.setHasFocus(v.hasFocus());
                }
                break;
            default:
                MiniEpgAdapter h2 = holder;
                View fv = h2.focusedView;
                if (fv != null) {
                    // The flag is set before performLongClick, so it is already true while that
                    // click is handled synchronously.
                    h2.focusPending = true;
                    fv.performLongClick();
                }
                break;
        }
    }
}
