package app.epg;

import android.view.View;
import android.view.animation.Animation;

/**
 * The favourites panel's slide animations: kind 0 slide-in (the list takes the focus when it has
 * rows), kind 1 slide-out (the panel is hidden and marked hidden once it has slid away).
 */
public final class FavoritesAnimationListener implements Animation.AnimationListener {
    public final FavoritesPanelManager manager;
    public final int kind;

    public FavoritesAnimationListener(FavoritesPanelManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (kind == 0) {
            if (manager.panelVisible && manager.recyclerView != null
                    && manager.recyclerView.getVisibility() == View.VISIBLE) {
                manager.recyclerView.requestFocus();
            }
        } else {
            manager.panelVisible = false;
            manager.panelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
