/*
 * Focus helpers for a favourites panel inside the TV player, chosen by kind. Kind 0 moves focus to
 * the item after position. If that item has no view yet, it scrolls first and then posts a kind 2
 * instance to focus it on a later frame. Kind 1 shows an error toast and reloads the panel at
 * position, and any other kind focuses the view at position if one exists. Kinds 0 and 1 do
 * nothing once the activity is finishing or destroyed.
 */
package app.epg;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final FavoritesPanelManager manager;
    public final int position;

    public FocusRunnable(FavoritesPanelManager favoritesPanelManager, int i, int kind) {
        this.kind = kind;
        this.manager = favoritesPanelManager;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Activity activity = this.manager.activity;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (this.manager.recyclerView.getLayoutManager() == null) {
                        return;
                    }
                    int itemCount = this.manager.adapter.getItemCount();
                    // A target of -1 means nothing to focus, which is what an empty adapter
                    // leaves. Position -1 means nothing is focused yet and goes to the first item.
                    // Otherwise the next index is clamped to the last one: with 5 items, position
                    // 4 gives 5, clamped to 4, so focus stays on the last item.
                    int target = -1;
                    if (itemCount != 0) {
                        int current = this.position;
                        if (current == -1) {
                            target = 0;
                        } else {
                            int next = current + 1;
                            if (next >= itemCount) {
                                next = itemCount - 1;
                            }
                            target = Math.max(0, next);
                        }
                    }
                    if (target == -1) {
                        return;
                    }
                    View targetView = this.manager.recyclerView.getLayoutManager().findViewByPosition(target);
                    if (targetView != null) {
                        targetView.requestFocus();
                    } else {
                        // Item not laid out yet: scroll to it, then retry focusing on the next frame
                        RecyclerView recyclerView = this.manager.recyclerView;
                        if (recyclerView != null) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // Each layout manager type gets the most specific scroll call it
                            // offers: the sticky one its own method, a linear one the target
                            // placed at the top with offset 0.
                            if (layoutManager instanceof StickyLinearLayoutManager) {
                                ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(this.manager.recyclerView, target);
                            } else if (layoutManager instanceof LinearLayoutManager) {
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target, 0);
                            } else if (layoutManager != null) {
                                layoutManager.scrollToPosition(target);
                            } else {
                                recyclerView.scrollToPosition(target);
                            }
                        }
                        // The focus retry is posted whatever the scroll did, carrying the clamped
                        // target as its position.
                        this.manager.recyclerView.post(new FocusRunnable(this.manager, target, 2));
                    }
                }
                break;
            case 1:
                VideoPlayerActivity_TV player = this.manager.activity;
                if (!player.isFinishing() && !player.isDestroyed()) {
                    Toast.makeText(player, player.getString(R.string.toast_erreur_lors_de_la), Toast.LENGTH_SHORT).show();
                    this.manager.loadPanelAsync(this.position);
                }
                break;
            default:
                // If the item still has no view, nothing happens and no further retry is made.
                View focusView = this.manager.recyclerView.getLayoutManager().findViewByPosition(this.position);
                if (focusView != null) {
                    focusView.requestFocus();
                }
                break;
        }
    }
}
