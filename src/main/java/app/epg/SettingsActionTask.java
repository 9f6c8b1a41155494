/*
 * Runs deferred navigation and focus actions on the settings activity, each applied to the id or
 * index held in value. Mode 0 moves focus into the content area, unless focus is inside navView on
 * a view whose id differs from value. Modes 1 and 2 scroll to a nav item, and any other mode marks
 * one as checked.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsActionTask implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public final int value;

    public SettingsActionTask(SettingsActivity settingsActivity, int i, int i2) {
        this.mode = i2;
        this.activity = settingsActivity;
        this.value = i;
    }

	@Override
	public final void run() {
        int i = this.value;
        SettingsActivity settingsActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i2 = SettingsActivity.defaultNavId;
                // Nothing happens while isActivityUnavailable reports true.
                if (settingsActivity.isActivityUnavailable()) {
                    return;
                }
                View currentFocus = settingsActivity.getCurrentFocus();
                // With -1 there is no nav id to compare, so focus goes to the content.
                if (i == -1) {
                    settingsActivity.requestContentFocus();
                    return;
                }
                // With focus inside navView, the content gets focus only when the focused view's
                // id equals value. Focus on any other nav item is left in place.
                if (currentFocus != null && SettingsActivity.isDescendantOf(currentFocus, settingsActivity.navView)) {
                    if (currentFocus.getId() == i) {
                        settingsActivity.requestContentFocus();
                    }
                    return;
                }
                settingsActivity.requestContentFocus();
                return;
            case 1:
                int i3 = SettingsActivity.defaultNavId;
                settingsActivity.scrollToNavItem(i);
                return;
            case 2:
                int i4 = SettingsActivity.defaultNavId;
                settingsActivity.scrollToNavItem(i);
                return;
            case 3:
                int i5 = SettingsActivity.defaultNavId;
                settingsActivity.setNavCheckedItem(i);
                return;
            default:
                int i6 = SettingsActivity.defaultNavId;
                settingsActivity.setNavCheckedItem(i);
                return;
        }
	}
}
