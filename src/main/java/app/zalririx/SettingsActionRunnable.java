/*
 * Runs one settings action chosen by actionId against the fragment. Cases 1–6, 9 and 10 open a
 * number-input dialog seeded with the current setting, passing a fixed number (200, 20 or 120) and
 * a SettingsToggleCallback built with a mode value. Cases 7, 8 and 11 build a candidate list from
 * default sections plus custom groups and open the section-order dialog with the saved order and
 * an order type. ConfirmClickListener later maps that order type to a preferences key. Case 0 and
 * every unlisted id open a custom-group visibility dialog.
 */
package app.zalririx;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import app.store.ChannelListStore;

import java.util.ArrayList;
import java.util.List;

public final class SettingsActionRunnable implements Runnable {
    public final int actionId;
    public final ZalriRixSettingsFragment fragment;

    public SettingsActionRunnable(ZalriRixSettingsFragment fragment, int i) {
        this.actionId = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                ZalriRixSettingsFragment fragment = this.fragment;
                String string = fragment.getString(R.string.prefs_my_wave_tv_custom_groups_visibility);
                // Case 0 uses the TV groups; the default branch uses the movie groups.
                fragment.showCustomGroupsDialog(string, fragment.tvGroups);
                break;
            case 1:
                ZalriRixSettingsFragment fragment2 = this.fragment;
                String string2 = fragment2.getString(R.string.ui_my_wave_last_added);
                int i = fragment2.settings.maxLastAdded;
                fragment2.showNumberInputDialog(string2, i, 200, new SettingsToggleCallback(fragment2, 6));
                break;
            case 2:
                ZalriRixSettingsFragment fragment3 = this.fragment;
                fragment3.showNumberInputDialog(fragment3.getString(R.string.ui_my_wave_recent_releases), fragment3.settings.maxRecentReleases, 200, new SettingsToggleCallback(fragment3, 0));
                break;
            case 3:
                ZalriRixSettingsFragment fragment4 = this.fragment;
                fragment4.showNumberInputDialog(fragment4.getString(R.string.ui_my_wave_trending), fragment4.settings.maxTrending, 200, new SettingsToggleCallback(fragment4, 4));
                break;
            case 4:
                ZalriRixSettingsFragment fragment5 = this.fragment;
                fragment5.showNumberInputDialog(fragment5.getString(R.string.ui_my_wave_popular), fragment5.settings.maxPopular, 200, new SettingsToggleCallback(fragment5, 5));
                break;
            case 5:
                ZalriRixSettingsFragment fragment6 = this.fragment;
                fragment6.showNumberInputDialog(fragment6.getString(R.string.ui_my_wave_top_rated), fragment6.settings.maxTopRated, 200, new SettingsToggleCallback(fragment6, 3));
                break;
            case 6:
                ZalriRixSettingsFragment fragment7 = this.fragment;
                fragment7.showNumberInputDialog(fragment7.getString(R.string.ui_my_wave_upcoming), fragment7.settings.maxUpcoming, 200, new SettingsToggleCallback(fragment7, 7));
                break;
            case 7:
                ZalriRixSettingsFragment fragment8 = this.fragment;
                String string3 = fragment8.getString(R.string.prefs_my_wave_movie_order);
                List listW = ChannelListStore.getDefaultMovieSections();
                // Custom groups are appended to a fresh copy, not to the list returned by
                // getDefaultMovieSections.
                ArrayList arrayList = new ArrayList<>(listW);
                ZalriRixSettingsFragment.addCustomGroups(arrayList, fragment8.movieGroups);
                // Order type 0 saves under the movie order key.
                fragment8.showSectionOrderDialog(string3, arrayList, fragment8.settings.movieOrder, 0);
                break;
            case 8:
                ZalriRixSettingsFragment fragment9 = this.fragment;
                String string4 = fragment9.getString(R.string.prefs_my_wave_tv_order);
                List listB = ChannelListStore.getDefaultTvSections();
                ArrayList arrayList2 = new ArrayList<>(listB);
                ZalriRixSettingsFragment.addCustomGroups(arrayList2, fragment9.tvGroups);
                // Order type 1 reaches the TV order key through ConfirmClickListener's else
                // branch.
                fragment9.showSectionOrderDialog(string4, arrayList2, fragment9.settings.tvOrder, 1);
                break;
            case 9:
                ZalriRixSettingsFragment fragment10 = this.fragment;
                fragment10.showNumberInputDialog(fragment10.getString(R.string.prefs_my_wave_hero_count), fragment10.settings.heroCount, 20, new SettingsToggleCallback(fragment10, 1));
                break;
            case 10:
                ZalriRixSettingsFragment fragment11 = this.fragment;
                // The setting is held in milliseconds but shown as whole seconds, and the fraction
                // is cut off: 8500 becomes 8.
                fragment11.showNumberInputDialog(fragment11.getString(R.string.prefs_my_wave_hero_rotation), (int) (fragment11.settings.heroRotationMs / 1000), 120, new SettingsToggleCallback(fragment11, 8));
                break;
            case 11:
                ZalriRixSettingsFragment fragment12 = this.fragment;
                String string5 = fragment12.getString(R.string.prefs_my_wave_hero_sources);
                List listU = ChannelListStore.getDefaultHeroSources();
                ArrayList arrayList3 = new ArrayList<>(listU);
                ZalriRixSettingsFragment.addCustomGroups(arrayList3, fragment12.movieGroups);
                // Hero candidates include both kinds of custom group, movie groups first and then
                // TV groups.
                ZalriRixSettingsFragment.addCustomGroups(arrayList3, fragment12.tvGroups);
                // Order type 2 saves under the hero sources key.
                fragment12.showSectionOrderDialog(string5, arrayList3, fragment12.settings.heroSources, 2);
                break;
            // Any id outside 0–11 ends up here, as well as the explicit movie-groups case.
            default:
                ZalriRixSettingsFragment fragment13 = this.fragment;
                String string6 = fragment13.getString(R.string.prefs_my_wave_movie_custom_groups_visibility);
                fragment13.showCustomGroupsDialog(string6, fragment13.movieGroups);
                break;
        }
    }
}
