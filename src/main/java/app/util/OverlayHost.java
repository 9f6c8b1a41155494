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
}
