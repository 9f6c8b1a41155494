package app.epg;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.R;

/**
 * Observers of the channel visibility list, chosen by kind:
 * 0: the group's sort state (ChannelVisibilitySortViewModel): the list is sorted to it and the
 *    sort button offers the other direction;
 * 1: the active playlist id (SessionManager): a new playlist (with the active user) reloads the
 *    channels.
 */
public final class StepAction implements Observer<Object> {
    public final ChannelVisibilityListFragment fragment;
    public final int kind;

    public StepAction(ChannelVisibilityListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        ChannelVisibilityListFragment f = fragment;
        if (kind == 0) {
            SortOrder order = value instanceof SortOrder ? (SortOrder) value : SortOrder.NONE;
            if (f.alphabeticalSortButton != null) {
                f.alphabeticalSortButton.setText(order == SortOrder.ALPHA_ASC
                        ? R.string.button_channel_sort_alpha_za
                        : R.string.button_channel_sort_alpha_az);
            }
            if (f.adapter != null) {
                f.sortChannels(order, false);
            }
            return;
        }
        long playlistId = value instanceof Long ? (Long) value : -1L;
        if (playlistId == f.playlistId) {
            return;
        }
        f.playlistId = playlistId;
        f.providerId = f.repository.getActiveUserId();
        f.loadChannels();
    }
}
