package app.epg;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

// Listeners for TabLayout, ViewPager, ViewPager2
public final class TabSelectListener implements tabs.TabSelectionListener {
    public final int mode;
    public final Object target;

    public TabSelectListener(Object v, int mode) {
        this.mode = mode;
        this.target = v;
    }

    @Override
    public final void onTabSelected(com.google.android.material.tabs.b_2 tab) {
        Object t = target;
        switch (mode) {
            case 0: { // EpgChannelAssignmentListFragment group tab
                IdLabelPair selected = tab.a;
                EpgChannelAssignmentListFragment f = (EpgChannelAssignmentListFragment) t;
                if (selected == null) {
                    // A tab without a pair clears the group filter.
                    f.selectedGroupId = null;
                } else {
                    f.selectedGroupId = selected.id;
                }
                Long gid = f.selectedGroupId;
                // Only positive group ids are remembered in the cache, and failures there do not
                // stop the filter from applying.
                if (gid != null && gid > 0) {
                    try {
                        String groupName = ChannelCache.currentGroup;
                        Long target2 = f.selectedGroupId;
                        ChannelCache.setLastSelectedGroupId(target2);
                    } catch (Exception ignored) {}
                }
                // The filter is applied before saveState, so the saved state includes the new
                // group.
                f.applyFilter(f.getSearchText());
                f.saveState();
                return;
            }
            case 1: { // ViewPager setCurrentItem
                int pos = tab.d;
                ((ViewPager) t).setCurrentItem(pos);
                return;
            }
            default: { // ViewPager2 setCurrentItem
                int pos = tab.d;
                ((ViewPager2) t).b(pos);
                return;
            }
        }
    }
}
