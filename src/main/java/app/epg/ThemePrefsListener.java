/*
 * Reacts to shared preference changes for a BaseActivity. Kind 0 watches the listed theme keys and
 * schedules one recreate task when the theme hash computed from current settings differs from
 * appliedThemeId. Any other kind reruns onStartHook for ui_text_size and applySystemBarsStyle for
 * ui_text_font.
 */
package app.epg;

import android.content.SharedPreferences;
import android.view.View;

import app.theme.ThemeColors;
import com.albevo.wave_iptv.BaseActivity;

public final class ThemePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final BaseActivity activity;

    public ThemePrefsListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int kind = this.kind;
        BaseActivity baseActivity = this.activity;
        if (kind == 0) {
            int flags = BaseActivity.DEFAULT_FLAG;
            // A null key, or any key outside these ten, does nothing.
            if (key != null && ("wave_theme_mode".equals(key) || "wave_theme_custom_json".equals(key) || "wave_theme_player_mode".equals(key) || "wave_theme_migration_done".equals(key) || "wave_theme_selection_json".equals(key) || "wave_selector_selection_json".equals(key) || "wave_theme_active_config_json".equals(key) || "wave_theme_active_preset_id".equals(key) || "wave_theme_presets_json".equals(key) || "wave_theme_axis_migration_done".equals(key))) {
                long currentHash = ThemeColors.computeThemeHash(baseActivity);
                // Schedule a single recreate when the resolved theme no longer matches the applied one.
                if (currentHash != baseActivity.appliedThemeId && !baseActivity.recreatePending && baseActivity.isActiveActivity()) {
                    baseActivity.recreatePending = true;
                    androidx.activity.m_2 recreateTask = new androidx.activity.m_2(baseActivity, 23);
                    View decorView = null;
                    if (baseActivity.getWindow() != null) {
                        decorView = baseActivity.getWindow().getDecorView();
                    }
                    // Posting to the decor view runs the task after this callback returns; without
                    // a window, the task runs at once.
                    if (decorView != null) {
                        decorView.post(recreateTask);
                    } else {
                        recreateTask.run();
                    }
                }
            }
        } else {
            int flags = BaseActivity.DEFAULT_FLAG;
            if ("ui_text_size".equals(key)) {
                baseActivity.onStartHook();
            } else if ("ui_text_font".equals(key)) {
                baseActivity.applySystemBarsStyle();
            }
        }
    }
}
