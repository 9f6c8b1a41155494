package app.epg;

import android.view.View;

import app.theme.ChoiceItem;
import app.util.StateListener;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Merged callback; kind picks the screen.
 * Kind 12: item events of the actor's credits list (target ActorDetailsActivity): a click opens
 * the credit as a search result opens it.
 * Kind 16: item events of the global search group list (target GlobalSearchActivity): a click opens
 * the result; a long press checks the favourite while the adapter's favourites are on.
 * Kind 17: premium check of the group visibility screen (target GroupVisibilityListFragment):
 * granted access unlocks the switches and refreshes the list; a refusal keeps them locked.
 * Kind 18: premium check of the VOD player's right key (target VideoPlayerActivity): granted
 * access slides the related content panel in.
 * Kind 19: premium check of the VOD player's left key for a series (target VideoPlayerActivity):
 * granted access slides the information panel in; a refusal leaves the player as it is.
 * Kind 20: the same for a film (its details are bound first).
 */
public final class SideKeyHandler implements StateListener, SelectionCallback {
    public final Object target;
    public final int kind;

    public SideKeyHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void resume() {
        switch (kind) {
            case 17: {
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) target;
                fragment.dataLoadFailed = true;
                if (fragment.isAdded() && fragment.getView() != null) {
                    fragment.refreshAdapter();
                }
                break;
            }
            case 19: {
                VideoPlayerActivity player = (VideoPlayerActivity) target;
                if (player.isFinishing() || player.filmInfoPanel == null || player.infoVisible) {
                    break;
                }
                if (player.isSeries && player.episode != null) {
                    player.bindEpisodeDetails();
                }
                // The animation listener (mode 0) makes the panel visible and sets infoVisible.
                if (player.fadeAnimation != null) {
                    player.filmInfoPanel.startAnimation(player.fadeAnimation);
                } else {
                    player.filmInfoPanel.setVisibility(View.VISIBLE);
                    player.infoVisible = true;
                }
                player.filmInfoPanel.requestFocus();
                break;
            }
            case 18: {
                VideoPlayerActivity player = (VideoPlayerActivity) target;
                if (player.isFinishing() || player.controlsView == null || player.relatedShown) {
                    break;
                }
                // The animation listener (mode 3) sets relatedShown and focuses the current item.
                player.controlsView.setVisibility(View.VISIBLE);
                if (player.slideInRightAnim != null) {
                    player.controlsView.startAnimation(player.slideInRightAnim);
                } else {
                    player.relatedShown = true;
                }
                break;
            }
            case 20: {
                VideoPlayerActivity player = (VideoPlayerActivity) target;
                if (player.isFinishing() || player.filmInfoPanel == null || player.infoVisible || player.film == null) {
                    break;
                }
                player.bindFilmDetails();
                if (player.fadeAnimation != null) {
                    player.filmInfoPanel.startAnimation(player.fadeAnimation);
                } else {
                    player.filmInfoPanel.setVisibility(View.VISIBLE);
                    player.infoVisible = true;
                }
                player.filmInfoPanel.requestFocus();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void pause() {
        // A refused premium check changes nothing on these screens.
    }

    @Override
    public void onItemFocusChange(View view, Object item, boolean hasFocus) {
    }

    @Override
    public void onItemClick(View view, Object item) {
        if (kind == 16 && item != null) {
            ((GlobalSearchActivity) target).openResult(item);
        } else if (kind == 12 && item != null) {
            new SearchResultAdapter((ActorDetailsActivity) target).handleItemClick(item);
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object item) {
        // As in the result grid, the long press checks the favourite only while favourites are on.
        if (kind == 16 && item != null) {
            GlobalSearchActivity activity = (GlobalSearchActivity) target;
            return activity.groupAdapter != null && activity.groupAdapter.favoritesEnabled
                    && activity.loadFavoriteState(item);
        }
        return false;
    }

    @Override
    public void onSelected(ChoiceItem item) {
    }

    @Override
    public void onDismissed() {
    }
}
