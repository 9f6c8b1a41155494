/*
 * Reacts to tab selection in one of three ways. Mode 0 takes the group id from the tab's tag in
 * the EPG channel assignment list, stores positive ids in the channel cache, reapplies the search
 * filter and saves state. Mode 1 moves a ViewPager, and any other mode a ViewPager2, to the tab's
 * position. Unselect and reselect do nothing.
 */
package app.epg;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

// Listeners for TabLayout, ViewPager, ViewPager2
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final int mode;
    public final Object target;

    public TabSelectListener(Object v, int mode) {
        this.mode = mode;
        this.target = v;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        Object t = target;
        switch (mode) {
            case 0: { // EpgChannelAssignmentListFragment group tab
                IdLabelPair selected = (IdLabelPair) tab.getTag();
                EpgChannelAssignmentListFragment f = (EpgChannelAssignmentListFragment) t;
                // A tab without a tag clears the group selection to a null id.
                if (selected == null) {
                    f.selectedGroupId = null;
                } else {
                    f.selectedGroupId = selected.id;
                }
                Long gid = f.selectedGroupId;
                // Only ids above zero are stored in the cache; exceptions there are ignored, so
                // filtering and saving still run.
                if (gid != null && gid > 0) {
                    try {
                        String groupName = ChannelCache.INSTANCE.getCurrentGroup();
                        Long target2 = f.selectedGroupId;
                        ChannelCache.INSTANCE.setLastSelectedGroupId(target2);
                    } catch (Exception ignored) {}
                }
                // The filter is reapplied on every selection, including a null group, using the
                // current search text.
                f.applyFilter(f.getSearchText());
                f.saveState();
                return;
            }
            case 1: { // ViewPager setCurrentItem
                int pos = tab.getPosition();
                ((ViewPager) t).setCurrentItem(pos);
                return;
            }
            default: { // ViewPager2 setCurrentItem
                int pos = tab.getPosition();
                ((ViewPager2) t).setCurrentItem(pos);
                return;
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
