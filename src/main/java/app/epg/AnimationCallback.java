/*
 * Animation listener that finishes the show and hide transitions of the favorites panel held by a
 * FavoritesPanelManager. The constructor stores the target and a kind, and onAnimationStart and
 * onAnimationEnd branch on that kind. For the show case the panel becomes visible when the
 * animation starts, and only when it ends is panelVisible set and focus moved into the list. For
 * the hide case the panel leaves the layout at the end, and focus goes back to the player view
 * unless another overlay of the activity is up. Repeats do nothing.
 */
package app.epg;

import android.view.View;
import android.view.animation.Animation;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * One listener for three animations, chosen by kind. 0 shows the favorites panel and 1 hides
 * it; other kinds do nothing. target must match kind, or the casts throw ClassCastException.
 */
public final class AnimationCallback implements Animation.AnimationListener {

    public final int kind;
    public final Object target;

    public AnimationCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void ignoreShowRepeat(Animation animation) {}

    private void ignoreHideRepeat(Animation animation) {}

    private void ignoreSearchRepeat(Animation animation) {}

    private void ignoreHideStart(Animation animation) {}

    private void ignoreSearchStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 0: {
                FavoritesPanelManager fragment = (FavoritesPanelManager) target;
                fragment.panelVisible = true;
                // Focus goes to the first row only when the list has items and row 0 is already
                // laid out; in every other case the RecyclerView itself takes focus, so focus ends
                // up inside the panel.
                if (fragment.adapter.getItemCount() > 0) {
                    if (fragment.recyclerView.getLayoutManager() != null) {
                        View firstItem = fragment.recyclerView.getLayoutManager().findViewByPosition(0);
                        if (firstItem != null) {
                            firstItem.requestFocus();
                        } else {
                            fragment.recyclerView.requestFocus();
                        }
                    } else {
                        fragment.recyclerView.requestFocus();
                    }
                } else {
                    fragment.recyclerView.requestFocus();
                }
                break;
            }
            case 1: {
                FavoritesPanelManager fragment = (FavoritesPanelManager) target;
                // GONE is set only once the hide animation has finished, so the panel stays drawn
                // while it animates out.
                fragment.panelView.setVisibility(View.GONE);
                fragment.panelVisible = false;
                VideoPlayerActivity_TV activity = fragment.activity;
                View playerView = activity.playerView;
                // The player view does not take focus back while the channel list, the info
                // overlay or the catch-up overlay is shown, or while epgPrefetchEnabled is set.
                if (playerView != null
                        && !activity.isChannelListOpen
                        && !activity.isInfoOverlayShown
                        && !activity.isCatchupOverlayShown
                        && !activity.epgPrefetchEnabled) {
                    playerView.requestFocus();
                }
                break;
            }
            default:
                // The global-search kind is created nowhere in the app, so it has no body here.
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        int i = kind;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (kind) {
            case 0: {
                ((FavoritesPanelManager) target).panelView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
