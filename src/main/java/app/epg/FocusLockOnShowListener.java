/*
 * When a dialog shows, this blocks focus on the TV activity's root layout and then moves focus to
 * one row of a list. Before overriding them, it writes the root's previous focus settings into
 * element 0 of the arrays passed in. The caller that owns those arrays can then put the settings
 * back, because this listener never restores them.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class FocusLockOnShowListener implements DialogInterface.OnShowListener {
    public final VideoPlayerActivity_TV activity;
    /**
     * Element 0 receives the root's descendant focusability before it is overridden.
     */
    public final int[] savedDescendantFocus;
    public final boolean[] savedFocusable;
    public final boolean[] savedFocusableInTouch;
    public final RecyclerView listView;
    public final int targetPosition;

    public FocusLockOnShowListener(VideoPlayerActivity_TV activity, int[] savedDescendantFocus, boolean[] savedFocusable, boolean[] savedFocusableInTouch, RecyclerView listView, int targetPosition) {
        this.activity = activity;
        this.savedDescendantFocus = savedDescendantFocus;
        this.savedFocusable = savedFocusable;
        this.savedFocusableInTouch = savedFocusableInTouch;
        this.listView = listView;
        this.targetPosition = targetPosition;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        VideoPlayerActivity_TV activity = this.activity;
        ViewGroup root = activity.rootLayout;
        // With no root layout, nothing is saved and the arrays keep their earlier contents.
        if (root != null) {
            this.savedDescendantFocus[0] = root.getDescendantFocusability();
            this.savedFocusable[0] = activity.rootLayout.isFocusable();
            this.savedFocusableInTouch[0] = activity.rootLayout.isFocusableInTouchMode();
            // 393216 == FOCUS_BLOCK_DESCENDANTS
            activity.rootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            activity.rootLayout.setFocusable(false);
            activity.rootLayout.setFocusableInTouchMode(false);
        }
        RecyclerView listView = this.listView;
        int targetPosition = this.targetPosition;
        // The scroll is posted first, and the holder lookup is posted again so the row is looked
        // up after the scroll has been laid out. If the row still has no holder, focus is left
        // where it was.
        listView.post(() -> {
            listView.scrollToPosition(targetPosition);
            listView.post(() -> {
                RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(targetPosition);
                if (holder != null) holder.itemView.requestFocus();
            });
        });
    }
}
