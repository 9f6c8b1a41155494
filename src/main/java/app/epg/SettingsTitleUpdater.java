/*
 * Keeps SettingsActivity's toolbar title and currentFragmentTag in step with the fragment in
 * R.id.settings_container after each back stack change. It asks the activity's fragmentManager for
 * that fragment and tests it against eight fragment types in a fixed order. The first match sets a
 * tag string and a localized title. A fragment that matches none of them, or an empty container,
 * leaves both values as they were.
 */
package app.epg;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.PlaylistContentManagementFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.TextSizeSettingsFragment;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;

/**
 * Updates the toolbar title and the current fragment tag of SettingsActivity
 * from the fragment shown in the settings container.
 */
public final class SettingsTitleUpdater implements androidx.fragment.app.FragmentManager.OnBackStackChangedListener {

    public final SettingsActivity activity;

    public SettingsTitleUpdater(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        // findFragmentById returns null for an empty container. null fails every instanceof test
        // below, so nothing changes.
        Fragment fragment = activity.fragmentManager.findFragmentById(R.id.settings_container);

        if (fragment instanceof OpenSubtitlesSettingsFragment) {
            activity.currentFragmentTag = "open_subtitles_settings";
            activity.toolbarTitle.setText(activity.getString(R.string.opensubtitles_settings_title));
        } else if (fragment instanceof PlaylistContentManagementFragment) {
            activity.currentFragmentTag = "playlist_content_management";
            activity.toolbarTitle.setText(activity.getString(R.string.ui_gestion_des_acces_et_contenus));
        } else if (fragment instanceof PlaylistSettingsFragment) {
            activity.currentFragmentTag = "settings";
            activity.toolbarTitle.setText(activity.getString(R.string.text_playlist_configuration));
        } else if (fragment instanceof StaticMenuPreferencesFragment) {
            activity.currentFragmentTag = "static_menu_settings";
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_static_menu_settings_title));
        } else if (fragment instanceof ThemeStudioFragment) {
            activity.currentFragmentTag = "theme_studio";
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_theme_studio_title));
        } else if (fragment instanceof ZalriRixSettingsFragment) {
            // The tags are fixed literals unrelated to the class names; for example,
            // ZalriRixSettingsFragment yields "my_wave_settings".
            activity.currentFragmentTag = "my_wave_settings";
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_my_wave_settings_title));
        } else if (fragment instanceof TextSizeSettingsFragment) {
            activity.currentFragmentTag = "text_size_settings";
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_text_size_title));
        } else if (fragment instanceof PreferencesFragment) {
            activity.currentFragmentTag = "preferences";
            activity.toolbarTitle.setText(activity.getString(R.string.menu_preferences));
        }
    }
}
