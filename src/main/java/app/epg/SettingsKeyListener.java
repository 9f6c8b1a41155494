/*
 * Handles D-pad arrows on the settings screen, with the type choosing the behavior. The
 * right-arrow variant records focus for a later return and consumes the press. The left-arrow
 * variant, when focus inside the settings container cannot move further left, passes the focused
 * view to the activity to restore focus and consumes the press; every other event is passed on.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsKeyListener implements View.OnKeyListener {
    public static final int TYPE_LEFT_ARROW = 0;
    public static final int TYPE_RIGHT_ARROW = 1;

    public final SettingsActivity activity;
    public final int type;

    public SettingsKeyListener(SettingsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case TYPE_RIGHT_ARROW:
            // Any type other than TYPE_LEFT_ARROW is handled as the right arrow.
            default: {
                SettingsActivity settingsActivity = activity;
                // Only a right-arrow down event is handled; key-up events and other keys return
                // false.
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                settingsActivity.rememberFocusForBack();
                // Returning true consumes the press, so the framework does not also move focus to
                // the right.
                return true;
            }

            case TYPE_LEFT_ARROW: {
                SettingsActivity settingsActivity = activity;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View focused = settingsActivity.getCurrentFocus();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focused != null
                            && settingsActivity.settingsContainer != null
                            && SettingsActivity.isDescendantOf(focused, settingsActivity.settingsContainer)) {
                        boolean atLeftEdge = false;
                        FrameLayout container = settingsActivity.settingsContainer;
                        if (container != null) {
                            // Example: if there is no view to the left, or the next view to the
                            // left lies outside the settings container, focus is at the left edge.
                            View searchLeft = focused.focusSearch(View.FOCUS_LEFT);
                            atLeftEdge = searchLeft == null
                                    || !SettingsActivity.isDescendantOf(searchLeft, container);
                        }
                        if (atLeftEdge) {
                            settingsActivity.restoreFocusAfterBack(focused);
                            return true;
                        }
                    }
                }
                // Presses that are not at the edge, or focus outside the container, return false
                // so normal left navigation proceeds.
                return false;
            }
        }
    }
}
