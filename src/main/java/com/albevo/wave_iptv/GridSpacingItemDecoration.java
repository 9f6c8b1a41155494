package com.albevo.wave_iptv;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid of spanCount columns. It assumes each item takes one span and
 * positions fill row by row.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;      // Nombre de colonnes
    private final int spacingHorizontal; // Espacement horizontal en pixels
    private final int spacingVertical;   // Espacement vertical en pixels
    private final boolean includeEdge;      // Appliquer l'espacement sur les bords ?

    // Constructeur
    public GridSpacingItemDecoration(int spanCount, int spacingHorizontal, int spacingVertical, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;
        this.includeEdge = includeEdge;
    }

    // Constructeur pour espacement uniforme
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount, spacing, spacing, includeEdge); // Appelle le constructeur principal
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // Position de l'item
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Example with spanCount 3 and spacing 30. With edges, the left/right insets are 30/10,
        // 20/20 and 10/30 for columns 0 to 2. Without edges they are 0/20, 10/10 and 20/0. Every
        // gap stays 30 wide.
        int column = position % spanCount; // Colonne actuelle (0-based)

        if (includeEdge) {
            // Calcul standard incluant les bords
            outRect.left = spacingHorizontal - column * spacingHorizontal / spanCount;
            outRect.right = (column + 1) * spacingHorizontal / spanCount;

            // Only the first row gets a top inset. Every other row gets its spacing from the
            // bottom inset of the row above.
            if (position < spanCount) { // Premier rang
                outRect.top = spacingVertical;
            }
            outRect.bottom = spacingVertical; // Toujours espacement en bas
        } else {
            // Calcul sans espacement sur les bords externes
            outRect.left = column * spacingHorizontal / spanCount;
            outRect.right = spacingHorizontal - (column + 1) * spacingHorizontal / spanCount;

            // The first row gets no top inset, so there is no space above the grid.
            if (position >= spanCount) { // Pas le premier rang
                outRect.top = spacingVertical;
            }
            // outRect.bottom n'est pas modifié si !includeEdge
        }
    }
}
