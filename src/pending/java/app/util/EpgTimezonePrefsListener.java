/*
 * Watches preference changes. When one of the three EPG timezone keys changes, it reapplies the
 * timezone from the preferences and then notifies ServerTimeOffset listeners; other keys are
 * ignored.
 */
package app.util;

import android.content.SharedPreferences;

/**
 * Réapplique le fuseau EPG lorsque ses préférences changent.
 */
public final class EpgTimezonePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key, as sent when preferences are cleared, is ignored.
        if (key == null) return;
        switch (key) {
            case "epg_timezone_follow_system":
            case "epg_timezone_id":
            case "epg_timezone_offset_minutes":
                ServerTimeOffset.applyPreferences(sharedPreferences);
                ServerTimeOffset.notifyChanged();
                break;
            default:
                break;
        }
    }
}
