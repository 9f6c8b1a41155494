/*
 * Pushes LiveData changes into a channel visibility fragment, with the kind given at construction
 * choosing the behaviour. Kind 0 rereads the premium flag from preferences and reloads the tabs
 * only when that flag differs from the fragment's cached value. Any other kind takes a group id
 * and stores it. It also copies the repository's active user id into pendingGroupId. On a real
 * group change it resets every sort state and the tab and channel-group selection, then reloads
 * the tabs.
 */
package app.epg;

import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;

import java.util.HashMap;
import java.util.Iterator;

public final class ChannelVisibilityObserver implements androidx.lifecycle.Observer<Object> {
    public final int kind;
    public final ChannelVisibilityManagementFragment fragment;

    public ChannelVisibilityObserver(ChannelVisibilityManagementFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                ChannelVisibilityManagementFragment channelVisibilityManagementFragment = this.fragment;
                // The flag is read from the remotePremiumActive preference, defaulting to false,
                // rather than from the observed value.
                boolean z = channelVisibilityManagementFragment.settings.prefs.getBoolean("remotePremiumActive", false);
                // Comparing before assigning means only a flip reloads the tabs. With a cached
                // false and a stored true the tabs reload once, and a later equal value does
                // nothing.
                if (channelVisibilityManagementFragment.premiumActive != z) {
                    channelVisibilityManagementFragment.premiumActive = z;
                    channelVisibilityManagementFragment.reloadTabs();
                } else {
                    channelVisibilityManagementFragment.premiumActive = z;
                }
                return;
            default:
                Long l = (Long) obj;
                ChannelVisibilityManagementFragment channelVisibilityManagementFragment2 = this.fragment;
                // A null id maps to -1, so a null after a real id counts as a change.
                long longValue = l != null ? l.longValue() : -1L;
                // The change test must run before selectedGroupId is overwritten on the next line;
                // otherwise it would always see equal values.
                boolean z2 = longValue != channelVisibilityManagementFragment2.selectedGroupId;
                channelVisibilityManagementFragment2.selectedGroupId = longValue;
                Long l2 = (Long) channelVisibilityManagementFragment2.repository.activeUserIdData.getValue();
                // pendingGroupId is set on every delivery, changed or not, and falls back to -1
                // when the repository holds no user id.
                channelVisibilityManagementFragment2.pendingGroupId = l2 != null ? l2.longValue() : -1L;
                if (z2) {
                    // group changed: reset every sort state and the current selection
                    ChannelVisibilitySortViewModel channelVisibilitySortViewModel = channelVisibilityManagementFragment2.sortViewModel;
                    if (channelVisibilitySortViewModel != null) {
                        // Each sort LiveData is pushed to NONE before the map is cleared, so
                        // observers of those states see the reset and do not keep showing the old
                        // order.
                        Iterator it = ((HashMap) channelVisibilitySortViewModel.sortStates).values().iterator();
                        while (it.hasNext()) {
                            ((androidx.lifecycle.MutableLiveData) it.next()).setValue(SortOrder.NONE);
                        }
                        ((HashMap) channelVisibilitySortViewModel.sortStates).clear();
                    }
                    // -1 and tab 0 mean no channel group and the first tab for the new group.
                    channelVisibilityManagementFragment2.selectedChannelGroupId = -1L;
                    channelVisibilityManagementFragment2.selectedTab = 0;
                    channelVisibilityManagementFragment2.reloadTabs();
                    return;
                }
                return;
        }
    }
}
