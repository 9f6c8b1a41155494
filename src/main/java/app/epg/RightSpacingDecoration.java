/*
 * Adds fixed horizontal gaps between RecyclerView items through getItemOffsets, using the spacing
 * given at construction.
 */
package app.epg;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView decoration that adds right spacing after every item except the last.
 */
public final class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public RightSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int index = recyclerView.getChildAdapterPosition(view);
        // Views being removed or not yet bound report NO_POSITION and get no offset.
        if (index == RecyclerView.NO_POSITION) {
            return;
        }
        // With 5 items, positions 0 to 3 get the spacing on their right and position 4 gets none.
        if (index < recyclerView.getAdapter().getItemCount() - 1) {
            rect.right = this.spacing;
        }
    }
}
