package app.epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.FavoriteChannelsFragment;

/**
 * Key listener of a favorite channel row (ItemListAdapter kind 3, kind 8 here): while the row is
 * the one selected for moving, D-pad up and down move it one place; other keys, and rows that are
 * not selected, keep the normal focus navigation.
 */
public final class KeyDispatcher implements View.OnKeyListener {
    public final GroupViewHolder holder;
    public final int kind;

    public KeyDispatcher(GroupViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        ItemListAdapter adapter = holder.adapter;
        int position = holder.getBindingAdapterPosition();
        FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) adapter.source;
        if (position == -1 || fragment.selectedIndex != position) {
            return false;
        }
        int target = keyCode == KeyEvent.KEYCODE_DPAD_UP ? position - 1 : position + 1;
        // At either end the key is still consumed, so focus does not leave the moving row.
        ItemListAdapter.moveItem(adapter, position, target);
        return true;
    }
}
