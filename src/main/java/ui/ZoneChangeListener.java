package ui;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

/**
 * Hears EPG timezone changes; kind 0 refreshes the timezone and catch-up offset labels of the
 * preferences screen (both show the offset).
 */
public final class ZoneChangeListener implements UserTimeZoneManager.TimeZoneChangeListener {
    public final Object target;
    public final int kind;

    public ZoneChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onTimeZoneChanged(int offsetMinutes) {
        PreferencesFragment fragment = (PreferencesFragment) target;
        if (!fragment.isAdded()) return;
        fragment.updateTimezoneLabel();
        fragment.updateCatchupOffsetLabel();
    }
}
