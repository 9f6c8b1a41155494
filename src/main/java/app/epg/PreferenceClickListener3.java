/*
 * Flips one boolean preference per mode when a toggle row in PreferencesFragment is tapped, writes
 * it to SharedPreferences and syncs the given ImageView indicator. Each branch first checks
 * fragment.premiumActive. Without it, the tap only shows a message. In modes 1 and above it also
 * calls ensureBoolean on the key with a false default and hides the indicator. Changes to the VOD
 * "all" group flag also call MediaGroupCountCache.markStale.
 */
package app.epg;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

/**
 * Click listener for the toggles of PreferencesFragment, selected by mode.
 */
public final class PreferenceClickListener3 implements android.view.View.OnClickListener {
    public final int mode;
    // Mode 0: default subtitles toggle
    // Mode 1: VOD "all" group toggle
    // Other: hide metadata panel toggle

    public final PreferencesFragment fragment;
    public final android.content.SharedPreferences preferences;
    public final android.widget.ImageView view;

    public PreferenceClickListener3(PreferencesFragment fragment, android.content.SharedPreferences preferences, android.widget.ImageView view, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preferences = preferences;
        this.view = view;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (mode) {
            case 0: {
                if (!this.fragment.premiumActive) {
                    this.fragment.showMessage(this.fragment.getString(R.string.prefs_subtitles_enabled));
                    return;
                }
                // Here enabled keeps the old value, so the stored value is !enabled and the view
                // shows when the flag turns on. An old false writes true and sets VISIBLE.
                boolean enabled = this.preferences.getBoolean("subtitles_enabled_default", false);
                this.preferences.edit().putBoolean("subtitles_enabled_default", !enabled).apply();
                this.view.setVisibility(enabled ? android.view.View.GONE : android.view.View.VISIBLE);
                break;
            }
            case 1: {
                if (!this.fragment.premiumActive) {
                    this.fragment.showMessage(this.fragment.getString(R.string.prefs_vod_group_all));
                    // wasEnabled is whatever ensureBoolean returns. The cache is marked stale only
                    // when it is true, so a non-premium tap with the option already off leaves the
                    // cache alone.
                    boolean wasEnabled = PreferencesFragment.ensureBoolean(this.preferences, "vod_all_group_enabled", false);
                    PreferencesFragment.setToggleIndicatorVisible(this.view, false);
                    if (wasEnabled) {
                        MediaGroupCountCache.markStale();
                    }
                    return;
                }
                // In this branch enabled is already the new value, negated on read, unlike mode 0,
                // which keeps the old one.
                boolean enabled = !this.preferences.getBoolean("vod_all_group_enabled", false);
                this.preferences.edit().putBoolean("vod_all_group_enabled", enabled).apply();
                PreferencesFragment.setToggleIndicatorVisible(this.view, enabled);
                // The cache is marked stale on every premium toggle, whichever way the flag flips.
                MediaGroupCountCache.markStale();
                break;
            }
            default: {
                if (!this.fragment.premiumActive) {
                    this.fragment.showMessage(this.fragment.getString(R.string.prefs_vod_hide_metadata_panel));
                    PreferencesFragment.ensureBoolean(this.preferences, "vod_hide_metadata_panel", false);
                    // This uses setIndicatorVisible, a different helper from the one mode 1 uses,
                    // and this branch never touches the group cache.
                    PreferencesFragment.setIndicatorVisible(this.view, false);
                    return;
                }
                boolean enabled = !this.preferences.getBoolean("vod_hide_metadata_panel", false);
                this.preferences.edit().putBoolean("vod_hide_metadata_panel", enabled).apply();
                PreferencesFragment.setIndicatorVisible(this.view, enabled);
                break;
            }
        }
    }
}
