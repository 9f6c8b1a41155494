/*
 * Recomputes the horizontal padding on every layout pass so that the profile row sits centred in
 * its RecyclerView.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;

/**
 * Layout listener; mode 0 centres the profile list. Other modes (a SearchView dropdown alignment,
 * SearchView's own internal listener) are created by nothing in the app and do nothing.
 */
public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final int mode;
    public final KeyEvent.Callback owner;

    public LayoutChangeListener2(KeyEvent.Callback object, int index) {
        this.mode = index;
        this.owner = object;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                // The owner is cast without a check, so mode 0 needs a ProfileSelectionActivity.
                ProfileSelectionActivity activity = (ProfileSelectionActivity) this.owner;
                int count = activity.profileAdapter.getItemCount();
                int itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.profile_item_width);
                int spacing = activity.getResources().getDimensionPixelSize(R.dimen.profile_item_spacing);
                // This is the width of all items plus the gaps between them; the max stops zero
                // items from giving a negative gap. For example, 3 items of 200 px with 20 px
                // spacing give 600 + 40 = 640.
                int contentWidth = Math.max(0, (count - 1) * spacing) + (itemWidth * count);
                // This puts half the free width on each side, 180 px for a 1000 px list in that
                // example; content wider than the list gets 0.
                int padding = Math.max(0, (activity.profilesRecyclerView.getWidth() - contentWidth) / 2);
                activity.profilesRecyclerView.setPadding(padding, 0, padding, 0);
                return;
            default:
                return;
        }
    }
}
