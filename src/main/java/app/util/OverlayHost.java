package app.util;

import android.view.ViewGroup;

/**
 * Hôte d'un overlay : fournit le container où l'afficher.
 */
public interface OverlayHost {
    /**
     * Container the overlay view is added to.
     */
    ViewGroup getContainer();
    void reset();
    void show();
    void hide();

    /** The overlay was closed. */
    default void onOverlayDismissed() {
    }

    /** The overlay's state changed (shown, hidden or replaced). */
    default void onOverlayStateChanged() {
    }
}
