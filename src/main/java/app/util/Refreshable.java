package app.util;

/**
 * Interface pour les éléments qui peuvent se rafraîchir.
 */
public interface Refreshable {
    void refresh();
}
