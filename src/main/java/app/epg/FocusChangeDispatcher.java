package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.GroupManagementFragment;

/**
 * Focus listener of a favorite channel row (ItemListAdapter kind 3, kind 8 here): when a row
 * gains focus, the parent screen's help line is refreshed, showing the move hint while a row is
 * selected for moving.
 */
public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final GroupViewHolder holder;
    public final int kind;

    public FocusChangeDispatcher(GroupViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) holder.adapter.source;
        GroupManagementFragment groupManagement = fragment.groupFragment;
        if (groupManagement != null) {
            groupManagement.updateHelpText(fragment.selectedIndex != -1);
        }
    }
}
