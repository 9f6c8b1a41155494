/*
 * Stores a custom-group visibility flag in the fragment's preferences. Mode 2 writes the movie
 * flag and every other mode writes the TV flag. When the current profile id is greater than zero,
 * the key is scoped to that profile through ChannelListStore.scopedKey. Otherwise the plain key is
 * used, so profile ids of 0 or below share one global flag.
 */
package app.zalririx;

import android.content.Context;
import android.content.SharedPreferences;

import app.store.ChannelListStore;

import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

public final class SettingsToggleCallback implements ToggleCallback {
    public final int mode;
    public final ZalriRixSettingsFragment fragment;

    public SettingsToggleCallback(ZalriRixSettingsFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onToggle(boolean z) {
        switch (mode) {
            case 2:
                ZalriRixSettingsFragment fragment = this.fragment;
                Context requireContext = fragment.requireContext();
                SharedPreferences.Editor editorEdit = fragment.prefs.edit();
                long jT = ChannelListStore.getProfileId(requireContext);
                // Ids of 0 or below count as having no profile.
                if (jT > 0) {
                    editorEdit.putBoolean(ChannelListStore.scopedKey(jT, "my_wave_show_movie_custom_groups"), z);
                } else {
                    editorEdit.putBoolean("my_wave_show_movie_custom_groups", z);
                }
                // apply() updates memory at once and writes to disk in the background.
                editorEdit.apply();
                break;
            // Covers every mode except 2.
            default:
                ZalriRixSettingsFragment fragment2 = this.fragment;
                Context requireContext2 = fragment2.requireContext();
                SharedPreferences.Editor editorEdit2 = fragment2.prefs.edit();
                long jT2 = ChannelListStore.getProfileId(requireContext2);
                if (jT2 > 0) {
                    editorEdit2.putBoolean(ChannelListStore.scopedKey(jT2, "my_wave_show_tv_custom_groups"), z);
                } else {
                    editorEdit2.putBoolean("my_wave_show_tv_custom_groups", z);
                }
                editorEdit2.apply();
                break;
        }
    }
}
