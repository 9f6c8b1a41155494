package app.epg;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grille non-défilante.
 */
public final class NonScrollingGridLayoutManager extends GridLayoutManager {

    /**
     * Overridden to always return false.
     */
    @Override
    public final boolean T0() {
        return false;
    }

    public NonScrollingGridLayoutManager(int spanCount) {
        super(spanCount);
    }
}
