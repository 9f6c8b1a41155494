/*
 * Saves a theme choice made in the preferences screen, then refreshes the related labels of the
 * fragment. Action 0 treats the chosen value as a base theme mode. Any other action treats it as a
 * colour swatch. Both read the current theme settings, change them, and write them back through
 * UiModeHelper.saveTheme together with the stored parts of the theme they do not change.
 */
package app.epg;

import android.content.Context;

import app.theme.BaseThemeMode;
import app.theme.ChoiceItem;
import app.theme.ModeSelection;
import app.theme.SelectionCallback;
import app.theme.Swatch;
import app.theme.SwatchSelection;
import app.theme.ThemeSettings;
import ui.UiModeHelper;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceChangeHandler implements SelectionCallback {

    public final int action;

    public final PreferencesFragment fragment;

    public final Context context;

    public PreferenceChangeHandler(PreferencesFragment preferencesFragment, Context context, int action) {
        this.action = action;
        this.fragment = preferencesFragment;
        this.context = context;
    }

    @Override // app.theme.SelectionCallback
    public final void onSelected(ChoiceItem choice) {
        switch (this.action) {
            case 0: {
                PreferencesFragment preferencesFragment = this.fragment;
                // The choice's value string is turned into a base theme mode. Which string maps to
                // which mode is decided by BaseThemeMode.fromValue.
                BaseThemeMode mode = BaseThemeMode.fromValue(choice.value);
                Context context = this.context;
                ThemeSettings settings = UiModeHelper.getThemeSettings(context);
                settings.setBaseThemeMode(mode);
                // Only the mode part changes. The stored swatch selection and player behaviour are
                // read back and saved unchanged.
                UiModeHelper.saveTheme(context, ModeSelection.ofFollow(mode), UiModeHelper.getSwatchSelection(context), UiModeHelper.loadPlayerBehavior(context), settings, null);
                preferencesFragment.updateThemeLabel();
                preferencesFragment.updateThemeStudioLabel();
                break;
            }
            default: {
                PreferencesFragment preferencesFragment = this.fragment;
                Swatch swatch = Swatch.fromValue(choice.value);
                Context context = this.context;
                ThemeSettings themeSettings = UiModeHelper.getThemeSettings(context);
                // One swatch is written to all four colour slots: primary, menu, group list and
                // action button.
                themeSettings.primarySwatchId = swatch;
                themeSettings.menuSwatchId = swatch;
                themeSettings.groupListSwatchId = swatch;
                themeSettings.actionButtonSwatchId = swatch;
                // Here the stored mode selection is kept, and the swatch selection is replaced by
                // one that follows the chosen swatch.
                UiModeHelper.saveTheme(context, UiModeHelper.getModeSelection(context), SwatchSelection.ofFollow(swatch), UiModeHelper.loadPlayerBehavior(context), themeSettings, null);
                preferencesFragment.updateSelectorLabel();
                preferencesFragment.updateThemeStudioLabel();
                break;
            }
        }
    }
}
