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
    public final boolean canScrollVertically() {
        return false;
    }

    public NonScrollingGridLayoutManager(int spanCount) {
        // GridLayoutManager keeps no reference to the context, so none is needed here.
        super(null, spanCount);
    }
}
