/*
 * Toggles a container between shown and hidden on click and turns an arrow view to match. A
 * visible container becomes GONE with the arrow at 0 degrees, and anything else becomes VISIBLE
 * with the arrow at 180 degrees. Every mode value runs this same toggle, and the clicked view
 * itself is not used.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Affiche ou masque une section et fait pivoter la flèche associée.
 */
public final class ExpandToggleClickListener implements android.view.View.OnClickListener {

    /**
     * Only selects a switch branch; branches 0 to 4 and the default are identical, so any int
     * gives the same behaviour.
     */
    public final int mode;

    /**
     * The section that is shown or hidden; it must be non-null, since onClick reads its visibility
     * without a check.
     */
    public final LinearLayout container;

    /**
     * Rotated as the expand indicator; it must also be non-null.
     */
    public final View arrowView;

    public ExpandToggleClickListener(LinearLayout container, View arrowView, int mode) {
        this.mode = mode;
        this.container = container;
        this.arrowView = arrowView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                    LinearLayout layout = container;
                    // Only VISIBLE counts as open, so a container left INVISIBLE is treated as
                    // closed and is shown on the next click.
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        // Rotation is set to a fixed value, not added to the current one, so
                        // repeated clicks alternate between 0 and 180 degrees without drifting.
                        arrowView.setRotation(0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        // 180 degrees turns the arrow to point the other way while the section is
                        // open.
                        arrowView.setRotation(180);
                    }
                    return;
                }
            case 1: {
                    LinearLayout layout = container;
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        arrowView.setRotation(0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        arrowView.setRotation(180);
                    }
                    return;
                }
            case 2: {
                    LinearLayout layout = container;
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        arrowView.setRotation(0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        arrowView.setRotation(180);
                    }
                    return;
                }
            case 3: {
                    LinearLayout layout = container;
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        arrowView.setRotation(0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        arrowView.setRotation(180);
                    }
                    return;
                }
            case 4: {
                    LinearLayout layout = container;
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        arrowView.setRotation(0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        arrowView.setRotation(180);
                    }
                    return;
                }
            default: {
                    LinearLayout layout = container;
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        arrowView.setRotation(0);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        arrowView.setRotation(180);
                    }
                    return;
                }
        }
    }
}
