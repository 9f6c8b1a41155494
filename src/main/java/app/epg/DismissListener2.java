package app.epg;

import android.widget.PopupWindow;

import app.history.FilmsHistoryAdapter;

import com.albevo.wave_iptv.ZalriRixFragment;

/**
 * Dismiss listener of the item options popups: forgets the popup its owner holds, so the owner
 * opens a fresh one next time. Kind 1 is the films grid (FilmsAdapter), 2 the wave screen
 * (ZalriRixFragment), any other kind the films history (FilmsHistoryAdapter).
 */
public final class DismissListener2 implements PopupWindow.OnDismissListener {
    public final Object owner;
    public final int kind;

    public DismissListener2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onDismiss() {
        switch (kind) {
            case 1:
                ((FilmsAdapter) owner).popup = null;
                return;
            case 2:
                ((ZalriRixFragment) owner).popupWindow = null;
                return;
            default:
                ((FilmsHistoryAdapter) owner).popupWindow = null;
                return;
        }
    }
}
