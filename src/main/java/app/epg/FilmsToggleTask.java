/*
 * Runnable queued from a film item popup that flips one boolean state of an item through the
 * hosting FilmsActivity.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Applies a toggle chosen in a popup; mode 0 toggles the favourite (applyItemState), any other mode
 * the watched state (applyItemSelection).
 */
public final class FilmsToggleTask implements Runnable {
    public final int mode;
    public final FilmsAdapter presenter;
    public final Object item;
    public final boolean enabled;

    public FilmsToggleTask(FilmsAdapter presenter, Object item, boolean enabled, int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.item = item;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                if (presenter.extraListener != null) {
                    ((FilmsActivity) presenter.extraListener).applyItemSelection(item, !enabled);
                }
                // The popup closes even when no listener is attached, so the action never leaves
                // it open.
                presenter.dismissPopup();
                break;
            case 0:
                if (presenter.extraListener != null) {
                    ((FilmsActivity) presenter.extraListener).applyItemState(item, !enabled);
                }
                presenter.dismissPopup();
                break;
        }
    }
}
