/*
 * androidx Observer that forwards value changes to a ChannelVisibilityListFragment, with kind
 * choosing how each value is read. Kind 0 takes a SortOrder, relabels the alphabetical sort button
 * and re-sorts the channels; any other kind takes a Long playlist id, refreshes the fragment's
 * playlist and provider ids and reloads the channels.
 */
package app.epg;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.R;

public final class FragmentObserver implements Observer {

    public final int kind;

    public final ChannelVisibilityListFragment fragment;

    public FragmentObserver(ChannelVisibilityListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                SortOrder sortOrder = (SortOrder) obj;
                ChannelVisibilityListFragment fragment = this.fragment;
                TextView mAlphabeticalSortButton = fragment.alphabeticalSortButton;
                if (mAlphabeticalSortButton != null) {
                    // A null order counts as NONE for the label only: the Z-A text shows only
                    // while the order is ALPHA_ASC, and sortChannels still receives the raw value,
                    // null included.
                    SortOrder targetSort = sortOrder != null ? sortOrder : SortOrder.NONE;
                    if (targetSort == SortOrder.ALPHA_ASC) {
                        mAlphabeticalSortButton.setText(R.string.button_channel_sort_alpha_za);
                    } else {
                        mAlphabeticalSortButton.setText(R.string.button_channel_sort_alpha_az);
                    }
                }
                fragment.sortChannels(sortOrder, true);
                return;
            }
            default: {
                Long l = (Long) obj;
                ChannelVisibilityListFragment fragment = this.fragment;
                // A null playlist id becomes -1. The provider id is read from
                // repository.selectedProvider through d() rather than from the observed value,
                // also -1 when null, and loadChannels then runs with both ids set.
                long p = -1;
                if (l != null) {
                    p = l;
                }
                fragment.playlistId = p;
                Long selectedProviderId = (Long) fragment.repository.selectedProvider.d();
                if (selectedProviderId != null) {
                    p = selectedProviderId;
                } else {
                    p = -1;
                }
                fragment.providerId = p;
                fragment.loadChannels();
                return;
            }
        }
    }
}
