package app.epg;

import android.widget.PopupWindow;

import com.albevo.wave_iptv.ZalriRixFragment;

/**
 * Popup dismiss listener; kind 2: the My Wave film options tooltip closed
 * (FilmOptionsTooltipRunnable), so the fragment forgets it and a later call opens a new one.
 */
public final class DismissListener2 implements PopupWindow.OnDismissListener {
    public final Object target;
    public final int kind;

    public DismissListener2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss() {
        switch (kind) {
            case 2:
                ((ZalriRixFragment) target).popupWindow = null;
                return;
            default:
                throw new IllegalStateException("DismissListener2 kind " + kind);
        }
    }
}
